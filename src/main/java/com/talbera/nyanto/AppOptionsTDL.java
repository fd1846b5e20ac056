/*
 * Singleton holding the user options, loaded from the default SharedPreferences on first
 * get_instance and written back whole by save_preferences. Setters update a field and then persist
 * every option plus the wallpaper settings in one commit; the ellipsing flag is the exception,
 * kept only in memory and announced to observers of the task table URI. Loading also pushes the
 * sound flag into SoundManager, which must already exist.
 */
package com.talbera.nyanto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talbera.nyanto.audio.SoundManager;
import com.talbera.nyanto.table.TaskMainTableTDL;
import com.talbera.nyanto.wallpaper.WallpaperSettings;

public class AppOptionsTDL
{
	private static AppOptionsTDL m_instance;
	public static AppOptionsTDL get_instance( Context context )
	{
		// The first caller's context loads the preferences; later calls ignore their context.
		if( m_instance == null ){
			m_instance = new AppOptionsTDL();
			m_instance.load_preferences( context );
		}
		return m_instance;
	}
	
	/**
	 * Keys under which each option is stored; renaming one makes previously saved values load as
	 * defaults.
	 */
	private static String 
		SPKEY_ALLOW_LINE_BREAK = "allowLineBreak",
		SPKEY_NEW_TASK_TO_TOP = "newTaskToTop",
		SPKEY_COLOR_TAG_DISABLED = "colorTagDisabled",
		SPKEY_SOUND_DISABLED = "soundDisabled",
		SPKEY_TASK_BACKGROUND_COLOR = "taskBackgroundColor",
		SPKEY_TASK_BACKGROUND_COLOR_FINISHED = "taskBackgroundColorFinished",
		SPKEY_WALLPAPER_USE_EXTERNAL_APP = "wallpaperUseExternalApp";

	
	/**
	 * In memory only: no key is saved for it, so it starts as true with each new instance.
	 */
	private boolean m_enableTaskListEllipsing;
	private boolean m_allowTaskEditLineBreak;
	private boolean m_addNewTaskToTop;
	private boolean m_colorTagDisabled;
	private boolean m_soundDisabled;
	private int m_taskBackgroundColor, m_taskBackgroundColorFinished;
	private boolean m_useExternalApp;
	
	private WallpaperSettings m_wallpaperSettings;
	
	/**
	 * Defaults that load_preferences keeps for keys that were never saved.
	 */
	public AppOptionsTDL()
	{
		m_enableTaskListEllipsing = true;
		m_allowTaskEditLineBreak = false;
		m_addNewTaskToTop = false;
		m_colorTagDisabled = false;
		m_soundDisabled = false;
		m_taskBackgroundColor = 0;
		m_taskBackgroundColorFinished = 0;
	}
	
	private void load_preferences( Context context )
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( context );
		
		// Each read passes the constructor value as its default, so a missing key leaves the field
		// unchanged.
		m_allowTaskEditLineBreak = sp.getBoolean( SPKEY_ALLOW_LINE_BREAK, m_allowTaskEditLineBreak );
		m_addNewTaskToTop = sp.getBoolean( SPKEY_NEW_TASK_TO_TOP, m_addNewTaskToTop );
		m_colorTagDisabled = sp.getBoolean( SPKEY_COLOR_TAG_DISABLED, m_colorTagDisabled );
		m_soundDisabled = sp.getBoolean( SPKEY_SOUND_DISABLED, m_soundDisabled );
		m_taskBackgroundColor = sp.getInt( SPKEY_TASK_BACKGROUND_COLOR, m_taskBackgroundColor );
		m_taskBackgroundColorFinished = sp.getInt( SPKEY_TASK_BACKGROUND_COLOR_FINISHED, 
				m_taskBackgroundColorFinished );
		
		// This key defaults to false directly, since the constructor leaves the field at its Java
		// default.
		m_useExternalApp = sp.getBoolean( SPKEY_WALLPAPER_USE_EXTERNAL_APP, false );
		
		m_wallpaperSettings = new WallpaperSettings();
		// The wallpaper settings read their own keys from the same preferences object.
		m_wallpaperSettings.load_preference( sp );
		
		SoundManager.get_instance().set_sound_disabled( m_soundDisabled );
	}
	
	private void save_preferences( Context context )
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( context );
		SharedPreferences.Editor spEditor = sp.edit();
		
		spEditor.putBoolean( SPKEY_ALLOW_LINE_BREAK, m_allowTaskEditLineBreak );
		spEditor.putBoolean( SPKEY_NEW_TASK_TO_TOP, m_addNewTaskToTop );
		spEditor.putBoolean( SPKEY_COLOR_TAG_DISABLED, m_colorTagDisabled );
		spEditor.putBoolean( SPKEY_SOUND_DISABLED, m_soundDisabled );
		spEditor.putInt( SPKEY_TASK_BACKGROUND_COLOR, m_taskBackgroundColor );
		spEditor.putInt( SPKEY_TASK_BACKGROUND_COLOR_FINISHED, m_taskBackgroundColorFinished );
		spEditor.putBoolean( SPKEY_WALLPAPER_USE_EXTERNAL_APP, m_useExternalApp );
		
		m_wallpaperSettings.save_preference( spEditor );
		
		// commit writes synchronously on the calling thread.
		spEditor.commit();
	}
	
	
	public void set_tasklist_ellipsing_enable( boolean enable, Context context )
	{
		if( enable != m_enableTaskListEllipsing ){
			m_enableTaskListEllipsing = enable;
			// Nothing is saved; the change notice on the task table URI notifies content observers
			// registered for that table.
			context.getContentResolver().notifyChange( TaskMainTableTDL.URI, null );
		}
	}
	
	public boolean is_tasklist_ellipsing_enable(){ return m_enableTaskListEllipsing; }

	
	public void set_allow_task_edit_line_break( boolean allow, Context context )
	{
		// Saves only when the value changes, as the tag and sound setters below also do.
		if( allow != m_allowTaskEditLineBreak ){
			m_allowTaskEditLineBreak = allow;
			save_preferences( context );
		}
	}
	
	public boolean is_allow_task_edit_line_break(){ return m_allowTaskEditLineBreak; }
	

	public void set_new_task_top_top( boolean toTop, Context context )
	{
		if( toTop != m_addNewTaskToTop ){
			m_addNewTaskToTop = toTop;
			save_preferences( context );
		}
	}
	
	public boolean is_new_task_to_top(){ return m_addNewTaskToTop; }
	
	
	public void set_color_tag_disabled( boolean disabled, Context context )
	{
		if( m_colorTagDisabled != disabled ){
			m_colorTagDisabled = disabled;
			save_preferences( context );
		}
	}
	
	public boolean is_color_tag_disabled(){
		 return m_colorTagDisabled; }

	
	public void set_sound_disabled( boolean disabled, Context context )
	{
		if( m_soundDisabled != disabled ){
			m_soundDisabled = disabled;
			
			// SoundManager is updated before saving so the running sound state follows the option
			// at once.
			SoundManager.get_instance().set_sound_disabled( m_soundDisabled );

			save_preferences( context );
		}
	}
	
	public boolean is_sound_disabled(){ return m_soundDisabled; }

	
	public WallpaperSettings get_wallpaper_settings()
	{
		// Returns a copy, so a caller's edits take effect only through set_wallpaper_settings.
		WallpaperSettings sv = new WallpaperSettings();
		sv.copy_from( m_wallpaperSettings );
		return sv;
	}
	
	public void set_wallpaper_settings( WallpaperSettings v, Context context )
	{
		m_wallpaperSettings.copy_from( v );
		save_preferences( context );
	}
	
	
	public int get_task_background_color( boolean finished )
	{
		return ( finished ? m_taskBackgroundColorFinished : m_taskBackgroundColor );
	}
	
	public void set_task_background_color( int color, int colorFinished, Context context )
	{
		// Unlike the comparing boolean setters, this saves even when the colours are unchanged.
		m_taskBackgroundColor = color;
		m_taskBackgroundColorFinished = colorFinished;
		save_preferences( context );
	}
	
	
	public void set_wallpaper_use_external_app( boolean use, Context context )
	{
		m_useExternalApp = use;
		save_preferences( context );
	}

	public boolean is_wallpaper_use_external_app(){
		return m_useExternalApp;
	}
}
