/*
 * About dialog on AboutDialogBase that supplies layout and view ids, reads the debug flag from
 * MainActivityTDL, and reskins the OK button after the base class builds the view.
 */
package com.talbera.nyanto.mainactivity;

import android.content.res.TypedArray;
import android.view.View;

import com.talbera.fkandroid.dialog.AboutDialogBase;
import com.talbera.fkandroid.dialog.FkOkCancelDialogBuilder;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.nyanto.R;
import com.talbera.nyanto.UtilTDL;

public class AboutDialog<T extends FkRootForm> extends AboutDialogBase<T>
{
    public static <T extends FkRootForm>
    FkOkCancelDialogBuilder<T> builder(T caller)
    {
        return (FkOkCancelDialogBuilder<T>)
                (new FkOkCancelDialogBuilder<T>())
                        .bind_caller(caller, new AboutDialog<T>());
    }

    // <@Override>
    @Override
    protected int get_layout_id() { return R.layout.dlg_about; }
    @Override
    protected int get_version_text_view_id() { return R.id.dialog_about_version_code; }
    @Override
    protected int get_ok_button_id() { return R.id.ok_button; }
    @Override
    protected boolean is_debug_build() { return MainActivityTDL.FK_DEBUG_BUILD; }
    @Override
    protected String get_debug_build_version_string()
    {
        // Requires the dialog to be attached, since it reads the revision string through
        // getActivity().
        return getActivity().getResources().getString(R.string.build_revision);
    }

    @Override
    protected void on_create_view(View view)
    {
        super.on_create_view(view);

        TypedArray ta = view.getContext().obtainStyledAttributes(R.styleable.AppSkin);

        // Looked up through get_ok_button_id so the id is defined only once; the typed array is
        // recycled right after the drawable is set.
        View ok = view.findViewById(get_ok_button_id());
        UtilTDL.set_ok_button_drawable(ta, ok);

        ta.recycle();
    }
    // </@Override>
}
