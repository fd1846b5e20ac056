/*
 * Shows a grid of media-store images and returns the tapped one's file path as the activity
 * result. init_view sets up a grid helper that loads items through the loader manager with loader
 * id 0 and builds WallPaperGridItemView cells. A tap puts the path under a private key, sets
 * RESULT_OK and finishes. Callers start it through starter() and read the path back with
 * get_result. On destroy it forces the thumbnail cache to drop its media-store references.
 */
package com.talbera.nyanto.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talbera.fkandroid.fragment.ActivityStarter_NoArgs;
import com.talbera.fkandroid.imageload.MediaStoreImageGridHelper;
import com.talbera.fkandroid.imageload.MediaStoreImageGridItemView;
import com.talbera.fkandroid.view.FkDrawableUtil;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.nyanto.ActivityCommon;
import com.talbera.nyanto.R;
import com.talbera.nyanto.skin.SkinResources;

public class WallpaperChooserActivity extends ActivityCommon{
	private static final String KEY_RESULT_FILE = "result_file";
	private MediaStoreImageGridHelper m_gridHelper;
	
	public static ActivityStarter_NoArgs starter(){
		return new ActivityStarter_NoArgs(){
			@Override protected Class<?> get_activity_class() {
				return WallpaperChooserActivity.class;
			}
		};
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wallpaper_chooser);
		
		init_view();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the references in the cache's media-store thumbnail group that were taken while
		// this grid's cells were bound.
		ThumbnailCache.get_instance().force_clear_reference_media_store_thumbnail();
	}

	
	private void init_view(){
		GridView grid = (GridView) find_view_by_id(R.id.image_grid);
		FkViewUtil.disable_overscroll_edge_effect(grid);
		grid.setSelector(FkDrawableUtil.create_selector_2states_button(
				FkDrawableUtil.create_drawable_from_color(Color.TRANSPARENT), 
				FkDrawableUtil.create_round_corner_rect(SkinResources.COLOR_BG_B, 4)
		));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast holds because every cell comes from the generator below, which only
				// creates WallPaperGridItemView.
				WallPaperGridItemView itemView = (WallPaperGridItemView) view;
				
				Intent data = new Intent();
				data.putExtra(KEY_RESULT_FILE, itemView.get_file_path());
				// The result Intent carries only the path string; the caller turns it back into a
				// path through get_result.
				WallpaperChooserActivity.this.setResult(RESULT_OK, data);
				WallpaperChooserActivity.this.finish();
			}
		});
		m_gridHelper = new MediaStoreImageGridHelper(this, grid);
		m_gridHelper.init_grid_size(getResources().getDimensionPixelOffset(R.dimen.image_grid_item_padding));
		m_gridHelper.init_loader(get_loader_manager(), 0, new MediaStoreImageGridHelper.ItemViewGenerator() {
			@Override public MediaStoreImageGridItemView generate_item_view(Context context) {
				return new WallPaperGridItemView(context);
			}
		});
	}

	
	
	/**
	 * Reads the path stored by the item click and returns null when the extra is absent.
	 */
	public static String get_result(Intent data){
		return data.getStringExtra(KEY_RESULT_FILE);
	}
	
	
}
