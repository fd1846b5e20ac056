/*
 * Collects a message and OK and cancel listeners into the argument bundle held by
 * DialogBuilderHelper. Each setter returns the builder so calls can be chained, and show_dialog
 * comes last because it shows whatever the bundle holds at that moment.
 */
package com.talbera.fkandroid.dialog;

import com.talbera.fkandroid.fragment.FkRootForm;

public class FkOkCancelDialogBuilder<T extends FkRootForm> extends DialogBuilderHelper{
    public static final String KEY_MESSAGE          = "message";
    public static final String KEY_ON_OK_LISTENER   = "onOkListener";
    public static final String KEY_ON_CANCEL_LISTENER  = "onCancelListener";

    public FkOkCancelDialogBuilder<T> message(CharSequence message_){
        get_args().putCharSequence(KEY_MESSAGE, message_);
        return this;
    }
    public FkOkCancelDialogBuilder<T> on_ok(FkDialogEventListener<T> listener_){
        get_args().putParcelable(KEY_ON_OK_LISTENER, listener_);
        return this;
    }
    public FkOkCancelDialogBuilder<T> on_cancel(FkDialogEventListener<T> listener_){
        get_args().putParcelable(KEY_ON_CANCEL_LISTENER, listener_);
        return this;
    }
    public void show_dialog(){
        show_dialog("okcanceldlg");
    }
}
