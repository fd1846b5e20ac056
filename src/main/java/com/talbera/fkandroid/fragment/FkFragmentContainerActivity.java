/*
 * Activity that hosts one FkFragment in a frame. It sets its layout, adds the startup fragment
 * once, and lets the current fragment consume touches before normal dispatch.
 */
package com.talbera.fkandroid.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

public abstract class FkFragmentContainerActivity
	extends FkActivity
{
	// fragment構成
	protected abstract int get_activity_layout_id();
	protected abstract int get_fragment_frame_id();
	protected abstract FkFragment create_startup_fragment( Bundle savedInstanceState );
    protected FkFragment get_current_fragment() {
    	FkFragment f = null;
    	try {
    		// Any exception, such as a fragment in the frame that is not an FkFragment, yields
    		// null.
    		f = (FkFragment)getSupportFragmentManager().findFragmentById( get_fragment_frame_id() );
    	}
    	catch ( Exception e ) {
    	}
    	return f;
    }
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The content view must be set before the fragment is added, since the frame ID lives in
		// this layout.
		setContentView( get_activity_layout_id() );
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the fragment itself, so a new one is
		// added only when the frame is empty; otherwise two fragments would stack.
		if ( fm.findFragmentById( get_fragment_frame_id() ) == null ) {
			fm.beginTransaction().add( get_fragment_frame_id(), create_startup_fragment( savedInstanceState ) ).commit();
		}
	}
	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
		if ( is_root_form_paused() ) {
			return false;
		}
		else {
			boolean dispatched = false;
			FkFragment f = get_current_fragment();
			if ( f != null ) {
				// A true result from the fragment consumes the touch and skips the activity's own
				// dispatch.
				dispatched = f.on_dispatch_touch_event( ev );
			}
			if ( dispatched ) {
				return true; // スキップ
			}
			else {
				return super.dispatchTouchEvent( ev );  // dispatch実行する
			}
		}
	}
}
