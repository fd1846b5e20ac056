/*
 * Runs an FkAsyncTaskObsolete's start() on an AsyncTask background thread, either behind a wait
 * dialog or without one. start builds the dialog from the caller with a message and an on-dismiss
 * listener. start_impl then attaches a fresh FkUiSignal, shows the dialog and launches the task;
 * when start() returns, onPostExecute sets that signal on the UI thread. start_without_dialog runs
 * the same background step but shows no dialog and makes no completion call.
 */
package com.talbera.fkandroid.dialog;

import android.os.AsyncTask;

import com.talbera.fkandroid.fragment.FkRootForm;

/**
 * WaitDialogを表示しつつ、AsyncTaskで非同期処理を行う為のクラス。
 * 処理が完了するとWaitDialogを閉じる。
 */
public class AsyncTaskWithWaitDialog {
	
	// ---------------------------------------------------
	// Interfaces
	// ---------------------------------------------------
		
	/**
	 * 本クラスを使用して非同期処理を行うには、本クラスを実装する必要があります。
	 * start()メソッド内に、処理を実装してください。
	 * リターン値が必要な場合は、クラス内のメンバにセットしてください。
	 * このクラスは別スレッドで処理されるので、UIのアクセスは一切してはいけません。
	 */
	public interface FkAsyncTaskObsolete{
		public void start();
	}
	
	
	
	// ---------------------------------------------------
	// Method
	// ---------------------------------------------------
	
	
	public static <T extends FkRootForm> void start(final T caller, String dialog_message, final FkAsyncTaskObsolete async_task,
			final FkDialogEventListener<T> on_done) {
		
		FkWaitDialog.Builder<?> builder = FkWaitDialog.builder(caller)
			.message(dialog_message)
			.on_dismiss(on_done);
		
		start_impl(builder, async_task);
	}
	
	
	/**
	 * 
	 * @param dialog_builder
	 * @param async_task
	 */
	private static void start_impl(FkWaitDialog.Builder<?> dialog_builder, final FkAsyncTaskObsolete async_task) {

		// A new signal is made for each call and handed to the builder before show_dialog, so this
		// dialog and this task share it.
		final FkUiSignal dialog_signal = new FkUiSignal();
		dialog_builder.signal(dialog_signal);
		dialog_builder.show_dialog();
	
		// 実処理を別スレッドで実行
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			// バックグラウンド処理
			@Override
			protected Void doInBackground(Void... params) {
				async_task.start();
				return null;
			}

			// Runs on the UI thread only after doInBackground has returned, so the signal is set
			// only once start() has finished.
			@Override
			protected void onPostExecute(Void result) {
				// 後処理
				dialog_signal.set_signal(null);
			}
		};
		task.execute();
	}

	
	
	/**
	 * ダイアログを表示せずに、別スレッドで非同期タスクを実行する。
	 * @param async_task
	 */
	public static void start_without_dialog(final FkAsyncTaskObsolete async_task) {
		// 実処理を別スレッドで実行
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			// バックグラウンド処理
			@Override
			protected Void doInBackground(Void... params) {
				async_task.start();
				return null;
			}
		};
		task.execute();
	}
}
