/*
 * Contract for a task whose start() returns a result Bundle and which can be asked to cancel.
 */
package com.talbera.fkandroid.dialog;

import android.os.Bundle;

/**
 * FkAsyncTask用インターフェイス
 *
 */
public interface FkAsyncTask {

	public Bundle start();
	
	public void request_cancel();
}
