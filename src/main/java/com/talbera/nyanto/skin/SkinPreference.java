/*
 * Keeps one process-wide record of which of six theme styles is chosen, saves its index in a
 * private SharedPreferences file and applies it to a Context. get_instance loads the stored index
 * on its first call only. apply_style sets the theme and then has SkinResources reread its values
 * from it.
 */
package com.talbera.nyanto.skin;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbera.fkcommon.FkMisc;
import com.talbera.nyanto.R;

public class SkinPreference
{
	private static final String PREFERENCE_NAME	 = "skinprefs";
	private static final String KEY_SKIN_INDEX   = "skinprefs_skin_index";
	

	/**
	 * The stored value is a position in this array, so reordering the array changes which theme an
	 * already saved choice selects.
	 */
	private static int[] m_skinResourceIds =
	{
			R.style.AppTheme_Skin00,
			R.style.AppTheme_Skin01,
			R.style.AppTheme_Skin02,
			R.style.AppTheme_Skin03,
			R.style.AppTheme_Skin04,
			R.style.AppTheme_Skin05
	};
	private int m_currentSkinIndex = 1;

	
	private static SkinPreference m_instance = null;
	public static SkinPreference get_instance( Context context )
	{
		if( m_instance == null )
		{
			m_instance = new SkinPreference();
			m_instance.load_preference( context );
		}
		return m_instance;
	}
	
	private SharedPreferences get_prefs( Context context )
	{
		return context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE );
	}
	
	private void load_preference( Context context )
	{
		m_currentSkinIndex = get_prefs(context).getInt( KEY_SKIN_INDEX, 0 );
	}
	
	public void set_skin_index( int skinIndex, Context context )
	{
		// Out-of-range input is clamped before it is kept and saved, e.g. 9 becomes 5 and -2
		// becomes 0.
		m_currentSkinIndex = FkMisc.clamp( skinIndex, 0, m_skinResourceIds.length-1 );
		
		SharedPreferences.Editor editor = get_prefs( context ).edit();
		editor.putInt( KEY_SKIN_INDEX, m_currentSkinIndex );
		editor.commit();
	}
	public int get_current_skin_index()
	{
		return m_currentSkinIndex;
	}
	
	public void apply_style( Context context )
	{
		int theme = m_skinResourceIds[m_currentSkinIndex];
		context.setTheme( theme );
		SkinResources.on_apply_theme( context, theme );
	}
}
