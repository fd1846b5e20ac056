/*
 * Builds the main screen's menu from the main_menu layout. Plain buttons send their clicks to this
 * view's onClick, and toggle rows read and write their state through the AppOptionsTDL singleton
 * via check listeners. onClick runs the chosen action on the hosting MainActivityTDL, opening
 * dialogs whose results go back to that activity, and then asks it to close the menu drawer. Debug
 * buttons are shown and wired only when FK_DEBUG_BUILD is set.
 */
package com.talbera.nyanto.mainactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.talbera.fkandroid.dialog.FkDialogEventListener;
import com.talbera.fkandroid.dialog.FkListDialog;
import com.talbera.fkandroid.view.FkViewContainerLinearLayout;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.nyanto.AppOptionsTDL;
import com.talbera.nyanto.CheckableItemBase;
import com.talbera.nyanto.R;
import com.talbera.nyanto.debug.DebugActivityTDL;
import com.talbera.nyanto.debug.LaboActivityTDL;
import com.talbera.nyanto.debug.TableViewActivityTDL;
import com.talbera.nyanto.dialog.ImageOptionListDialog;
import com.talbera.nyanto.skin.SkinPreference;
import com.talbera.nyanto.skin.SkinResources;
import com.talbera.nyanto.table.TaskMainTableTDL;
import com.talbera.nyanto.wallpaper.WallpaperSettings;
import com.talbera.nyanto.wallpaper.WallpaperSettingsDialog;

public class MainMenu extends FkViewContainerLinearLayout implements View.OnClickListener{

	public MainMenu(Context context) {
		this(context,null);
	}

	public MainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflate(R.layout.main_menu, attrs);
	}
	
	/**
	 * Casts the found view to MainMenuCheckableItem, so the id must name such a view in the layout
	 * or a ClassCastException follows; the listener supplies and stores the checked state, and the
	 * row gets the skin's panel selector as its background.
	 */
	private void init_checkable_button(int resource_id,CheckableItemBase.CheckListener listener){
		MainMenuCheckableItem item = (MainMenuCheckableItem)find_view_by_id(resource_id);
		
		item.set_check_listener(listener);
		
		FkViewUtil.set_background_drawable(item, SkinResources.create_panel_background_selector());
	}
	
	/**
	 * Registers the click listener and gives the returned view the same skinned selector
	 * background that toggle rows use.
	 */
	private void init_menu_button(int resource_id,View.OnClickListener listener){
		View item = set_view_on_click_listener(resource_id,listener);
		FkViewUtil.set_background_drawable(item,SkinResources.create_panel_background_selector());
	}
	
	@Override
	protected void on_init_view(AttributeSet attrs) {
		
		init_menu_button(R.id.menu_button_about,this);
		
		init_menu_button(R.id.menu_button_delete_all_finished,this);
		
		// This id is also set up as a toggle below; its case in onClick does nothing, so tapping
		// it leaves the drawer open.
		init_menu_button(R.id.menu_button_allow_line_break,this);
		
		init_menu_button(R.id.menu_button_wallpaper_settings,this);
		
		
		//テーマ
		init_menu_button(R.id.menu_button_skin,this);

		//タスクの編集にて改行を許可
		init_checkable_button(R.id.menu_button_allow_line_break,new CheckableItemBase.CheckListener() {
			@Override
			public void set_checked(CheckableItemBase view, boolean checked) {
				// Each call goes back to the singleton instead of caching, so the row shows the
				// option as stored when it asks.
				AppOptionsTDL.get_instance(getContext()).set_allow_task_edit_line_break(checked,getContext());
			}
			@Override
			public boolean is_checked(CheckableItemBase view) {
				return AppOptionsTDL.get_instance(getContext()).is_allow_task_edit_line_break();
			}
		});
		
		//新しくタスクを作ったときに最上段にする
		init_checkable_button(R.id.menu_button_new_task_to_top,new CheckableItemBase.CheckListener() {
			@Override
			public void set_checked(CheckableItemBase view, boolean checked) {
				AppOptionsTDL.get_instance(getContext()).set_new_task_top_top(checked,getContext());
			}

			@Override
			public boolean is_checked(CheckableItemBase view) {
				return AppOptionsTDL.get_instance(getContext()).is_new_task_to_top();
			}
		});
		
		init_checkable_button(R.id.menu_button_disabled_color_tag,new CheckableItemBase.CheckListener() {
			@Override
			public void set_checked(CheckableItemBase view, boolean checked) {
				// Saves the option first and then notifies TaskMainTableTDL.URI with no specific
				// observer, so every observer registered on that URI is told of the change and can
				// redraw with the new color-tag setting.
				AppOptionsTDL.get_instance(getContext()).set_color_tag_disabled(checked,getContext());
				
				//全プレビューを更新
				getContext().getContentResolver().notifyChange(TaskMainTableTDL.URI, null);
				
			}

			@Override
			public boolean is_checked(CheckableItemBase view) {
				return AppOptionsTDL.get_instance(getContext()).is_color_tag_disabled();
			}
		});
		
		init_checkable_button(R.id.menu_button_disabled_sound,new CheckableItemBase.CheckListener() {
			@Override
			public void set_checked(CheckableItemBase view, boolean checked) {
				AppOptionsTDL.get_instance(getContext()).set_sound_disabled(checked,getContext());
				
			}

			@Override
			public boolean is_checked(CheckableItemBase view) {
				return AppOptionsTDL.get_instance(getContext()).is_sound_disabled();
			}
		});


		//debug
		if(MainActivityTDL.FK_DEBUG_BUILD){
			// In release builds the debug section stays hidden and its three buttons get no click
			// listener.
			this.findViewById(R.id.menu_debug_layout).setVisibility(View.VISIBLE);
			init_menu_button(R.id.menu_debug_button_debug, this);
			init_menu_button(R.id.menu_debug_button_tableview, this);
			init_menu_button(R.id.menu_debug_button_labo, this);
		}
	}

	
	//メニューのクリックを処理
	@Override
	public void onClick(View v) {
		// The menu assumes it lives inside MainActivityTDL; any other host context makes this cast
		// throw.
		MainActivityTDL activity = (MainActivityTDL)this.getContext();

		// Each case whose action should close the drawer sets this; cases that leave it false keep
		// the menu open.
		boolean close_menu = false;
		
		switch(v.getId()){
		case R.id.menu_button_about:
			activity.show_about_dialog();
			close_menu = true;
			break;
			
		case R.id.menu_button_allow_line_break :
			break;
			
		case R.id.menu_button_delete_all_finished:
			activity.delete_all_finished_tasks();
			close_menu = true;
			break;
		
		case R.id.menu_button_wallpaper_settings:
			WallpaperSettingsDialog.builder(activity)
				.message( activity.getResources().getString(R.string.main_menu_wallpaper_settings) )
				.on_ok(new FkDialogEventListener<MainActivityTDL>() {
					@Override
					public void on_event(MainActivityTDL caller, Bundle data) {
						// The dialog hands back its chosen values in a Bundle; they are rebuilt
						// into a WallpaperSettings and passed to the activity given as caller.
						WallpaperSettings settings = new WallpaperSettings();
						settings.load_from_bundle(data);
						caller.on_wallpaper_settings_changed(settings);
					}
				})
				.on_cancel(new FkDialogEventListener<MainActivityTDL>() {
					@Override
					public void on_event(MainActivityTDL caller, Bundle data) {
						caller.on_cancel_wallpaper_settings();
					}
				})
				.show_dialog();
			
			close_menu = true;			
			break;
		
		case R.id.menu_button_skin:
			{
				String title_label = getResources().getString(R.string.main_menu_skin);
				String[] item_labels = getResources().getStringArray(R.array.skin_names);
				
				// Rows are labelled from skin_names and previews come from skin_previews. The
				// current skin index is preselected, and the tapped row's position goes to
				// on_skin_selected.
				ImageOptionListDialog.builder(activity,R.array.skin_previews)
					.title(title_label)
					.items(item_labels)
					.current_item(SkinPreference.get_instance(activity).get_current_skin_index())
					.item_click_listener(new FkListDialog.OnListItemClickListener<MainActivityTDL>() {
						@Override
						public void on_item_click(MainActivityTDL caller, int index, String item) {
							caller.on_skin_selected(index);
						}
					})
					.show_dialog();
				
				close_menu = true;
			}
			break;
		}

		// Debug ids are checked in a second switch only in debug builds. A normal button falls
		// through it untouched and keeps the close_menu value set above.
		if(MainActivityTDL.FK_DEBUG_BUILD){
			switch(v.getId()){
			case R.id.menu_debug_button_debug:
				activity.startActivity(new Intent(activity,DebugActivityTDL.class ));
				close_menu = true;
				break;
			case R.id.menu_debug_button_tableview:
				activity.startActivity(new Intent(activity,TableViewActivityTDL.class ));				
				close_menu = true;
				break;
			case R.id.menu_debug_button_labo:
				activity.startActivity(new Intent(activity,LaboActivityTDL.class ));				
				close_menu = true;
				break;
			
			}
		}
		
		
		//アクティビティに通知
		if(close_menu){
			activity.close_menu_drawer();
		}
		
		
		
	}

}
