/*
 * Base activity that reports its lifecycle to the shared ActivityLifeCycleObserver and applies the
 * skin style.
 */
package com.talbera.nyanto;

import android.os.Bundle;

import com.talbera.fkandroid.fragment.FkActivity;
import com.talbera.nyanto.skin.SkinPreference;

public class ActivityCommon extends FkActivity {
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Counted before anything else so app-wide setup runs first; the skin is applied before
		// super.onCreate so the theme is set before the views are built.
		ActivityLifeCycleObserver.get_instance().on_create( this );
	
		SkinPreference.get_instance( this ).apply_style( this );

		super.onCreate( savedInstanceState );
	}	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		ActivityLifeCycleObserver.get_instance().on_destroy();
	}

	@Override
	protected void onStart()
	{
		ActivityLifeCycleObserver.get_instance().on_start(this);

		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		ActivityLifeCycleObserver.get_instance().on_stop();
	}
}
