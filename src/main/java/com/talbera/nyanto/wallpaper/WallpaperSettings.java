/*
 * Holds the wallpaper's tile mode, image file path, opacity and a transient force-reload flag. The
 * first three move to and from SharedPreferences or a Bundle under the same keys. The reload flag
 * is never persisted, and only copy_from carries it over.
 */
package com.talbera.nyanto.wallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.talbera.fkcommon.FkMisc;

public class WallpaperSettings{
	public static final int TILEMODE_REPEAT = 0;
	public static final int TILEMODE_CENTER = 1;
	public static final int TILEMODE_STRETCH_MAINTAIN_ASPECT = 2;
	public static final int TILEMODE_STRETCH = 3;
	
	private static String SPKEY_WALLPAPER_TILEMODE = "wallpaperTileMode";
	private static String SPKEY_WALLPAPER_FILE_PATH = "wallpaperFilePath";
	private static String SPKEY_WALLPAPER_OPACITY = "wallpaperOpacity";
	
	private int m_tileMode = TILEMODE_REPEAT;
	private String m_filePath = "";
	/**
	 * set_opacity clamps into 0..255, so 300 becomes 255 and -5 becomes 0. The load methods assign
	 * stored values directly.
	 */
	private int m_opacity;
	private boolean m_forceReload = false;
	
	public int get_tile_mode(){
		return m_tileMode;
	}
	public void set_tile_mode(int value){
		m_tileMode = value;
	}
	public int get_opacity(){
		return m_opacity;
	}
	public void set_opacity(int value){
		m_opacity = FkMisc.clamp(value, 0, 255);
	}
	public String get_file_path(){
		return m_filePath;
	}
	public void set_file_path(String value){
		m_filePath = value;
	}
	/**
	 * A null or empty path counts as no wallpaper. load_from_bundle leaves the path null when its
	 * key is absent.
	 */
	public boolean has_wallpaper(){
		return (m_filePath != null && !m_filePath.equals(""));
	}
	public void load_preference(SharedPreferences sp){
		m_tileMode = sp.getInt(SPKEY_WALLPAPER_TILEMODE, TILEMODE_REPEAT);
		m_filePath = sp.getString(SPKEY_WALLPAPER_FILE_PATH, "");
		// With nothing stored, the result is repeat tiling, an empty path and full opacity 255.
		m_opacity = sp.getInt(SPKEY_WALLPAPER_OPACITY, 255);
	}
	public void save_preference(SharedPreferences.Editor spEditor){
		spEditor.putInt(SPKEY_WALLPAPER_TILEMODE, m_tileMode);
		spEditor.putString(SPKEY_WALLPAPER_FILE_PATH,  m_filePath);
		spEditor.putInt(SPKEY_WALLPAPER_OPACITY,  m_opacity);
	}
	public void load_from_bundle(Bundle b){
		m_tileMode = b.getInt(SPKEY_WALLPAPER_TILEMODE, TILEMODE_REPEAT);
		m_filePath = b.getString(SPKEY_WALLPAPER_FILE_PATH);
		// Unlike load_preference, a missing opacity here reads as 0, not 255.
		m_opacity = b.getInt(SPKEY_WALLPAPER_OPACITY);
	}
	public void save_to_bundle(Bundle b){
		b.putInt(SPKEY_WALLPAPER_TILEMODE, m_tileMode);
		b.putString(SPKEY_WALLPAPER_FILE_PATH,  m_filePath);
		b.putInt(SPKEY_WALLPAPER_OPACITY,  m_opacity);
	}
	public void set_force_reload(boolean value){
		m_forceReload = value;
	}
	public boolean force_reload_require(){
		return m_forceReload;
	}
	/**
	 * Copies all four fields, including the transient reload flag that the save methods skip.
	 */
	public void copy_from(WallpaperSettings a) {
		m_tileMode = a.m_tileMode;
		m_filePath = a.m_filePath;
		m_opacity = a.m_opacity;
		m_forceReload = a.m_forceReload;
	}
}
