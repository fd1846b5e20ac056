/*
 * Loads the MINI_KIND MediaStore thumbnail for an image id. The string given to post_execute must
 * be a decimal image id, not a file path, or Long.parseLong throws NumberFormatException.
 */
package com.talbera.fkandroid.imageload;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * MediaStore からサムネイル Bitmap を読み込むタスク
 */
public class MediaStoreThumbnailLoadTask extends ImageFileLoadTask
{
	private ContentResolver m_contentResolver;
	
	/**
	 * コンストラクタ
	 * @param	contentResolver	コンテントリゾルバ
	 */
	public MediaStoreThumbnailLoadTask(ContentResolver contentResolver, ImageFileLoadTask.Listener listener)
	{
		super(listener);
		m_contentResolver = contentResolver;
	}

	@Override
	protected Bitmap load_bitmap(String filePath)
	{
		long id = Long.parseLong(filePath);
		return MediaStore.Images.Thumbnails.getThumbnail(m_contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
	}
}
