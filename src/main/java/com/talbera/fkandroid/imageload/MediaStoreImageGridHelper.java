/*
 * Shows MediaStore external images in a GridView, newest modified first. init_grid_size fixes the
 * column count and the image height for each cell. init_loader then builds a cursor adapter whose
 * item views come from the caller's ItemViewGenerator, sets that adapter on the grid and starts
 * the loader with this object as its callbacks. Each loaded cursor is swapped into the adapter,
 * and every item view shares one redraw listener bound to the grid.
 */
package com.talbera.fkandroid.imageload;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talbera.fkandroid.customview.RoundedCornerImageView;
import com.talbera.fkandroid.loader.FkCursorAdapter;
import com.talbera.fkandroid.loader.FkCursorLoaderBuilder;

/**
 * 画像グリッドを管理する
 * @note 予めレイアウトリソース中に GridView を屋っておく
 */
public class MediaStoreImageGridHelper implements LoaderManager.LoaderCallbacks<Cursor>
{
	private Context m_context;
	private GridView m_photoGrid;
	/**
	 * Image height given to each new item view; it stays 0 until init_grid_size runs, so call that
	 * before the grid creates any views.
	 */
	private int m_itemImageHeight;
	private RoundedCornerImageView.RedrawListener m_thumbnailRedrawer;
	private CursorAdapter m_cursorAdapter;
	
	/**
	 * ItemView を生成するインターフェース（Callback）
	 */
	public interface ItemViewGenerator
	{
		MediaStoreImageGridItemView generate_item_view(Context context);
	}
	
	/**
	 * コンストラクタ
	 * @param context	コンテキスト
	 * @param photoGrid	グリッドビュー
	 */
	public MediaStoreImageGridHelper(Context context, GridView photoGrid)
	{
		m_context = context;
		m_photoGrid = photoGrid;
		// One listener for the whole grid, handed to every item view created in init_loader.
		m_thumbnailRedrawer = new RoundedCornerImageView.RedrawListener(m_photoGrid);
	}
	
	/**
	 * グリッドのサイズを初期化
	 * @param padding	各セルのpadding
	 */
	public void init_grid_size(int padding)
	{
		int cols = ImageGridUtil.calc_grid_cols();
		m_photoGrid.setNumColumns(cols);
		
		int imageWidth = ImageGridUtil.calc_grid_image_width(cols, padding, padding);
		m_itemImageHeight = ImageGridUtil.calc_grid_image_height(imageWidth);
	}
	
	/**
	 * ローダーを初期化
	 * @param loaderManager	ローダーマネージャー
	 * @param loaderId		使用するローダーID
	 */
	public void init_loader(LoaderManager loaderManager, int loaderId, final ItemViewGenerator generator)
	{
		m_cursorAdapter = new FkCursorAdapter<MediaStoreImageGridItemView>(m_context)
		{
			protected MediaStoreImageGridItemView on_create_view(Context context, Cursor cursor, ViewGroup parent)
			{
				MediaStoreImageGridItemView v = generator.generate_item_view(context);
				v.set_invalidate_listener(m_thumbnailRedrawer);
				v.set_image_view_height(m_itemImageHeight);
				return v;
			}

			protected void on_bind_view(MediaStoreImageGridItemView itemView, Context context, Cursor cursor) 
			{
				itemView.bind_cursor(cursor);
			}
		};
		
		// The adapter must exist before initLoader, because the loader callbacks swap cursors into
		// it.
		m_photoGrid.setAdapter(m_cursorAdapter);
		loaderManager.initLoader(loaderId, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		// Queries the _ID, DATA and ORIENTATION columns read by bind_cursor plus DATE_MODIFIED,
		// sorted by DATE_MODIFIED descending.
		CursorLoader loader = new FkCursorLoaderBuilder(m_context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
		.projection(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_MODIFIED)
		.sort_order_desc(MediaStore.Images.ImageColumns.DATE_MODIFIED)
		.build();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) 
	{
		m_cursorAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		// Drops the adapter's cursor reference when the loader's data is no longer valid.
		m_cursorAdapter.swapCursor(null);
	}
}
