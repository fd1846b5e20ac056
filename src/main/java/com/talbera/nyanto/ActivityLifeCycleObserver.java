/*
 * Reference-counts live and visible activities to drive app-wide setup: the first create runs
 * init_app and the last destroy runs release_app, while the first start resumes sound and the last
 * stop suspends it. When one activity opens another, the new one starts before the old one stops,
 * so the visible count goes 1, 2, 1 and sound is not suspended in between.
 */
package com.talbera.nyanto;

import android.app.Activity;

import com.talbera.fkandroid.db.FkDataProviderContract;
import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkcommon.FkLog;
import com.talbera.fkcommon._FkCommonLib;
import com.talbera.nyanto.audio.SoundManager;

public class ActivityLifeCycleObserver {

	private static ActivityLifeCycleObserver m_instance;
	
	public static ActivityLifeCycleObserver get_instance()
	{
		if( m_instance == null ){
			m_instance = new ActivityLifeCycleObserver();
		}
		return m_instance;
	}

	
	private int m_aliveActivities = 0;
	private int m_visibleActivities = 0;

	public void on_create( Activity activity )
	{
		if( m_aliveActivities == 0 ){
			init_app( activity );
		}
		m_aliveActivities ++;
		
		FkLog.verbose( "alive-activity : %d", m_aliveActivities );
	}

	public void on_destroy()
	{
		--m_aliveActivities;
		
		FkLog.verbose( "alive-activity : %d", m_aliveActivities );

		if( m_aliveActivities == 0 ){
			release_app();
		}
	}

	public void on_start( Activity activity )
	{
		if( m_visibleActivities == 0 ){
			start_app( activity );
		}
		++m_visibleActivities;
		
		FkLog.verbose( "visible-activity : %d", m_visibleActivities );
	}

	public void on_stop()
	{
		--m_visibleActivities;
		
		FkLog.verbose( "visible-activity : %d", m_visibleActivities );

		if( m_visibleActivities == 0 ){
			stop_app();
		}
	}
	
	
    private void init_app( Activity activity )
	{
		FkLog.verbose( "init-app" );

        // The common library comes first, and SoundManager must exist before
        // AppOptionsTDL.get_instance, whose first load pushes the sound setting into SoundManager.
        _FkCommonLib.init();

		FkDataProviderContract.set_provider_authority( 
				activity.getResources().getString( R.string.data_provider_authority ) );
		
		FkDisplayUtil.set_display_metrics( activity );

		SoundManager.create_instance( activity );
		SoundManager.get_instance().set_sound_disabled( AppOptionsTDL.get_instance( activity ).is_sound_disabled() );

		AppResources.init_instance( activity );
	}

	private void release_app()
	{
		FkLog.verbose( "release-app" );

		// Tears down in the reverse of init_app; AppOptionsTDL and AppResources keep their static
		// instances, so a later init_app reuses them rather than rebuilding.
		SoundManager.release_instance();
		
        _FkCommonLib.dispose();
	}

	
	private void start_app( Activity activity )
	{
		FkLog.verbose( "start-app" );

		SoundManager sm = SoundManager.get_instance();
		sm.resume( activity.getAssets() );
	}
	
	private void stop_app()
	{
		FkLog.verbose( "stop-app" );

		SoundManager sm = SoundManager.get_instance();
		sm.suspend();
	}
}
