/*
 * Text option row with a check mark and label; it reports 0 for the image view id and gives its
 * check frame a background built from the current skin.
 */
package com.talbera.nyanto.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talbera.fkandroid.dialogtpl.FkDialogOptionListItem;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.nyanto.R;
import com.talbera.nyanto.skin.SkinResources;

public class OptionListItem extends FkDialogOptionListItem
{
    public OptionListItem(Context context)
    {
        this(context, null);
    }

    public OptionListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        View frame = find_view_by_id(R.id.option_list_item_checkframe);
        // The frame's background is created from SkinResources, so it follows whatever skin was
        // active when the row was built.
        FkViewUtil.set_background_drawable(frame, SkinResources.create_check_frame_background());
    }

    // <@Override>
    @Override
    protected int get_layout_id() { return R.layout.option_list_item; }

    @Override
    protected int get_check_mark_view_id() { return R.id.option_list_item_checkmark; }

    @Override
    protected int get_label_view_id() { return R.id.option_list_item_label; }

    @Override
    protected int get_list_item_image_view_id() { return 0; }
    // </@Override>
}
