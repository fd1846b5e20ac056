/*
 * A spinner column drawn with the app skin. The frame is a rounded-corner frame from
 * SkinResources, and the overlay is a vertical gradient over the scrolling items. The list ids,
 * geometry, range, starting value and row generator all go unchanged to the base spinner.
 */
package com.talbera.nyanto.datepicker;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.talbera.fkandroid.datepicker.FkDatePickerSpinner;
import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkandroid.view.list.ListAdapterItemViewGenerator;
import com.talbera.nyanto.skin.SkinResources;

public class DatePickerSpinner extends FkDatePickerSpinner
{
    public DatePickerSpinner(View dialog, 
                             int list_resid, 
                             int frame_resid, 
                             int overlay_resid, 
                             int total_list_height, 
                             int list_item_height, 
                             int minimum, 
                             int maximum, 
                             int current, 
                             ListAdapterItemViewGenerator generator) 
    {
        super(dialog, list_resid, frame_resid, overlay_resid, total_list_height,
                list_item_height, minimum, maximum, current, generator);
    }
    
    @Override
    protected Drawable create_frame_drawable()
    {
        // Rounded-corner frame for the list-view of pickers.
        return SkinResources.create_rounded_corner_frame(0);
    }

    @Override
    protected Drawable create_overlay_drawable()
    {
        // Create overlay for the (Y-scrolling)list-view-items.
        int base_color = SkinResources.COLOR_BG_A;
        // Masking with 0xffffff keeps the RGB bits and zeroes the alpha, turning 0xAARRGGBB into
        // 0x00RRGGBB. The gradient therefore runs base colour, fully transparent, base colour from
        // top to bottom, so items fade toward the edges while the middle row stays clear.
        int middle_color = base_color & 0xffffff; // clear alpha.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        int[] colors = new int[]{ base_color, middle_color, base_color };
        GradientDrawable d = new GradientDrawable(orientation, colors);
        // The 5 dp radius is converted to pixels so the corners scale with screen density.
        d.setCornerRadius(FkDisplayUtil.dip_to_pixel(5.0f));
        return d;
    }
}
