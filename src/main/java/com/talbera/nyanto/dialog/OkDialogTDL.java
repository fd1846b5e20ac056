/*
 * Single-button message dialog built on FkOkCancelDialogBase: the static builder binds a caller to
 * a new instance, and onCreateView fills the message text and sends OK clicks to on_ok.
 */
package com.talbera.nyanto.dialog;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbera.fkandroid.dialog.FkOkCancelDialogBase;
import com.talbera.fkandroid.dialog.FkOkCancelDialogBuilder;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.nyanto.R;
import com.talbera.nyanto.UtilTDL;

public class OkDialogTDL<T extends FkRootForm> extends FkOkCancelDialogBase<T> {

    public static <T extends FkRootForm>
    FkOkCancelDialogBuilder<T> builder(T caller) {
        return (FkOkCancelDialogBuilder<T>)
                (new FkOkCancelDialogBuilder<T>()).bind_caller(caller, new OkDialogTDL<T>());
    }

    // <@Override>
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the app's dialog style.
        setStyle(STYLE_NO_TITLE, R.style.AppDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_ok, container);

        TextView message = (TextView) view.findViewById(R.id.dlg_message);
        message.setText(get_dialog_message());

        View ok = view.findViewById(R.id.ok_button);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_ok();
            }
        });

        // The OK button's drawable comes from the AppSkin styled attributes; the typed array is
        // recycled once the drawable is set.
        TypedArray ta = view.getContext().obtainStyledAttributes(R.styleable.AppSkin);
        UtilTDL.set_ok_button_drawable(ta, ok);
        ta.recycle();

        return view;
    }
    // </@Override>
}
