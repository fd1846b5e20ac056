/*
 * A date-and-time picker dialog whose date part is a paged month calendar and whose time part is a
 * pair of hour and minute spinners. The builder binds a new dialog to the caller form.
 * on_create_view styles the OK and cancel buttons from the AppSkin theme attributes. It then gives
 * the pager an adapter covering 2000 to 2099, passes the dialog itself in as the page generator,
 * and opens on the month held in m_year and m_month. Pages report day taps to on_click_day, which
 * stores the date in the inherited fields and pushes it to every page the pager currently holds.
 */
package com.talbera.nyanto.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talbera.fkandroid.calendarview.CalendarPageGenerator;
import com.talbera.fkandroid.datepicker.FkDatePickerDialogBase;
import com.talbera.fkandroid.datepicker.FkDatePickerDialogTimeSpinner;
import com.talbera.fkandroid.datepicker.FkDatePickerSpinnerListItem;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkandroid.view.list.ListAdapterItemViewGenerator;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.R;
import com.talbera.nyanto.UtilTDL;
import com.talbera.nyanto.skin.SkinResources;

public class CalendarDatePickerDialog<T extends FkRootForm> 
        extends FkDatePickerDialogTimeSpinner<T>
        implements CalendarDayClickListener, 
                   CalendarPageGenerator
{
    public static <T extends FkRootForm> 
    FkDatePickerDialogBase.Builder<T> builder(T caller)
    {
        return new FkDatePickerDialogBase.Builder<T>().
             bind_caller(caller, new CalendarDatePickerDialog<T>());
    }
    
    @Override
    protected void on_create_view(View dialog, Bundle savedInstanceState)
    {
        super.on_create_view(dialog, savedInstanceState);
        
        View ok_button = dialog.findViewById(get_ok_button_id());
        View cancel_button = dialog.findViewById(get_cancel_button_id());
        
        TypedArray attr = get_activity().obtainStyledAttributes(R.styleable.AppSkin);
        UtilTDL.set_cancel_button_drawable(attr, cancel_button);
        UtilTDL.set_ok_button_drawable(attr, ok_button);
        // A TypedArray must be recycled once both drawables have been read from it.
        attr.recycle();
        
        m_calendarPager = (ViewPager) dialog.findViewById(R.id.calendar_pager);
        FkViewUtil.set_background_drawable(m_calendarPager, SkinResources.create_rounded_corner_frame(0));
        
        // These years bound the pages the adapter is asked to produce.
        final int start_year = 2000, end_year = 2099;
        CalendarPagerAdapter adapter = new CalendarPagerAdapter(this, start_year, end_year);
        m_calendarPager.setAdapter(adapter);
        // Passing false skips the scroll animation, so the dialog opens directly on the starting
        // month.
        m_calendarPager.setCurrentItem(adapter.date_to_position(m_year, m_month), false);
    }
    
    @Override
    protected void create_time_spinners(View dialog, int hour, int minute)
    {
        // The hour and minute lists share one generator whose rows are DatePickerSpinnerListItem
        // views.
        ListAdapterItemViewGenerator generator = 
                new SpinnerItemViewGenerator0Pad(
                        new ListItemGenerator() {
                            @Override
                            public FkDatePickerSpinnerListItem create_item_view(Context context)
                            {
                                return new DatePickerSpinnerListItem(context);
                            }
                        });
        
        // The int cast drops any fractional pixels of the dimension values.
        int spin_list_height = (int) getResources().getDimension(R.dimen.datepicker_spin_list_height);
        int spin_item_height = (int) getResources().getDimension(R.dimen.datepicker_spin_item_height);

        // Hours run from 0 to 23 and minutes from 0 to 59, each starting at the value passed in.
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
        return R.layout.calendar_datepicker_dialog;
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

    private ViewPager m_calendarPager;
    
    @Override
    public void on_click_day(int year, int month, int day)
    {
        // The month is zero-based here, which is why the log adds 1. A tap on the third month
        // arrives as month 2.
        m_year = year;
        m_month = month;
        m_day = day;
        
        FkLog.verbose("click-day %d/%d/%d", m_year, m_month + 1, m_day);
        
        set_current_day(m_year, m_month, m_day);
    }
    
    /**
     * Pages the pager builds later get the selected date in generate_calendar_page, so both paths
     * together keep every page consistent.
     */
    private void set_current_day(int year, int month, int day)
    {
        // Update the current date on every page view held by the pager.
        for (int i = 0, n = m_calendarPager.getChildCount(); i < n; ++i)
        {
            // Every child of the pager must be a CalendarPage; any other child would make this
            // cast throw.
            CalendarPage view = (CalendarPage) m_calendarPager.getChildAt(i);
            view.set_current_date(year, month, day);
        }
    }
    
    @Override
    public View generate_calendar_page(Context context, int year, int month)
    {
        CalendarPage view = new CalendarPage(context);
        view.set_date(year, month);
        view.set_day_click_listener(this);
        // A page created when it scrolls into view shows the day already selected.
        view.set_current_date(m_year, m_month, m_day);
        return view;
    }
}
