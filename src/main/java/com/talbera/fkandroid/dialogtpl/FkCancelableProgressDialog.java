/*
 * Runs an FkAsyncTask on an AsyncTask while a progress dialog shows a message, and ends either
 * when the task finishes or when the user cancels. Two one-shot FkUiSignal objects link the two
 * sides: onPostExecute fires the completer, which closes the dialog and calls the complete
 * listener, and the dialog fires the cancel sender, which stops the task. Both signals reach the
 * dialog through its argument bundle. The dialog listens to the completer only between onResume
 * and onPause, so a result that arrives while it is paused is handled on the next resume.
 */
package com.talbera.fkandroid.dialogtpl;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talbera.fkandroid.dialog.DialogBuilderHelper;
import com.talbera.fkandroid.dialog.FkAsyncTask;
import com.talbera.fkandroid.dialog.FkDialogEventListener;
import com.talbera.fkandroid.dialog.FkDialogFragmentWithCustomLayout;
import com.talbera.fkandroid.dialog.FkUiSignal;
import com.talbera.fkcommon.FkLog;

/**
 * キャンセル機能付きのプログレスダイアログです
 */
public abstract class FkCancelableProgressDialog extends FkDialogFragmentWithCustomLayout<FkCancelableProgressDialog> implements FkUiSignal.SignalReceiver{

	public static class Builder<T> extends DialogBuilderHelper{
		/**
		 * These keys are private but are read by the enclosing dialog class, which Java allows for
		 * nested classes.
		 */
		private static final String KEY_DIALOG_MESSAGE = "message";
		private static final String KEY_ON_COMPLETE_LISTENER = "onCompleteListener";
		private static final String KEY_ON_CANCEL_LISTENER = "onCancelListener";
		private static final String KEY_COMPLETE_SIGNAL = "completeSignal";
		private static final String KEY_CANCEL_SENDER = "cancelSender";

		public Builder<T> message(CharSequence message_){
			get_args().putCharSequence(KEY_DIALOG_MESSAGE, message_);
			return this;
		}
		public Builder<T> on_complete( FkDialogEventListener<T> listener_){
			get_args().putParcelable(KEY_ON_COMPLETE_LISTENER, listener_);
			return this;
		}
		public Builder<T> on_cancel( FkDialogEventListener<T> listener_){
			get_args().putParcelable(KEY_ON_CANCEL_LISTENER, listener_);
			return this;
		}
		@SuppressWarnings("rawtypes")
		Builder<T> task_complete_signal( FkUiSignal signal_){
			get_args().putParcelable(KEY_COMPLETE_SIGNAL, signal_);
			return this;
		}
		@SuppressWarnings("rawtypes")
		Builder<T> task_cancel_sender(FkUiSignal signal_){
			get_args().putParcelable(KEY_CANCEL_SENDER, signal_);
			return this;
		}
		public void show_dialog(){
			show_dialog("cancelable_progress");
		}
		public void start(final FkAsyncTask task_){
			FkCancelableProgressDialog.start_with_async_task( task_, this);
		}
	}
	/**
	 * AsyncTask を実行させるための処理です。
	 * ユーザーがキャンセルを指示したときは task.request_cancel() を呼び出して処理を中断させます
	 */
	static <T> void start_with_async_task( final FkAsyncTask task, Builder<T> builder ){
		@SuppressWarnings("unchecked") final FkUiSignal completer = new FkUiSignal();

		@SuppressWarnings("rawtypes")
		final AsyncTask<Void,Void,Bundle> t = new AsyncTask<Void, Void, Bundle>(){
			protected Bundle doInBackground(Void... params){
				FkLog.verbose("start-task");
				Bundle b = task.start();
				FkLog.verbose("finish-task");
				return b;
			}
			protected void onPostExecute ( Bundle result ){
				completer.set_signal(result);
			}
			protected void onCancelled(){
				super.onCancelled();
				FkLog.verbose("task-canceled");
			}
		};
		// Firing this cancels the AsyncTask, interrupting its thread, and also asks the task
		// itself to stop. Because the signal is one-shot, a second cancel does nothing.
		final FkUiSignal cancel_sender = new FkUiSignal();
		cancel_sender.set_receiver( new FkUiSignal.SignalReceiver(){
			public void on_signal( Bundle data_ ){
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
				// completer never fires and the complete listener is not called.
				t.cancel(true);
				task.request_cancel();
				FkLog.verbose("receive-cancel-signal");
			}
		});

		// The dialog is shown before the task starts. If the task ends before the dialog resumes,
		// onResume finds the signal already fired and handles it there.
		builder.task_complete_signal( completer )
			.task_cancel_sender( cancel_sender )
			.show_dialog();

		FkLog.verbose("task-execute");
		t.execute();
	}
	
	abstract protected int get_message_view_id();

	@Override
	protected void on_create_view(View view_, Bundle savedInstanceState_) {
		TextView v = (TextView)view_.findViewById(get_message_view_id()); 
		v.setText(getArguments().getCharSequence(Builder.KEY_DIALOG_MESSAGE));
	}
	public void onPause() {
		// リスナーを外しておく
		FkUiSignal completer = (FkUiSignal) get_parceable_arg( Builder.KEY_COMPLETE_SIGNAL); 
		if(completer != null)
			completer.set_receiver( null);
		super.onPause();
	}
	public void onResume() {
		super.onResume();
		FkUiSignal completer = (FkUiSignal) get_parceable_arg( Builder.KEY_COMPLETE_SIGNAL); 
		if(completer != null){
			if(completer.get_signal()){
				// すでに終わっているものが渡されたので、明示的に処理
				on_signal(completer.get_data());
			}else {
				// 終わるのを待っておく（終わったときにまだダイアログが生きていればこれで処理できるように）
				completer.set_receiver( this);
			}
		}
	}
	// 処理の完了がイベントで渡される
	@Override
	public void on_signal(Bundle data_) {
		dismiss();
		// The task's result bundle goes to the complete listener.
		call_on_event_listener( Builder.KEY_ON_COMPLETE_LISTENER, data_);
	}

	/**
	 * キャンセル処理
	 */
	protected void invoke_cancel(){
		@SuppressWarnings("unchecked")
		FkUiSignal canceler =  (FkUiSignal) get_parceable_arg( Builder.KEY_CANCEL_SENDER);
		// If no cancel sender was stored, the dialog still closes and the cancel listener runs,
		// but no task is stopped.
		if(canceler != null){
			canceler.set_signal( null);
		}
		dismiss();
		call_on_event_listener( Builder.KEY_ON_CANCEL_LISTENER, null);
	}
	@Override
	public void onCancel( DialogInterface dialog){
		invoke_cancel();
	}
}
