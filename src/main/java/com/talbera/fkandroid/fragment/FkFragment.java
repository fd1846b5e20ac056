/*
 * Base fragment implementing FkRootForm in the same way as FkActivity. It keeps its own pause
 * flag, holds a ContentObserverRegistry from onCreate() to onDestroy(), and provides view helpers
 * that search the host activity's views. It inflates the layout given by get_fragment_layout_id(),
 * can veto the host's touch dispatch, and navigates by popping or replacing fragments in its
 * fragment manager. The host must be an FkActivity, because get_activity() casts to it and
 * on_start_other_activity() forwards there.
 */
package com.talbera.fkandroid.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbera.fkandroid.loader.ContentObserverRegistry;

public abstract class FkFragment
	extends Fragment
	implements FkRootForm
{
	private ContentObserverRegistry m_contentObserverRegistry;
	protected void on_register_content_observers( ContentObserverRegistry dst ) {
	}
	// フラグメントのレイアウトIDを返します。負の値ならレイアウトをinflateしません。
	abstract protected int get_fragment_layout_id();
	// trueを返すとActivityでのdispatchTouchEventをスキップします。
	public boolean on_dispatch_touch_event( MotionEvent ev ) {
		// By default no event is consumed, so the host activity dispatches every touch.
		return false;
	}
	// FkActivityとのコントロールのために下記のメソッドを定義します。
	private boolean m_fragmentPaused = true;
	@Override
	public void onPause() {
		// The flag stays set from onPause() until onResume() or onActivityResult();
		// ActivityStarter reads it when this fragment is the caller.
		m_fragmentPaused = true;
		super.onPause();
	}
	@Override
	public void onResume() {
		m_fragmentPaused = false;
		super.onResume();
	}
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Runs after super.onCreate() so the hook receives a live registry; onDestroy()
		// unregisters all of it.
		m_contentObserverRegistry = new ContentObserverRegistry( this );
		on_register_content_observers( m_contentObserverRegistry );
	}
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// A negative ID, such as -1, skips inflation and returns the base class result.
		// attachToRoot is false because the fragment manager attaches the view itself.
		return (get_fragment_layout_id() >= 0) ? 
				inflater.inflate( get_fragment_layout_id(), container, false )  :
				super.onCreateView( inflater, container, savedInstanceState );
	}
	@Override
	public void onDestroy() {
		m_contentObserverRegistry.unregister_all();
		super.onDestroy();
	}
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Only a launch made through this fragment's start_activity() returns here, clearing the
		// flag that invoke() set on this fragment.
		set_root_form_paused( false );
		super.onActivityResult( requestCode, resultCode, data );
	}
	/**
	 * Aliases of the activity result codes for use by subclasses.
	 */
	public static final int RESULT_OK = Activity.RESULT_OK;
	public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
	// fragmentをポップする
	protected void finish_fragment() {
		// When the back stack has entries, one is popped. When it has none, this is the last
		// fragment and on_finish_last_fragment() runs, which by default finishes the host.
		if ( getFragmentManager().getBackStackEntryCount() > 0 ) {
			getFragmentManager().popBackStack();
		}
		else {
			on_finish_last_fragment();
		}
	}
	// ラストのfragmentをポップしたときに呼ばれます。
	// 親のactivityをfinishするようにしてください。
	protected void on_finish_last_fragment() {
		getActivity().finish();
	}
	// 結果は渡さず、フラグメントを終了します。
	@Deprecated
	public void send_fragment_result( int resultCode, Bundle data ) {
		// resultCode and data are ignored; only finish_fragment() runs.
		finish_fragment();
	}
	/**
	 * 現在のフラグメントを新しいフラグメントに置き換えます。
	 * @param newFragment：新しいフラグメントインスタンス。
	 */
	public void replace_fragment( FkFragment newFragment ) {
		FragmentTransaction tr = getFragmentManager().beginTransaction();
			// getId() is the container this fragment sits in, so the new fragment takes the same
			// frame. The transaction is not added to the back stack.
			tr.replace( getId(), newFragment );
			tr.commit();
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
		// Casts the host; a host that is not an FkActivity throws ClassCastException.
		return (FkActivity)getActivity();
	}
	
	@Override
	public Fragment as_fragment() {
		return this;
	}

	@Override
	public LoaderManager get_loader_manager() {
		return getLoaderManager();
	}

	@Override
	public FragmentManager get_fragment_manager() {
		return getFragmentManager();
	}

	@Override
	public ContentResolver get_content_resolver() {
		return getActivity().getContentResolver();
	}
	@Override
	public Context get_application_context() {
		return getActivity().getApplicationContext();
	}

	@Override
	public void set_root_form_paused( boolean isPaused ) {
		m_fragmentPaused = isPaused;
	}

	@Override
	public boolean is_root_form_paused() {
		return m_fragmentPaused;
	}

	@Override
	public void on_start_other_activity( int requestCode ) {
		// Forwards to the host, so an activity override of this hook also sees launches made from
		// fragments.
		get_activity().on_start_other_activity( requestCode );
	}

	@Override
	public void start_activity( Intent intent, int requestCode ) {
		// Fragment.startActivityForResult routes the result back to this fragment's
		// onActivityResult().
		startActivityForResult( intent, requestCode );
	}

}
