package com.talbera.nyanto.wallpaper;

import android.graphics.Bitmap;

import com.talbera.fkandroid.imageload.BitmapCache;

public class ThumbnailCache extends BitmapCache{
	
	/**
	 * All media store thumbnails share this one group and are keyed by image id.
	 */
	private static final long GROUP_MEDIA_STORE_THUMBNAIL = 0;
	
	private static ThumbnailCache m_instance = null;
	public static ThumbnailCache get_instance(){
		// Created lazily and not synchronized, so the first call should come from one thread. The
		// cache holds as many thumbnails as an eighth of the VM heap limit takes, each a MINI_KIND
		// thumbnail of up to 512 x 384 ARGB pixels.
		if(m_instance == null){
			Runtime rt = Runtime.getRuntime();
			long maxm = rt.maxMemory();
			m_instance = new ThumbnailCache((int)(maxm / 8 / (512 * 384 * 4)));
		}
		return m_instance;
	}
	private ThumbnailCache(int cache_size){
		super(cache_size);
	}
	public Bitmap get_media_store_thumbnail(long media_store_image_id){
		return get_bitmap(GROUP_MEDIA_STORE_THUMBNAIL, media_store_image_id);
	}
	public void add_media_store_thumbnail(long media_store_image_id, Bitmap bitmap){
		add_bitmap(GROUP_MEDIA_STORE_THUMBNAIL, media_store_image_id, bitmap);
	}
	public void release_media_store_thumbnail(long media_store_image_id){
		release_bitmap(GROUP_MEDIA_STORE_THUMBNAIL, media_store_image_id);
	}
	public void force_clear_reference_media_store_thumbnail(){
		force_clear_reference(GROUP_MEDIA_STORE_THUMBNAIL);
	}
}
