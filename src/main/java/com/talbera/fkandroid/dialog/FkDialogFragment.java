/*
 * Base dialog fragment that is also an FkRootForm, so a dialog can itself be the caller of further
 * dialogs. get_caller works out who receives callbacks: the target fragment, or else the hosting
 * activity. get_parceable_arg pulls a listener out of the arguments, and call_on_event_listener
 * combines the two to fire a stored FkDialogEventListener. A paused flag follows onPause and
 * onResume and is exposed through is_root_form_paused.
 */
package com.talbera.fkandroid.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.TextView;

import com.talbera.fkandroid.fragment.FkActivity;
import com.talbera.fkandroid.fragment.FkRootForm;

public abstract class FkDialogFragment<T> extends DialogFragment implements FkRootForm {
	
	// ---------------------------------------------------
	// On Access
	// ---------------------------------------------------
	
	protected T get_caller() {
		Object caller = getTargetFragment();
		// Falls back to the activity when no target fragment was set. Both casts are unchecked, so
		// a mismatched T shows up as a ClassCastException where the result is used.
		return (caller==null) ? (T) getActivity() : (T) caller ;
	}
	
	
	// ---------------------------------------------------
	// Methods
	// ---------------------------------------------------
	
	@SuppressWarnings("unchecked")
	protected <U> U get_parceable_arg(String key){
		
		U  obj=null;
		
    	Bundle args = getArguments();
    	// Null when there are no arguments or the key is absent, and when a listener or signal came
    	// back from a saved state as a plain Intent, without its own class. A wrong type fails with
    	// ClassCastException only where the result is assigned.
    	Parcelable arg = (args!=null) ? args.getParcelable(key) : null;
    	if(arg!=null && arg.getClass()!=Intent.class) obj = (U ) arg; 
    	
    	return obj;
	}
	
	
	protected void call_on_event_listener(String key, Bundle args){

		FkDialogEventListener<T> listener = FkDialogFragment.this.<FkDialogEventListener<T>>get_parceable_arg(key);
		
		// A missing listener is ignored, so a builder may leave any callback key unset.
		if(listener!=null){
			listener.on_event(get_caller(), args);
		}
		
	}
	
	
	// ---------------------------------------------------
	// ライフサイクルフック
	// ---------------------------------------------------

	
	/**
	 * Activityのライフサイクルに従う為のflag。
	 * ライフサイクルフックをオーバーライドする場合、
	 * 必ずsuperを呼び出す。
	 */
	private boolean m_fragmentPaused = true;
	
	@Override
	public void onPause(){
		m_fragmentPaused = true;
		super.onPause();
	}
	
	
	/**
	 * The flag starts true, so the form counts as paused until the first onResume clears it.
	 */
	@Override
	public void onResume(){
		m_fragmentPaused = false;
		super.onResume();
	}
	
	
	// ---------------------------------------------------
	// Impls
	// ---------------------------------------------------
	
	
	@Override public FkActivity get_activity() { return (FkActivity) getActivity(); }
	@Override public LoaderManager get_loader_manager() { return getLoaderManager(); }
	@Override public FragmentManager get_fragment_manager() { return getFragmentManager(); }
	@Override public ContentResolver get_content_resolver() { return getActivity().getContentResolver(); }
	@Override public Context get_application_context() { return getActivity().getApplicationContext(); }
	@Override public Fragment as_fragment() { return this; }
	@Override public boolean is_root_form_paused() { return m_fragmentPaused; }
	/**
	 * Lets code set the flag outside the lifecycle; the next onPause or onResume overwrites it.
	 */
	@Override public void set_root_form_paused(boolean paused) { m_fragmentPaused = paused; }
	
	/**
	 * Uses the fragment's startActivityForResult, so the result is delivered to this dialog's
	 * onActivityResult.
	 */
	@Override public void start_activity(final Intent intent, final int request_code) { startActivityForResult(intent, request_code); }
	/**
	 * Delegates to the hosting activity; get_activity casts getActivity to FkActivity, so the host
	 * must be one.
	 */
	@Override public void on_start_other_activity(final int request_code) { get_activity().on_start_other_activity(request_code); }
	
	
	/** @deprecated dialogのviewのfindViewByIdはこれでいける様だが、dialogはまだ未表示なので使わない方がいい */
	@Deprecated 
	@Override public <V extends View> V find_view_by_id(int id) { return (V) getDialog().findViewById(id); }
	
	/** @deprecated */
	@Deprecated 
	@Override public <V extends View> V set_view_on_click_listener(int resId, final View.OnClickListener listener) { V view = (V) find_view_by_id(resId); view.setOnClickListener(listener); return view; } 
	
	/** @deprecated */
	@Deprecated 
	@Override public <V extends TextView> V set_view_text(int resId, CharSequence text) { V view = (V) find_view_by_id(resId); view.setText(text); return view;  }

	
}
