/*
 * Adds year, month and day spinners to the hour and minute wheels. On each snap it reads the date
 * back into the fields and limits the day wheel to the length of the chosen month.
 */
package com.talbera.fkandroid.datepicker;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talbera.fkandroid.fragment.FkRootForm;

import java.util.Calendar;

public abstract class FkDatePickerDialog<T extends FkRootForm> 
        extends FkDatePickerDialogTimeSpinner<T> {
	protected FkDatePickerSpinner m_yearSpinner;
	protected FkDatePickerSpinner m_monthSpinner;
	protected FkDatePickerSpinner m_daySpinner;
	
	@Override
	protected void on_create_view(View dialog_view, Bundle savedInstanceState) {
		super.on_create_view(dialog_view, savedInstanceState);
		
		// The month wheel shows 1 to 12, while m_month keeps Calendar's 0-based value, hence +1
		// here and -1 in on_snap.
		create_date_spinners(dialog_view, m_year, m_month+1, m_day);
		
		m_yearSpinner.set_on_snap_listener(this);
		m_monthSpinner.set_on_snap_listener(this);
		m_daySpinner.set_on_snap_listener(this);
	}
	
	protected abstract void create_date_spinners(
			View dialog_view, int year, int month, int day);
	
	@Override
	public void on_snap(ListView list_view, View snapped_view) {
		super.on_snap(list_view, snapped_view);
		m_year = m_yearSpinner.get_value();
		m_month = m_monthSpinner.get_value() - 1;
		m_day = m_daySpinner.get_value();
		
		Calendar cl = Calendar.getInstance();
		// Day 1 keeps a large day from rolling the calendar into the next month. Example: February
		// 2024 gives lastDay 29, so a chosen 31 becomes 29.
		cl.set(m_year, m_month, 1);
		
		int lastDay = cl.getActualMaximum(Calendar.DAY_OF_MONTH);
		// set_range clamps and re-centres only when the range actually changed; otherwise the day
		// read above is returned as is.
		m_day = m_daySpinner.set_range(1, lastDay);
	}
}
