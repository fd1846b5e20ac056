/*
 * Grid cell view that shows one MediaStore image thumbnail. bind_cursor reads the path, id and
 * orientation from the current cursor row. When the id changes, or when no bitmap is shown, it
 * cancels any pending load, clears the image and calls on_bind_new_image, where a subclass can
 * start invoke_thumbnail_loader. The finished load lands in on_image_file_load_finished, which
 * sets the bitmap with the stored rotation. Detaching from the window cancels the load and clears
 * the bitmap.
 */
package com.talbera.fkandroid.imageload;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.talbera.fkandroid.customview.RoundedCornerImageView;
import com.talbera.fkandroid.view.FkViewContainerLinearLayout;

/**
 * MediaStore 画像グリッドのアイテムView
 */
public abstract class MediaStoreImageGridItemView extends FkViewContainerLinearLayout implements ImageFileLoadTask.Listener
{
	private MediaStoreThumbnailLoadTask m_loader;
	private long m_id;
	/**
	 * Orientation column value, stored as a float rotation for set_bitmap.
	 */
	private float m_imageRot;
	private String m_filePath;
	private RoundedCornerImageView m_imageView;
	

	/**
	 * コンストラクタ
	 * @param context
	 */
	public MediaStoreImageGridItemView(Context context)
	{
		this(context, null);
	}

	
	/**
	 * コンストラクタ
	 */
	public MediaStoreImageGridItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// get_layout_id runs here, during construction and before subclass field initializers, so
		// it must not depend on subclass fields.
		inflate(get_layout_id(), attrs);
	}

	
	@Override
	protected void on_init_view(AttributeSet attrs)
	{
		// イメージビューを保持
		m_imageView = (RoundedCornerImageView)find_view_by_id(get_image_view_id());
	}
	
	
	/**
	 * イメージビューの高さを設定
	 */
	public void set_image_view_height(int height)
	{
		// Needs m_imageView, which is only assigned in on_init_view.
		ViewGroup.LayoutParams p = m_imageView.getLayoutParams();
		p.height = height;
		m_imageView.setLayoutParams(p);
	}

	
	@Override
	protected void onDetachedFromWindow()
	{
		release_photo();
		super.onDetachedFromWindow();
	}

	
	/**
	 * 画像読み込みタスク・ViewにセットしているBitmapを破棄する
	 */
	private void release_photo()
	{
		if (m_loader != null)
		{
			m_loader.cancel();
			m_loader = null;
		}
		
		release_image_view_bitmap();
		
		// Resetting the id to 0 means the next bind_cursor sees a changed id for any nonzero row
		// id.
		m_id = 0;
	}
	
	
	/**
	 * イメージビューにセットしているBitmapを破棄する
	 */
	protected void release_image_view_bitmap()
	{
		if (m_imageView != null)
		{
			m_imageView.set_bitmap(null, 0, false);
		}
	}

	
	/**
	 * Cursor上でのIDを得る
	 */
	protected long get_media_store_image_id()
	{
		return m_id;
	}
	
	/**
	 * 画像の回転角を得る
	 */
	protected float get_image_rot()
	{
		return m_imageRot;
	}

	/**
	 * 画像のファイルパスを得る
	 */
	public String get_file_path()
	{
		return m_filePath;
	}

	/**
	 * イメージビューを得る
	 */
	protected RoundedCornerImageView get_image_view()
	{
		return m_imageView;
	}

	/**
	 * ViewInvalidateListener を設定する
	 */
	public void set_invalidate_listener(RoundedCornerImageView.ViewInvalidateListener invalidateListener)
	{
		m_imageView.set_invalidate_listener(invalidateListener);
	}
	
	/**
	 * カーソルをバインドする
	 * @param cursor
	 */
	public void bind_cursor(Cursor cursor)
	{
		m_filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
		long newId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
		m_imageRot = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
		
		// 画像IDが異なる場合は表示をクリア
		if (newId != m_id || m_imageView.get_bitmap() == null)
		{
			release_photo();
			
			m_id = newId;
			
			on_bind_new_image();
		}
	}

	
	/**
	 * サムネイルロードタスクを起動する 
	 */
	protected void invoke_thumbnail_loader()
	{
		m_loader = new MediaStoreThumbnailLoadTask(getContext().getContentResolver(), this);
		// The id goes through as a string; MediaStoreThumbnailLoadTask.load_bitmap parses it back
		// to a long.
		m_loader.post_execute(String.valueOf(m_id));
	}
	
	
	@Override
	public void on_image_file_load_finished(Bitmap bitmap)
	{
		// 表示を設定し画像読み込みタスククリア
		release_image_view_bitmap();
		m_imageView.set_bitmap(bitmap, get_image_rot(), auto_recycle_bitmap());
		m_loader = null;
	}

	
	/**
	 * レイアウトIDを得る
	 * @return	レイアウトID
	 */
	abstract protected int get_layout_id();
	
	/**
	 * RoundedCornerImageView のIDを得る
	 * @return	ID
	 */
	abstract protected int get_image_view_id();
	
	/**
	 * 新しい画像がバインドされた際に呼び出される
	 */
	abstract protected void on_bind_new_image();
	
	/**
	 * 読み込んだビットマップを自動的に解放するか？
	 */
	abstract protected boolean auto_recycle_bitmap();
	
}
