/*
 * Base for an about dialog. onCreateView inflates a layout that the subclass names, puts a version
 * string into a text view, wires an OK button to on_ok, and then passes the finished view to the
 * on_create_view hook. In a non-debug build the string is the package's versionName, read from the
 * PackageManager. It stays "unknown" when the package lookup fails. In a debug build the subclass
 * supplies the string. Cancel handling and the firing of listeners come from FkOkCancelDialogBase.
 */
package com.talbera.fkandroid.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbera.fkandroid.fragment.FkRootForm;

abstract public class AboutDialogBase<T extends FkRootForm> extends FkOkCancelDialogBase<T> {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Drops the window title so that only the inflated layout shows.
		setStyle(STYLE_NO_TITLE, 0);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view=inflater.inflate(get_layout_id(), container);
		Context context = view.getContext();
		
		final String version_string;
		if (! is_debug_build() ) {
			String version_name = "unknown";
			try {
				version_name = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// 取得できない場合は "unknown" のまま
			}
			version_string = version_name;
		} else {
			version_string = get_debug_build_version_string();
		}

        TextView version_view = (TextView) view.findViewById(get_version_text_view_id());
		version_view.setText(version_string);
		
		// OKボタンのクリックイベント
		view.findViewById(get_ok_button_id()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				on_ok();
			}
		});
		
		// Runs after the version text and the OK listener are set, so an override sees a fully
		// wired view; the default does nothing.
		on_create_view(view);
		
		return view;
	}
	
	
	
	// ---------------------------------------------------
	// Callback Hooks.
	// ---------------------------------------------------
	
	protected void on_create_view(View root_view){
		
	}
	
	
	// ---------------------------------------------------
	// Callback Hooks (IMPLEMENT THESE in your Dialog)
	// ---------------------------------------------------	
	
	abstract protected boolean is_debug_build();
	abstract protected String get_debug_build_version_string();
	
	abstract protected int get_layout_id();
	abstract protected int get_ok_button_id();
	abstract protected int get_version_text_view_id();
	
    
}
