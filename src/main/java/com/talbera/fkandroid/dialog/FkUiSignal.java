/*
 * One-shot signal: only the first set_signal stores its bundle and notifies the receiver
 * registered at that moment, and later calls do nothing. A receiver attached after the signal
 * fired is never called, so callers check get_signal and read get_data.
 */
package com.talbera.fkandroid.dialog;

import android.content.Intent;
import android.os.Bundle;

/**
 * 非同期でダイアログを閉じる処理を書くときに、コールバック処理を受け取るためのシグナル
 */
public class FkUiSignal extends Intent{
	public interface SignalReceiver{ public void on_signal(Bundle data); }

	private SignalReceiver mReceiver;
	private Bundle mData;
	private boolean mSignaled = false;
	public void set_receiver(SignalReceiver receiver){
		mReceiver = receiver;
	}
	public void set_signal(Bundle data){
		if(!mSignaled){
			mData = data;
			mSignaled = true;
			if(mReceiver != null){
				mReceiver.on_signal(mData);
			}
		}
	}
	public boolean get_signal(){ return mSignaled; }
	public Bundle get_data(){ return mData; }
}
