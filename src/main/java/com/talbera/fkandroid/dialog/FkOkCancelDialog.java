package com.talbera.fkandroid.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbera.fkandroid.fragment.FkRootForm;

/**
 * An OK/Cancel dialog on a layout of its own. OK hands get_ok_data() to the builder's on_ok
 * listener and closes; Cancel and back call on_cancel. The message label, where the layout has
 * one, shows the builder's message.
 */
public abstract class FkOkCancelDialog<T extends FkRootForm> extends FkOkCancelDialogBase<T> {
	
	abstract protected int get_dialog_layout_id();
	abstract protected int get_ok_button_id();
	abstract protected int get_cancel_button_id();
	/** 0 when the layout has no message label */
	abstract protected int get_message_label_id();
	
	/** The Bundle that the on_ok listener receives. */
	protected Bundle get_ok_data() {
		return null;
	}
	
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
	
	protected void on_create_view(View view, Bundle savedInstanceState) {
		view.findViewById(get_ok_button_id()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				on_ok(get_ok_data());
			}
		});
		view.findViewById(get_cancel_button_id()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				on_cancel();
			}
		});
		CharSequence message = (getArguments() == null) ? null : get_dialog_message();
		if (get_message_label_id() != 0 && message != null) {
			((TextView) view.findViewById(get_message_label_id())).setText(message);
		}
	}
}
