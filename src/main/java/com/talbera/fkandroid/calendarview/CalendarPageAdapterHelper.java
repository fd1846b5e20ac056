/*
 * Maps a flat page position to a year and a zero-based month over the inclusive range minYear to
 * maxYear, twelve pages per year, and asks the page generator to build the view for a position.
 */
package com.talbera.fkandroid.calendarview;

import android.content.Context;
import android.view.View;

public class CalendarPageAdapterHelper
{
    private CalendarPageGenerator m_pageGenerator = null;

    private final int m_minYear;
    private final int m_maxYear;
    
    public CalendarPageAdapterHelper(CalendarPageGenerator pageGenerator, int minYear, int maxYear)
    {
        m_pageGenerator = pageGenerator;
        m_minYear = minYear;
        m_maxYear = maxYear;
    }
    
    public int get_count()
    {
        return (m_maxYear - m_minYear + 1) * 12;
    }
    
    public int position_to_year(int position)
    {
        return m_minYear + (position / 12);
    }
    
    public int position_to_month(int position)
    {
        return position % 12;
    }
    
    public int date_to_position(int year, int month)
    {
        // This is the inverse of the two position_to methods: with minYear 2000, year 2001 and
        // month 3 give 15, which maps back to 2001 and 3.
        return (year - m_minYear) * 12 + month;
    }
    
    public View generate_page(Context context, int position)
    {
        return m_pageGenerator.generate_calendar_page(context, position_to_year(position), position_to_month(position));
    }
    
}
