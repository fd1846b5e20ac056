/*
 * Callback a calendar page uses to report a tapped day; CalendarDatePickerDialog treats the month
 * as zero-based.
 */
package com.talbera.nyanto.datepicker;

public interface CalendarDayClickListener
{
    void on_click_day(int year, int month, int day);
}
