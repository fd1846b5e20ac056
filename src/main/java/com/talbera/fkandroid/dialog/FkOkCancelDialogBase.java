/*
 * Dialog base whose OK path and cancel path each fire a listener stored in the arguments under
 * FkOkCancelDialogBuilder's keys and then close the dialog. Subclasses call on_ok, optionally with
 * a result Bundle, or on_cancel. A system cancel reaches onCancel and fires the same cancel
 * listener. get_dialog_message reads the message text from the arguments.
 */
package com.talbera.fkandroid.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.talbera.fkandroid.fragment.FkRootForm;

/**
 * OK/CANCELを定義した汎用的なダイアログ。
 * キャンセルされた場合、on_cancelリスナーを呼び出すようにする。
 *
 * @param <T>
 */
public class FkOkCancelDialogBase<T extends FkRootForm> extends FkDialogFragment<T> {
	
	
	// ---------------------------------------------------
	// Implement Methods
	// ---------------------------------------------------

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		call_on_event_listener(FkOkCancelDialogBuilder.KEY_ON_CANCEL_LISTENER, null);
	}
	
	// ---------------------------------------------------
	// Call Back Methods
	// ---------------------------------------------------
	
	/**
	 * 引数に渡されたダイアログのメッセージを返す。
	 */
	protected CharSequence get_dialog_message() {
		
		return getArguments().getCharSequence(FkOkCancelDialogBuilder.KEY_MESSAGE);
	}
	
	
	/**
	 * @param data
	 *            On Ok listenerを呼び出す時に引数に渡す。
	 */
	protected void on_ok(Bundle data) {
		call_on_event_listener(FkOkCancelDialogBuilder.KEY_ON_OK_LISTENER, data);
		this.dismiss(); // データの取り出しが終わってから、dismissしたほうが良いので
	}
	
	
	protected void on_ok() {
		on_ok(null);
	}
	
	
	protected void on_cancel() {
		call_on_event_listener(FkOkCancelDialogBuilder.KEY_ON_CANCEL_LISTENER, null);
		// Unlike a system cancel, this path calls the listener before dismissing and does not go
		// through onCancel.
		this.dismiss();
	}
	
}
