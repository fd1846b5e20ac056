/*
 * Callback carried in a dialog's argument Bundle. Extending Intent makes it Parcelable, and
 * on_event receives the caller and an optional Bundle.
 */
package com.talbera.fkandroid.dialog;

import android.content.Intent;
import android.os.Bundle;

abstract public class FkDialogEventListener<T> extends Intent {

	// callerがFkRootFormの派生クラスの場合は、自動的にFragmentか、且つTargetFragmentかconnectできている事をassertするべき
	abstract public void on_event(T caller, Bundle arguments);

}
