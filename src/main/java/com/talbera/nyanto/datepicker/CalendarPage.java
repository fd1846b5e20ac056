/*
 * One month page of the calendar pager: a header label above a calendar view, inflated from a
 * layout. set_date writes the header text and passes the year and month to the calendar view.
 * set_current_date and set_day_click_listener forward to that same view. An integer resource sets
 * the header order: formats 1 and 2 put the month first, and any other value puts the year first.
 */
package com.talbera.nyanto.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talbera.fkandroid.view.FkViewContainerLinearLayout;
import com.talbera.nyanto.R;

public class CalendarPage extends FkViewContainerLinearLayout
{
    public CalendarPage(Context context)
    {
        this(context, null);
    }
    
    public CalendarPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        setOrientation(VERTICAL);
        inflate(R.layout.calendar_page, attrs);
    }
    
    @Override
    protected void on_init_view(AttributeSet attrs)
    {
        m_header = (TextView) find_view_by_id(R.id.calendar_header);
        // The setters below dereference these two fields, so they may only be called after this
        // lookup has run.
        m_calendarView = (FkCalendarView) find_view_by_id(R.id.calendar_view);
    }
    
    private static final int DATE_FORMAT_US = 1;
    private static final int DATE_FORMAT_EUROPE = 2;
    
    private int get_date_format()
    {
        return getResources().getInteger(R.integer.date_format);        
    }    
    
    private String get_header_string(int year, int month)
    {
        // The month indexes the long month-name array directly, so it must be zero-based, with 0
        // selecting the first name.
        String month_string = getResources().getStringArray(R.array.calendar_month_string_long)[month];
        String year_string = String.valueOf(year);
        String header;
        
        // With month name M and year Y, formats 1 and 2 give "M Y", and every other value gives "Y
        // / M".
        switch (get_date_format())
        {
        case DATE_FORMAT_US:
        case DATE_FORMAT_EUROPE:
            // "Month Year"
            header = new StringBuilder(month_string).append(" ").append(year_string).toString();
            break;
        default:
            // "Year / Month"
            header = new StringBuilder(year_string).append(" / ").append(month_string).toString();
            break;        
        }
            
        return header;
    }
    
    private TextView m_header;
    private FkCalendarView m_calendarView;
    
    void set_date(int year, int month)
    {
        m_header.setText(get_header_string(year, month));
        m_calendarView.set_year_and_month(year, month);
    }
    
    public void set_current_date(int year, int month, int day)
    {
        m_calendarView.set_current_date(year, month, day);
    }
    
    public void set_day_click_listener(CalendarDayClickListener listener)
    {
        m_calendarView.set_day_click_listener(listener);

    }
}
