/*
 * A spinner row view inflated from a layout; it reports which view inside it serves as the label.
 */
package com.talbera.nyanto.datepicker;

import android.content.Context;
import android.util.AttributeSet;

import com.talbera.fkandroid.datepicker.FkDatePickerSpinnerListItem;
import com.talbera.nyanto.R;

public class DatePickerSpinnerListItem extends FkDatePickerSpinnerListItem
{
    public DatePickerSpinnerListItem(Context context)
    {
        this(context, null);
    }
    
    public DatePickerSpinnerListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        inflate(R.layout.datepicker_item, attrs);
    }
    
    @Override
    protected int get_label_view_id()
    {
        return R.id.dialog_listitem_label;
    }
}
