/*
 * Option-list dialog whose rows are image items instead of text-and-check rows; the builder is
 * handed an image array resource id along with the caller.
 */
package com.talbera.nyanto.dialog;

import android.content.Context;

import com.talbera.fkandroid.dialog.FkListDialog;
import com.talbera.fkandroid.dialogtpl.FkDialogOptionListItem;
import com.talbera.fkandroid.fragment.FkRootForm;

public class ImageOptionListDialog<T> extends OptionListDialog<T>
{
    public static <T extends FkRootForm>
    FkListDialog.Builder<T> builder(T caller, int imageArrayResourceId)
    {
        return builder(caller, new ImageOptionListDialog<T>(), imageArrayResourceId);
    }

    // <@Override>
    @Override
    protected FkDialogOptionListItem create_item_view(Context context)
    {
        return new ImageOptionListItem(context);
    }
    // </@Override>
}
