/*
 * Handler that passes each message to a callback reached only through a weak reference, so the
 * queue does not keep that callback reachable. The send helpers first drop any queued message with
 * the same what, so repeated sends through them leave one pending message per code.
 */
package com.talbera.fkandroid.misc;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

//############################################################################
/**
 * メモリリークを防ぐWeakRef包括ハンドラ
 */
public class WeakRefHandler extends Handler {

	public interface MessageHandler {
		boolean on_handler_message( Message msg );
	}

	/**
	 * Once the callback is collected, get() returns null.
	 */
	private final WeakReference<MessageHandler> m_handler;
	public WeakRefHandler( MessageHandler handler ) {
		m_handler = new WeakReference<>(handler);
	}

	@Override
	public void handleMessage(Message msg) {
		MessageHandler handler = m_handler.get();
		// The base Handler takes the message when the callback is gone or returns false.
		if ( handler==null || handler.on_handler_message(msg)==false ) {
			super.handleMessage(msg);
		}
	}

	/**
	 * シンプルなメッセージ送信
	 */
	public void send_message( int what ) {
		removeMessages(what);
		sendMessage( obtainMessage(what) );
	}

	/**
	 * シンプルなメッセージ送信(時間指定)
	 */
	public void send_message_delayed( int what, long millis ) {
		removeMessages(what);
		sendMessageDelayed(obtainMessage(what), millis);
	}

	/**
	 * メッセージクリア
	 */
	public void remove_messages( int what ) {
		removeMessages( what );
	}


}
//############################################################################
