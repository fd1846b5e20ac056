/*
 * An OK/Cancel dialog for editing wallpaper settings. It offers a preview that opens an image
 * chooser, an erase button, four tile-mode items, an item choosing the external chooser and an
 * opacity seek bar. Every edit to the settings calls notify_modify so the hosting MainActivityTDL
 * can apply it live, and OK returns the settings as a Bundle. Images come either as a path from
 * WallpaperChooserActivity or from GetImageContentHelper, which saves the content to a temp file.
 * That file is then renamed into the app's files directory under one of two alternating names.
 */
package com.talbera.nyanto.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.talbera.fkandroid.customview.RoundedCornerImageView;
import com.talbera.fkandroid.dialog.FkOkCancelDialog;
import com.talbera.fkandroid.dialog.FkOkCancelDialogBuilder;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.imageload.FkImageUtil;
import com.talbera.fkandroid.imageload.GetImageContentHelper;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkcommon.FkFileUtil;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.AppOptionsTDL;
import com.talbera.nyanto.CheckableItemBase;
import com.talbera.nyanto.R;
import com.talbera.nyanto.UtilTDL;
import com.talbera.nyanto.mainactivity.MainActivityTDL;

import java.io.File;

public class WallpaperSettingsDialog<T extends FkRootForm> extends FkOkCancelDialog<T>
	implements CheckableItemBase.CheckListener, GetImageContentHelper.Listener<WallpaperSettingsDialog<T>>{
	
	/**
	 * Request codes for the two chooser paths, matched again in onActivityResult.
	 */
	private static final int REQUEST_INTERNAL_IMAGE_CHOOSER = 88;
	private static final int REQUEST_EXTERNAL_IMAGE_CHOOSER = 89;

	private WallpaperSettings m_settings;
	private RoundedCornerImageView m_preview;
	private DialogCheckableText m_tileModeCheckRepeat;
	private DialogCheckableText m_tileModeCheckCenter;
	private DialogCheckableText m_tileModeCheckStreatchMaintainAspect;
	private DialogCheckableText m_tileModeCheckStreatch;
	/**
	 * Path of the wallpaper stored in the app options when the view was created.
	 * make_wallpaper_file avoids it as a rename target.
	 */
	private String m_prevFile;
	
	public static <T extends FkRootForm> FkOkCancelDialogBuilder<T> builder(T caller) {
		return new FkOkCancelDialogBuilder<T>().bind_caller(caller, new WallpaperSettingsDialog<T>());
	}
	
	@Override protected int get_dialog_layout_id() {
		return R.layout.dlg_wallpaper_settings;
	}
	@Override protected int get_ok_button_id() {
		return R.id.ok_button;
	}
	@Override protected int get_cancel_button_id() {
		return R.id.cancel_button;
	}
	@Override protected int get_message_label_id() {
		return R.id.dlg_title;
	}
	
	@Override
	protected void on_create_view(View dialogView, Bundle savedInstanceState) {
		super.on_create_view(dialogView, savedInstanceState);
		
		FkViewUtil.disable_overscroll_edge_effect(dialogView.findViewById(R.id.content_scroller));
		
		m_preview = (RoundedCornerImageView) dialogView.findViewById(R.id.wallpaper_image);
		// Tapping the preview opens the internal grid chooser, or the system content picker
		// through GetImageContentHelper when the external-app option is on.
		m_preview.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(! AppOptionsTDL.get_instance(getActivity()).is_wallpaper_use_external_app()){
					//original image chooser
					WallpaperChooserActivity.starter().from(WallpaperSettingsDialog.this, REQUEST_INTERNAL_IMAGE_CHOOSER)
						.anim_end(R.anim.activity_stay_on, R.anim.activity_fade_out).start();
				}else{
					//android image chooser
					GetImageContentHelper.invoke_get_content(WallpaperSettingsDialog.this, REQUEST_EXTERNAL_IMAGE_CHOOSER);
				}
			}
		});
		
		// A new dialog starts from the app's current settings. After recreation, the values saved
		// by onSaveInstanceState are loaded into a new object instead.
		if(savedInstanceState == null){
			m_settings = AppOptionsTDL.get_instance(getActivity()).get_wallpaper_settings();
		}else{
			m_settings = new WallpaperSettings();
			m_settings.load_from_bundle(savedInstanceState);
		}
		// Read from the app options rather than m_settings, so it names the stored file even when
		// m_settings was rebuilt from a bundle.
		m_prevFile = AppOptionsTDL.get_instance(getActivity()).get_wallpaper_settings().get_file_path();
		
		update_preview();
		
		View v;
		v = dialogView.findViewById(R.id.erase_wallpaper);
		v.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				erase_wallpaper();
			}
		});
		m_tileModeCheckRepeat = (DialogCheckableText)dialogView.findViewById(R.id.tilemode_repeat);
		m_tileModeCheckStreatchMaintainAspect = (DialogCheckableText)dialogView.findViewById(R.id.tilemode_stretch_maintain_aspect);
		m_tileModeCheckCenter = (DialogCheckableText)dialogView.findViewById(R.id.tilemode_center);
		m_tileModeCheckStreatch = (DialogCheckableText)dialogView.findViewById(R.id.tilemode_stretch);
		
		m_tileModeCheckRepeat.set_check_listener(this);
		m_tileModeCheckStreatchMaintainAspect.set_check_listener(this);
		m_tileModeCheckCenter.set_check_listener(this);
		m_tileModeCheckStreatch.set_check_listener(this);
		
		DialogCheckableText useExternalApp = (DialogCheckableText)dialogView.findViewById(R.id.use_external_image_chooser);
		// This item reads and writes the app options directly instead of m_settings, so its state
		// is not part of the OK result.
		CheckableItemBase.CheckListener lis = new CheckableItemBase.CheckListener() {
			@Override public void set_checked(CheckableItemBase view, boolean checked) {
				AppOptionsTDL.get_instance(getActivity()).set_wallpaper_use_external_app(checked, getActivity());
			}
			@Override public boolean is_checked(CheckableItemBase view) {
				return AppOptionsTDL.get_instance(getActivity()).is_wallpaper_use_external_app();
			}
		};
		useExternalApp.set_check_listener(lis);
		
		SeekBar opacity = (SeekBar) dialogView.findViewById(R.id.wallpaper_opacity);
		// The initial value is set before the listener is attached, so it triggers no
		// notify_modify.
		opacity.setProgress(m_settings.get_opacity());
		opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				// set_opacity clamps the progress into 0..255 before the host is notified.
				m_settings.set_opacity(progress);
				notify_modify();
			}
		});

		
		// Both buttons are skinned from the AppSkin theme attributes, and the array is recycled
		// once read.
		TypedArray ta = get_activity().obtainStyledAttributes(R.styleable.AppSkin);
		View cancel = dialogView.findViewById(get_cancel_button_id());
		View ok = dialogView.findViewById(get_ok_button_id());
		UtilTDL.set_cancel_button_drawable(ta, cancel);
		UtilTDL.set_ok_button_drawable(ta, ok);
		ta.recycle();
	}
	
	private void notify_modify()  {
		// The host activity must be a MainActivityTDL, since the cast requires it.
		MainActivityTDL activity = (MainActivityTDL) get_activity();
		activity.on_modify_wallpaper_settings(m_settings);
	}
	
	/**
	 * Stores an empty path, which has_wallpaper treats as no wallpaper, then refreshes the preview
	 * and tells the host.
	 */
	private void erase_wallpaper() {
		m_settings.set_file_path("");
		update_preview();
		notify_modify();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These values are what on_create_view reads back into a new WallpaperSettings after
		// recreation.
		m_settings.save_to_bundle(outState);
	}

	
	@Override
	protected Bundle get_ok_data() {
		// The Bundle uses the same keys as save_to_bundle, so a receiver can rebuild the settings
		// with load_from_bundle.
		Bundle data = new Bundle();
		
		m_settings.save_to_bundle(data);
		
		return data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, leaving the settings as they were.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == REQUEST_INTERNAL_IMAGE_CHOOSER){
				m_settings.set_file_path(WallpaperChooserActivity.get_result(data));
				update_preview();
				notify_modify();
			}else if(requestCode == REQUEST_EXTERNAL_IMAGE_CHOOSER){
				FkLog.verbose("RECEIVE-EXTERNAL-IMAGE-CHOOSER-RESULT %s", data.getData().toString());
				
				// Saves the picked content to a local file while a cancelable progress dialog is
				// shown. This dialog is passed as the listener, so the outcome comes back through
				// on_get_content_complete or on_get_content_canceled.
				GetImageContentHelper.result_to_local_file(this, data,
					DialogProgressCancelable
						.builder(this)
						.message(getResources().getString(R.string.image_chooser_loading))
					,this
				);
			}
		}
	}
	
	private void update_preview() {
		File path = new File(m_settings.get_file_path());
		// An existing file is loaded scaled to the preview dimension in both axes and fades in
		// over 400. Otherwise the preview is cleared with no fade.
		if(path.exists()){
		    int size = getResources().getDimensionPixelSize(R.dimen.wallpaper_preview_size);
			Bitmap bitmap = FkImageUtil.load_scaled_bitmap(path.getPath(), size, size, FkImageUtil.SCALE_MODE_OUTER, false);
			m_preview.set_bitmap(bitmap, 0, true);
			m_preview.set_fade_in(400);
		}else{
			m_preview.set_bitmap(null, 0, true);
			m_preview.set_fade_in(0);
		}
	}
	
	private int view_id_to_wallpaper_mode(int id){
		// Any id not in the switch falls back to repeat tiling.
		int mode = WallpaperSettings.TILEMODE_REPEAT;
		switch(id){
		case R.id.tilemode_repeat: mode = WallpaperSettings.TILEMODE_REPEAT; break;
		case R.id.tilemode_center: mode = WallpaperSettings.TILEMODE_CENTER; break;
		case R.id.tilemode_stretch: mode = WallpaperSettings.TILEMODE_STRETCH; break;
		case R.id.tilemode_stretch_maintain_aspect: mode = WallpaperSettings.TILEMODE_STRETCH_MAINTAIN_ASPECT; break;
		}
		return mode;
	}
	
	@Override
	public boolean is_checked(CheckableItemBase view) {
		// An item shows as checked when its view id maps to the current tile mode.
		return (m_settings.get_tile_mode() == view_id_to_wallpaper_mode(view.getId()));
	}

	@Override
	public void set_checked(CheckableItemBase view, boolean checked) {
		// The checked argument is ignored, so any tap selects that item's mode. All four items
		// then refresh, which lets the previously selected one show as unchecked.
		m_settings.set_tile_mode(view_id_to_wallpaper_mode(view.getId()));
		m_tileModeCheckRepeat.update_check_state();
		m_tileModeCheckCenter.update_check_state();
		m_tileModeCheckStreatchMaintainAspect.update_check_state();
		m_tileModeCheckStreatch.update_check_state();
		notify_modify();
	}

	@Override
	public void on_get_content_complete(WallpaperSettingsDialog<T> caller,
			Bundle data) {
		// The work runs on the caller instance handed back by the helper, not on this.
		caller.on_get_content_complete_impl(data);
	}
	
	private void on_get_content_complete_impl(Bundle data) {
		String path = GetImageContentHelper.get_image_file_path(data);
		FkLog.verbose("RECEIVE-RESULT-FILE = %s", path);
	
		//GetImageContentHelperが内部アプリなどからのイメージ選択のときは
		//一時ファイル名で保存してくるので適切なファイル名にリネームする
		if(GetImageContentHelper.is_copied_image(data)){
			// A copied image arrives under the temp name from make_get_content_save_file. It is
			// renamed to a wallpaper name with the same extension, and any file already at that
			// name is deleted first.
			String suffix = FkFileUtil.get_extension(path);
			File temp = new File(path);
			
			File file = make_wallpaper_file(suffix);
			FkLog.verbose("rename %s to %s", temp, file);
			if(file.exists()){
				file.delete();
			}
			temp.renameTo(file);
			
			path = file.getAbsolutePath();
		}
		
		
		m_settings.set_file_path(path);
		update_preview();
		// The force-reload flag is true only for this one notify_modify call and is cleared
		// straight after, so later edits do not carry it.
		m_settings.set_force_reload(true);
		notify_modify();
		m_settings.set_force_reload(false);
	}
	private File make_wallpaper_file(String fileSuffix) {
		String path;
		// Target names alternate by the stored file. If the current wallpaper is
		// files/wallpaper1.png, a new PNG goes to files/wallpaper2.png, so the file in use is not
		// overwritten while the dialog is open.
		path = getActivity().getFilesDir() + "/wallpaper1" + fileSuffix;
		
		//名前かぶったらもう一つのほう
		if(m_prevFile.equals(path)){
			path = getActivity().getFilesDir() + "/wallpaper2" + fileSuffix;
		}
		
		return new File(path);
	}
	@Override
	public void on_get_content_canceled(WallpaperSettingsDialog<T> caller) {
		//なにもしない
	}
	@Override
	public File make_get_content_save_file(Context context, String fileSuffix) {
		//無限に増殖しないようにとりま固定の名前使う
		String fileName = context.getFilesDir() + "/wallpapertemp" + fileSuffix; //NOTICE: fileSuffix は .(ドット)含む
		// Each pick reuses one temp file per extension, for example files/wallpapertemp.jpg.
		// on_get_content_complete_impl then renames it to a wallpaper name.
		return new File(fileName);
	}
}
