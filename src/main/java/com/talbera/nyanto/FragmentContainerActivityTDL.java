/*
 * Fragment-host activity that supplies its layout and frame ids to the base class and, like
 * ActivityCommon, reports each lifecycle step to ActivityLifeCycleObserver and applies the skin
 * before super.onCreate.
 */
package com.talbera.nyanto;

import android.os.Bundle;

import com.talbera.fkandroid.fragment.FkFragmentContainerActivity;
import com.talbera.nyanto.skin.SkinPreference;

public abstract class FragmentContainerActivityTDL extends FkFragmentContainerActivity {

	@Override
	protected int get_activity_layout_id(){
		return R.layout.activity_fragment_container;
	}
	
	@Override
	protected int get_fragment_frame_id() {
		return R.id.container;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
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
		// Start is counted before super and stop after it, so the visible count rises before
		// super.onStart runs and falls only after super.onStop finishes.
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
