/*
 * A date-and-time picker dialog built entirely from scrolling spinners: year, month and day, plus
 * hour and minute. The builder binds a new dialog to the caller form. on_create_view lets the base
 * dialog set up first, then styles the OK and cancel buttons from the AppSkin theme attributes.
 * The two create_ overrides fill the inherited spinner fields, using this package's skinned
 * spinner and list-item classes and the spin dimensions from resources.
 */
package com.talbera.nyanto.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import com.talbera.fkandroid.datepicker.FkDatePickerDialog;
import com.talbera.fkandroid.datepicker.FkDatePickerDialogBase;
import com.talbera.fkandroid.datepicker.FkDatePickerDialogTimeSpinner;
import com.talbera.fkandroid.datepicker.FkDatePickerSpinnerListItem;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.view.list.ListAdapterItemViewGenerator;
import com.talbera.nyanto.R;
import com.talbera.nyanto.UtilTDL;

public class DatePickerDialog<T extends FkRootForm> extends FkDatePickerDialog<T>
{
    public static <T extends FkRootForm>
    FkDatePickerDialogBase.Builder<T> builder(T caller)
    {
        return new FkDatePickerDialogBase.Builder<T>().
             bind_caller(caller, new DatePickerDialog<T>());
    }
    
    @Override
    protected void on_create_view(View dialog, Bundle savedInstanceState)
    {
        super.on_create_view(dialog, savedInstanceState);
        
        View ok_button = dialog.findViewById(get_ok_button_id());
        View cancel_button = dialog.findViewById(get_cancel_button_id());
        
        // The theme attributes are read once for both buttons and recycled right after, as a
        // TypedArray requires.
        TypedArray attr = get_activity().obtainStyledAttributes(R.styleable.AppSkin);
        UtilTDL.set_cancel_button_drawable(attr, cancel_button);
        UtilTDL.set_ok_button_drawable(attr, ok_button);
        attr.recycle();
    }
    
    /**
     * A row factory shared by the date and time spinners, so every row is a
     * DatePickerSpinnerListItem.
     */
    private static FkDatePickerDialogTimeSpinner.ListItemGenerator spinner_item_generator()
    {
        return new FkDatePickerDialogTimeSpinner.ListItemGenerator() {
            @Override
            public FkDatePickerSpinnerListItem create_item_view(Context context)
            {
                return new DatePickerSpinnerListItem(context);
            }
        };      
    }
    
    @Override
    protected void create_date_spinners(View dialog, int year, int month, int day)
    {
        // The date lists use the plain SpinnerItemViewGenerator, while the time lists below use
        // the 0Pad variant.
        ListAdapterItemViewGenerator generator = 
                new FkDatePickerDialogTimeSpinner.SpinnerItemViewGenerator(
                        spinner_item_generator());
        
        int spin_list_height = (int) getResources().getDimension(R.dimen.datepicker_spin_list_height);
        int spin_item_height = (int) getResources().getDimension(R.dimen.datepicker_spin_item_height);
        
        // Years span 1900 to 2099, each list starting at the value passed in.
        m_yearSpinner = new DatePickerSpinner(
                dialog, 
                R.id.dialog_year_list, R.id.dialog_year_list_frame, R.id.dialog_year_list_overlay,
                spin_list_height, spin_item_height, 
                1900, 2099, year, generator);
        // This list runs from 1 to 12, so the month passed here is expected in one-based form,
        // unlike the zero-based month in the calendar dialog.
        m_monthSpinner = new DatePickerSpinner(
                dialog, 
                R.id.dialog_month_list, R.id.dialog_month_list_frame, R.id.dialog_month_list_overlay,
                spin_list_height, spin_item_height, 
                1, 12, month, generator);
        m_daySpinner = new DatePickerSpinner(
                dialog, 
                R.id.dialog_day_list, R.id.dialog_day_list_frame, R.id.dialog_day_list_overlay,
                spin_list_height, spin_item_height, 
                1, 31, day, generator);
    }    

    @Override
    protected void create_time_spinners(View dialog, int hour, int minute)
    {
        ListAdapterItemViewGenerator generator = 
                new FkDatePickerDialogTimeSpinner.SpinnerItemViewGenerator0Pad(
                        spinner_item_generator());
        
        int spin_list_height = (int) getResources().getDimension(R.dimen.datepicker_spin_list_height);
        int spin_item_height = (int) getResources().getDimension(R.dimen.datepicker_spin_item_height);

        // The hour and minute ranges match those of the calendar dialog: 0 to 23 and 0 to 59.
        m_hourSpinner = new DatePickerSpinner(
                dialog, 
                R.id.dialog_hour_list, R.id.dialog_hour_list_frame, R.id.dialog_hour_list_overlay,
                spin_list_height, spin_item_height, 
                0, 23, hour, generator);
        m_minuteSpinner = new DatePickerSpinner(
                dialog, 
                R.id.dialog_minute_list, R.id.dialog_minute_list_frame, R.id.dialog_minute_list_overlay, 
                spin_list_height, spin_item_height, 
                0, 59, minute, generator);
    }

    @Override
    protected int get_dialog_layout_id()
    {
        return R.layout.datepicker_dialog;
    }

    @Override
    protected int get_ok_button_id()
    {
        return R.id.ok_button;
    }

    @Override
    protected int get_cancel_button_id()
    {
        return R.id.cancel_button;
    }

    @Override
    protected int get_message_label_id()
    {
        return 0; // not-found.
    }
}
