package com.talbera.fkandroid.calendarview;

import android.content.Context;
import android.view.View;

/**
 * Builds one month's page; the helper passes month as 0 to 11.
 */
public interface CalendarPageGenerator
{
    /**
     *  カレンダーページを生成する
     *  
     * @param context
     * @param year 年
     * @param month 月
     * @return 生成したページ. nullを返してはいけない.
     */
    public View generate_calendar_page(Context context, int year, int month);
}
