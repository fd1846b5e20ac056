/*
 * A grid cell for a media-store image that serves thumbnails from the shared ThumbnailCache before
 * asking the loader. On binding, a cached bitmap is shown at once with no fade; otherwise the
 * loader starts. When loading finishes, the image fades in over 200 and is stored in the cache.
 * Releasing the view's bitmap also releases its cache entry.
 */
package com.talbera.nyanto.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.talbera.fkandroid.imageload.MediaStoreImageGridItemView;
import com.talbera.nyanto.R;

public class WallPaperGridItemView extends MediaStoreImageGridItemView{
	public WallPaperGridItemView(Context context) {
		super(context);
	}
	public WallPaperGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int get_layout_id() {
		return R.layout.wallpaper_grid_item;
	}

	@Override
	protected int get_image_view_id() {
		return R.id.grid_item_image;
	}

	@Override
	protected boolean auto_recycle_bitmap() {
		// The loaded bitmap is also handed to the cache, so the view does not recycle it itself.
		return false;
	}

	@Override
	protected void release_image_view_bitmap() {
		super.release_image_view_bitmap();
	
		// An id of 0 is skipped and releases no cache entry.
		if(get_media_store_image_id() != 0){
			ThumbnailCache.get_instance().release_media_store_thumbnail(get_media_store_image_id());
		}
	}

	@Override
	protected void on_bind_new_image() {
		Bitmap bmp = ThumbnailCache.get_instance().get_media_store_thumbnail(get_media_store_image_id());
		
		if(bmp != null){
			get_image_view().set_bitmap(bmp, get_image_rot(), false);
			get_image_view().set_fade_in(0);
		}else{
			invoke_thumbnail_loader();
		}
	}

	@Override
	public void on_image_file_load_finished(Bitmap bitmap) {
		super.on_image_file_load_finished(bitmap);
		
		get_image_view().set_fade_in(200);
		
		ThumbnailCache.get_instance().add_media_store_thumbnail(get_media_store_image_id(), bitmap);
	}
	
	
	
	
}
