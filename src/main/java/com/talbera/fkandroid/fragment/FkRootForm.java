/*
 * Common contract of FkActivity and FkFragment, so ActivityStarter and FkRootFormMethod can act on
 * either. The pause flag pair guards launches: invoke() checks is_root_form_paused(), sets it
 * true, then calls on_start_other_activity() and start_activity().
 */
package com.talbera.fkandroid.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;

import com.talbera.fkandroid.view.FkViewContainer;

public interface FkRootForm extends FkViewContainer {

	//======FkActivity and FkFragment accessibility
	// ユーティリティ的なもの
	public void on_start_other_activity( int requestCode );
	public void start_activity( Intent intent, int requestCode );
	//================
	public Fragment as_fragment();
	public FkActivity get_activity();
	public Context get_application_context();
	public ContentResolver get_content_resolver();
	public FragmentManager get_fragment_manager();
	public LoaderManager get_loader_manager();
	public void set_root_form_paused( boolean is_paused );
	public boolean is_root_form_paused();
}
