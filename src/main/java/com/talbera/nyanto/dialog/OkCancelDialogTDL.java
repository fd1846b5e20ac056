package com.talbera.nyanto.dialog;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import com.talbera.fkandroid.dialog.FkOkCancelDialog;
import com.talbera.fkandroid.dialog.FkOkCancelDialogBuilder;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.nyanto.R;
import com.talbera.nyanto.UtilTDL;

/**
 * OkDialogTDL's sibling with a Cancel button: a message, OK and Cancel in the skin's drawables.
 */
public class OkCancelDialogTDL extends FkOkCancelDialog<FkRootForm> {

    public static FkOkCancelDialogBuilder<FkRootForm> builder(FkRootForm caller) {
        return new FkOkCancelDialogBuilder<FkRootForm>().bind_caller(caller, new OkCancelDialogTDL());
    }

    // <@Override>
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialog);
    }

    @Override protected int get_dialog_layout_id() { return R.layout.dlg_ok_cancel; }
    @Override protected int get_ok_button_id() { return R.id.ok_button; }
    @Override protected int get_cancel_button_id() { return R.id.cancel_button; }
    @Override protected int get_message_label_id() { return R.id.dlg_message; }

    @Override
    protected void on_create_view(View view, Bundle savedInstanceState) {
        super.on_create_view(view, savedInstanceState);
        TypedArray ta = view.getContext().obtainStyledAttributes(R.styleable.AppSkin);
        UtilTDL.set_ok_button_drawable(ta, view.findViewById(R.id.ok_button));
        UtilTDL.set_cancel_button_drawable(ta, view.findViewById(R.id.cancel_button));
        ta.recycle();
    }
    // </@Override>
}
