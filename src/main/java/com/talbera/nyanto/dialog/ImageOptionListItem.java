/*
 * List row for the image dialog, using a layout with an image view and reporting 0 in place of a
 * label view id.
 */
package com.talbera.nyanto.dialog;

import android.content.Context;
import android.util.AttributeSet;

import com.talbera.nyanto.R;

class ImageOptionListItem extends OptionListItem
{
    public ImageOptionListItem(Context context)
    {
        super(context);
    }

    public ImageOptionListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // <@Override>
    @Override
    protected int get_layout_id() { return R.layout.option_list_item_with_image; }

    @Override
    protected int get_label_view_id() { return 0; }

    @Override
    protected int get_list_item_image_view_id() { return R.id.option_list_item_image; }
    // </@Override>
}
