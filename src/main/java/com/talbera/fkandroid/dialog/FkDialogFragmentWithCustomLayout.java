package com.talbera.fkandroid.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A title-less dialog whose content is the layout get_dialog_layout_id(); the inflated view is
 * handed to on_create_view.
 */
public abstract class FkDialogFragmentWithCustomLayout<T> extends FkDialogFragment<T> {
	
	abstract protected int get_dialog_layout_id();
	
	abstract protected void on_create_view(View view, Bundle savedInstanceState);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, getTheme());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(get_dialog_layout_id(), container, false);
		on_create_view(view, savedInstanceState);
		return view;
	}
}
