/*
 * Builds an AlertDialog whose title is the stored message, with OK and cancel buttons that call
 * on_ok and on_cancel from FkOkCancelDialogBase. The static builder pairs a new instance of this
 * dialog with the calling form, and the returned builder then takes the message and listeners.
 */
package com.talbera.fkandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talbera.fkandroid.fragment.FkRootForm;

public class FkOkCancelDialogObsolete<T extends FkRootForm> extends FkOkCancelDialogBase<T>{
	public FkOkCancelDialogObsolete(){}
	public static <T extends FkRootForm> FkOkCancelDialogBuilder<T> builder(T caller_){
		return (FkOkCancelDialogBuilder<T>) new FkOkCancelDialogBuilder<T>().bind_caller(caller_, new FkOkCancelDialogObsolete<T>());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState_) {
		return new AlertDialog.Builder(getActivity())
			.setTitle(get_dialog_message())
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					on_ok(null);
				}
			})
			.setNegativeButton("キャンセル", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					on_cancel();
				}
			})
			.create();
	}
}
