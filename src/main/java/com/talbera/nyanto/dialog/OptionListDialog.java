/*
 * Option-list dialog that supplies the app's layout, view ids, row type and skinned row selector
 * to FkDialogOptionList. ImageOptionListDialog extends it and only replaces the row type.
 */
package com.talbera.nyanto.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talbera.fkandroid.dialog.FkListDialog;
import com.talbera.fkandroid.dialogtpl.FkDialogOptionList;
import com.talbera.fkandroid.dialogtpl.FkDialogOptionListItem;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.nyanto.R;
import com.talbera.nyanto.skin.SkinResources;

public class OptionListDialog<T> extends FkDialogOptionList<T>
{
    public static <T extends FkRootForm>
    FkListDialog.Builder<T> builder(T caller)
    {
        return builder(caller, new OptionListDialog<T>());
    }

    // <@Override>
    @Override
    protected FkDialogOptionListItem create_item_view(Context context) { return new OptionListItem(context); }

    @Override
    protected int get_dialog_list_view_id() { return R.id.dialog_list_view; }

    @Override
    protected int get_dialog_title_label_view_id() { return R.id.dlg_title; }

    @Override
    protected Drawable get_list_item_selector() {
        // A new selector is built from the skin on every call, giving the rows the same look as
        // the current skin's panels.
        return SkinResources.create_panel_background_selector();
    }

    @Override
    protected int get_dialog_layout_id() { return R.layout.dlg_option_list; }
    // </@Override>
}
