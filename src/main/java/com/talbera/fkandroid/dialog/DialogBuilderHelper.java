/*
 * Common state for the dialog builders: an argument Bundle filled through put_arg, plus the
 * fragment manager, target fragment and dialog instance that bind_caller takes from the caller.
 * Subclasses collect their options, write them into the Bundle, and then call show_dialog(tag).
 * show_dialog attaches the arguments, sets the caller's fragment as the target and shows the
 * dialog. bind_caller must run before show_dialog.
 */
package com.talbera.fkandroid.dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talbera.fkandroid.fragment.FkRootForm;

import java.util.ArrayList;

public class DialogBuilderHelper {
	
	private Bundle m_args = new Bundle();
	private FragmentManager m_fragmentManager;
	private Fragment m_targetFragment;
	private DialogFragment m_dialog;
	
	
	/**
	 * コンストラクタを外部からコールしない事を表すprotectedを記述
	 */
	protected DialogBuilderHelper() {
		
	}
	
	
	@SuppressWarnings("unchecked")
	public <C extends FkRootForm, D extends DialogFragment, B extends DialogBuilderHelper> B bind_caller(final C caller, D dialog) {
		
		m_fragmentManager=caller.get_fragment_manager();
		m_targetFragment=caller.as_fragment();
		m_dialog=dialog;
		
		// The unchecked cast lets a subclass builder keep chaining from bind_caller as its own
		// type; the call site chooses B.
		return (B) this;
	}
	
	
	// ---------------------------------------------------
	// On Access
	// ---------------------------------------------------

	public final Bundle get_args() {
		return m_args;
	}
	
	
	// ---------------------------------------------------
	// Methods
	// ---------------------------------------------------

	
	protected <D extends DialogFragment> void  show_dialog(String tag){
		
		// ダイアログの表示
		m_dialog.setArguments(m_args);
		m_dialog.setTargetFragment(m_targetFragment, 0);
		m_dialog.show(m_fragmentManager, tag);
    	
		
	}
	
	
	/**
	 * Each put_arg overload skips a null value, so the key stays absent and readers that check
	 * containsKey treat the option as unset.
	 */
	public void put_arg(String key, CharSequence value){
		if(value!=null) m_args.putCharSequence(key, value);
	}
	
	public void put_arg(String key, Parcelable value){ // FkDialogEventListener
		if(value!=null) m_args.putParcelable(key, value);
	}
	
	public void put_arg(String key, String[] list){
		if(list!=null) m_args.putStringArray(key, list);
	}
	
	public void put_arg(String key, ArrayList<String> list){
		if(list!=null) m_args.putStringArrayList(key, list);
	}
}
