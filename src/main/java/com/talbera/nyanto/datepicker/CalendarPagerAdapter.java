package com.talbera.nyanto.datepicker;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.talbera.fkandroid.calendarview.CalendarPageAdapterHelper;
import com.talbera.fkandroid.calendarview.CalendarPageGenerator;

/**
 * One page a month from minYear through maxYear; CalendarPageAdapterHelper maps the positions.
 */
public class CalendarPagerAdapter extends PagerAdapter
{
    private final CalendarPageAdapterHelper m_helper;

    public CalendarPagerAdapter(CalendarPageGenerator pageGenerator, int minYear, int maxYear)
    {
        m_helper = new CalendarPageAdapterHelper(pageGenerator, minYear, maxYear);
    }

    public int date_to_position(int year, int month)
    {
        return m_helper.date_to_position(year, month);
    }

    // <@Override>
    @Override
    public int getCount() { return m_helper.get_count(); }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View page = m_helper.generate_page(container.getContext(), position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) { return view == object; }
    // </@Override>
}
