/*
 * A horizontal row of seven day-of-week labels inflated from a layout. Each label is centred and
 * filled with the short name at the same index in a string array. on_init_view fills them in index
 * order from 0 to 6, so the array must hold at least seven entries.
 */
package com.talbera.nyanto.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.talbera.fkandroid.view.FkViewContainerLinearLayout;
import com.talbera.nyanto.R;

public class CalendarDayOfWeekHeader extends FkViewContainerLinearLayout
{
    public CalendarDayOfWeekHeader(Context context)
    {
        this(context, null);
    }
    
    public CalendarDayOfWeekHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        setOrientation(HORIZONTAL);
        inflate(R.layout.calendar_day_of_week_header, attrs);
    }
    
    @Override
    protected void on_init_view(AttributeSet attrs)
    {
        init_label(R.id.calendar_day_of_week_label_0, 0);
        init_label(R.id.calendar_day_of_week_label_1, 1);
        init_label(R.id.calendar_day_of_week_label_2, 2);
        init_label(R.id.calendar_day_of_week_label_3, 3);
        init_label(R.id.calendar_day_of_week_label_4, 4);
        init_label(R.id.calendar_day_of_week_label_5, 5);
        init_label(R.id.calendar_day_of_week_label_6, 6);
    }

    private void init_label(int resid, int day_index)
    {
        // Label n shows entry n of the array, so which weekday comes first is set by the array's
        // order, not here. The array is fetched again for each label.
        set_view_text(resid, getResources().getStringArray(R.array.calendar_day_of_week_string_short)[day_index])
        .setGravity(Gravity.CENTER);
    }
}
