/*
 * Base activity implementing FkRootForm: view helpers delegate to FkRootFormMethod, and a pause
 * flag blocks touches and repeated launches. The flag starts true. onResume() and
 * onActivityResult() clear it, and onPause() and ActivityStarter.invoke() set it before another
 * activity starts. A ContentObserverRegistry lives from onCreate() to onDestroy() and is filled by
 * the on_register_content_observers() hook.
 */
package com.talbera.fkandroid.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talbera.fkandroid.loader.ContentObserverRegistry;
import com.talbera.fkandroid.view.FkViewUtil;

@SuppressLint( "Registered" )
public class FkActivity
	extends FragmentActivity
	implements FkRootForm
{
	private ContentObserverRegistry m_contentObserverRegistry;
	/**
	 * Subclasses register their observers here; it runs once, inside onCreate(), after the
	 * registry exists.
	 */
	protected void on_register_content_observers( ContentObserverRegistry dst ) {
	}
	protected void show_keyboard( View targetView, View onFocus ) {
		FkViewUtil.show_keyboard( this, targetView, onFocus );
	}
	protected View set_view_visibility( int view_id, boolean visible ) {
		View v = findViewById( view_id );
		// Uses INVISIBLE, not GONE, so a hidden view keeps its layout space. The ID must exist in
		// the current content view.
		v.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
		return v;
	}
	protected View set_view_enabled( int view_id, boolean enable ) {
		View v = findViewById( view_id );
		v.setEnabled( enable );
		return v;
	}
	@Override
	public void finish() {
		// overridePendingTransition() must follow finish() to affect the closing animation, hence
		// this order.
		super.finish();
		ActivityStarter.set_acitivty_finish_transition( this );
	}
	@Override
	public <T extends View> T find_view_by_id( int id ) {
		return FkRootFormMethod.find_view_by_id( this, id );
	}
	@Override
	public <T extends View> T set_view_on_click_listener( int id, View.OnClickListener onClickListener ) {
		return FkRootFormMethod.set_view_on_click_listener( this, id, onClickListener );
	}
	@Override
	public <T extends TextView> T set_view_text( int id, CharSequence text ) {
		return FkRootFormMethod.set_view_text( this, id, text );
	}
	@Override
	public FkActivity get_activity() {
		return this;
	}
	@Override
	public Fragment as_fragment() {
		// An activity has no fragment form, so callers get null.
		return null;
	}
	@Override
	public LoaderManager get_loader_manager() {
		return getSupportLoaderManager();
	}
	@Override
	public FragmentManager get_fragment_manager() {
		return getSupportFragmentManager();
	}
	@Override
	public ContentResolver get_content_resolver() {
		return getContentResolver();
	}
	@Override
	public Context get_application_context() {
		return getApplicationContext();
	}
	/**
	 * Starts true, so touches are dropped until the first onResume().
	 */
	private boolean m_activityPaused = true;

	@Override
	public void set_root_form_paused( boolean isPaused ) {
		m_activityPaused = isPaused;
	}

	@Override
	public boolean is_root_form_paused() {
		return m_activityPaused;
	}

	// これからStartActivityForResults()を呼び出すときに呼ばれます。
	@Override
	public void on_start_other_activity( int requestCode ) {
	}

	@Override
	public void start_activity( Intent intent, int requestCode ) {
		startActivityForResult( intent, requestCode );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Clears the flag that ActivityStarter.invoke() set, since the launched activity has
		// returned.
		set_root_form_paused( false );
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	protected void onPause() {
		m_activityPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		m_activityPaused = false;
		super.onResume();
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
		// While paused, every touch is swallowed. For example, after a first tap on a launch
		// button starts another activity, a second tap never reaches the view.
		if ( is_root_form_paused() ) {
			return false;
		}
		else {
			return super.dispatchTouchEvent( ev );
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Created after super.onCreate() so the hook receives a live registry; onDestroy()
		// unregisters everything it holds.
		m_contentObserverRegistry = new ContentObserverRegistry( this );
		on_register_content_observers( m_contentObserverRegistry );
	}
	@Override
	protected void onDestroy() {
		m_contentObserverRegistry.unregister_all();
		super.onDestroy();
	}

}
