/*
 * Shows a spinner dialog that the user cannot cancel and that stays open until an FkUiSignal
 * fires, then dismisses itself and calls the dismiss listener. The Builder keeps its settings in
 * fields and copies them into the argument bundle only in show_dialog. onPause detaches the dialog
 * from the signal, and onResume either handles a signal that fired in the meantime or attaches
 * again. A signal sent while the dialog is paused is therefore only recorded, and the dialog acts
 * on it at the next resume.
 */
package com.talbera.fkandroid.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.talbera.fkandroid.fragment.FkRootForm;

public class FkWaitDialog<T> extends FkDialogFragment<T> implements FkUiSignal.SignalReceiver{

    private static final String KEY_MESSAGE           = "message";
    private static final String KEY_ON_DISMISS_LISTENER  = "onDismiss";
    private static final String KEY_DISMISS_SIGNAL    = "dismissSignal";

    public static class Builder<T> extends DialogBuilderHelper{

        private FkDialogEventListener<T> mOnDismissListener;
        private FkUiSignal m_signal;
        private CharSequence m_message;
        public Builder<T> message(CharSequence message_){ 
            m_message = message_;
            return this; 
        }
        public Builder<T> on_dismiss(FkDialogEventListener<T> listener_){ 
            mOnDismissListener = listener_;
            return this; 
        }
        public Builder<T> signal( FkUiSignal signal_){
            m_signal = signal_;
            return this;
        }
        /**
         * Settings given after this call are not used, because the fields are written to the
         * bundle only here.
         */
        public void show_dialog(){
            get_args().putCharSequence(KEY_MESSAGE, m_message);
            get_args().putParcelable(KEY_ON_DISMISS_LISTENER, mOnDismissListener);
            get_args().putParcelable(KEY_DISMISS_SIGNAL, m_signal);
            show_dialog("waitdlg");
        }
    }
    public static <T extends FkRootForm> Builder<T> builder(T caller_){
        return (Builder<T>) new Builder<T>().bind_caller(caller_, new FkWaitDialog<T>());
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState_) {
        ProgressDialog d = new ProgressDialog(getActivity());
        d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        d.setMessage(getArguments().getCharSequence(KEY_MESSAGE));
        // The back key and outside taps cannot close the dialog, so only the signal, or finding no
        // signal in onResume, ends it.
        setCancelable(false);
        return d;
    }
    public void onResume() {
        super.onResume();
        FkUiSignal sig = (FkUiSignal) get_parceable_arg(KEY_DISMISS_SIGNAL);
        if(sig != null){
            if(sig.get_signal()){
                on_signal(sig.get_data());
            }else {
                sig.set_receiver(this);
            }
        }else {
            // The signal did not come back with a restored state and its task is gone, so nothing
            // else would close this dialog.
            dismiss();
        }
    }
    public void onPause() {
        FkUiSignal sig = (FkUiSignal) get_parceable_arg(KEY_DISMISS_SIGNAL);
        if(sig != null)
            sig.set_receiver(null);
        super.onPause();
    }
    public void on_signal(Bundle data)
    {
        dismiss();
        // The listener gets null, not the bundle the signal carried.
        call_on_event_listener(KEY_ON_DISMISS_LISTENER, null); 
    }
}
