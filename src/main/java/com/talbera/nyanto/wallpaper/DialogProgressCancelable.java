/*
 * A cancelable progress dialog that supplies its own layout and message view and skins its cancel
 * button from the AppSkin theme attributes. A tap on that button goes to the base class's cancel
 * handling. Callers get a builder bound to a fresh instance through the static builder method.
 */
package com.talbera.nyanto.wallpaper;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import com.talbera.fkandroid.dialogtpl.FkCancelableProgressDialog;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.nyanto.R;
import com.talbera.nyanto.UtilTDL;

public class DialogProgressCancelable extends FkCancelableProgressDialog implements View.OnClickListener{


	public static <T extends FkRootForm> FkCancelableProgressDialog.Builder<T> builder(T caller) {
		return new FkCancelableProgressDialog.Builder<T>().bind_caller(caller, new DialogProgressCancelable());
	}
	
	@Override
	protected int get_message_view_id() {
		return R.id.dialog_message;
	}

	@Override
	protected int get_dialog_layout_id() {
		return R.layout.dlg_progress_cancelable;
	}

	@Override
	protected void on_create_view(View dialogView, Bundle savedInstanceState) {
		super.on_create_view(dialogView, savedInstanceState);
		View cancel = dialogView.findViewById(R.id.cancel_button);
		
		// The styled attributes are read only to pick the cancel drawable, and recycle releases
		// the array once that is done.
		TypedArray ta = dialogView.getContext().obtainStyledAttributes(R.styleable.AppSkin);
		UtilTDL.set_cancel_button_drawable(ta, cancel);
		cancel.setOnClickListener(this);
		ta.recycle();
	}

	@Override
	public void onClick(View v) {
		// Every click this listener receives comes from the cancel button, since that is the only
		// view it is attached to.
		invoke_cancel();
	}

	
}
