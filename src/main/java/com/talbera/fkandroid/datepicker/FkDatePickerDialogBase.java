/*
 * Holds a dialog's date and time as five int entries in a Bundle. Static helpers write and read
 * those keys, and the Builder uses them to fill the dialog's arguments. on_create_view loads the
 * fields from saved state if there is any, otherwise from the arguments. onSaveInstanceState
 * writes the fields back, and get_ok_data returns them as the OK result. The month is 0-based, as
 * in Calendar.MONTH.
 */
package com.talbera.fkandroid.datepicker;

import android.os.Bundle;
import android.view.View;

import com.talbera.fkandroid.dialog.FkOkCancelDialog;
import com.talbera.fkandroid.dialog.FkOkCancelDialogBuilder;
import com.talbera.fkandroid.fragment.FkRootForm;

import java.util.Calendar;

public abstract class FkDatePickerDialogBase<T extends FkRootForm> 
		extends FkOkCancelDialog<T> {
	private static final String KEY_YEAR     = "year";
	private static final String KEY_MONTH    = "month";
	private static final String KEY_DAY      = "day";
	private static final String KEY_HOUR     = "hour";
	private static final String KEY_MINUTE   = "minute";

	/**
	 * month follows Calendar.MONTH (0 to 11) and hour follows HOUR_OF_DAY (0 to 23), matching
	 * get_calendar and the Builder.
	 */
	public static void put_args(
	        Bundle args, int year, int month, int day, int hour, int minute) {
		args.putInt(KEY_YEAR, year);
		args.putInt(KEY_MONTH, month);
		args.putInt(KEY_DAY, day);
		args.putInt(KEY_HOUR, hour);
		args.putInt(KEY_MINUTE, minute);
	}
	
	/**
	 * Only the five date and time entries are copied. Other entries in src are ignored, and the
	 * same keys already in dst are overwritten.
	 */
	public static void copy_data(Bundle src, Bundle dst) {
		put_args(dst, get_year(src), get_month(src), get_day(src), get_hour(src), get_minute(src));
	}

	/**
	 * Bundle.getInt returns 0 for a missing key, so an absent entry reads as 0.
	 */
	public static int get_year(Bundle args) {
		return args.getInt(KEY_YEAR);
	}
	
	public static int get_month(Bundle args) {
		return args.getInt(KEY_MONTH);
	}
	
	public static int get_day(Bundle args) {
		return args.getInt(KEY_DAY);
	}
	
	public static int get_hour(Bundle args) {
		return args.getInt(KEY_HOUR);
	}
	
	public static int get_minute(Bundle args) {
		return args.getInt(KEY_MINUTE);
	}
	
	/**
	 * Starts from the current time and overwrites each field, with seconds and milliseconds
	 * zeroed. Calendar is lenient by default, so an out-of-range value rolls over: day 32 of
	 * January becomes February 1.
	 */
	public static Calendar get_calendar(Bundle args) {
		Calendar cl = Calendar.getInstance();
		
		cl.set(Calendar.YEAR, FkDatePickerDialogBase.get_year(args));
		cl.set(Calendar.MONTH, FkDatePickerDialogBase.get_month(args));
		cl.set(Calendar.DAY_OF_MONTH, FkDatePickerDialogBase.get_day(args));
		cl.set(Calendar.HOUR_OF_DAY, FkDatePickerDialogBase.get_hour(args));
		cl.set(Calendar.MINUTE, FkDatePickerDialogBase.get_minute(args));
		cl.set(Calendar.SECOND, 0);
		cl.set(Calendar.MILLISECOND, 0);
		
		return cl;
	}
	
	public static long get_time_in_millis(Bundle args) {
		return get_calendar(args).getTimeInMillis();
	}
	
	/**
	 * Working copy of the selection, refreshed by subclasses whenever a spinner snaps.
	 */
	protected int m_year;
	protected int m_month;
	protected int m_day;
	protected int m_hour;
	protected int m_minute;
	
	@Override
	protected void on_create_view(View dialog_view, Bundle savedInstanceState) {
		super.on_create_view(dialog_view, savedInstanceState);
		
		// Saved state takes priority, so after recreation the user's last pick survives instead of
		// the initial arguments.
		Bundle args = ((savedInstanceState==null) ? getArguments() : savedInstanceState);
		
		m_year = get_year(args);
		m_month = get_month(args);
		m_day = get_day(args);
		m_hour = get_hour(args);
		m_minute = get_minute(args);
	}
	
	private void put_date_to_bundle(Bundle args) {
		put_args(args, m_year, m_month, m_day, m_hour, m_minute);
	}
	
	@Override
    public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		put_date_to_bundle(saveState);
	}
	
	@Override
	protected Bundle get_ok_data() {
		// A fresh Bundle, so the OK result holds its own five entries rather than sharing a bundle
		// with the dialog's arguments.
		Bundle args = new Bundle();
		
		put_date_to_bundle(args);
		
		return args;
	}
	
	public static class Builder<T extends FkRootForm> extends FkOkCancelDialogBuilder<T> {    
        public Builder<T> date_and_time(int year, int month, int day, int hour, int minute) {
        	FkDatePickerDialogBase.put_args(get_args(), year, month, day, hour, minute);
        	return this;
        }
        
        /**
         * Reads the same keys that put_args writes, so a bundle from get_ok_data can be passed
         * straight back in.
         */
        public Builder<T> date_and_time(Bundle args) {
            return date_and_time(
                    args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY), 
                    args.getInt(KEY_HOUR), args.getInt(KEY_MINUTE));
        }
        
        public Builder<T> date_and_time(Calendar cl) {
            return date_and_time(
                    cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH), 
                    cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE));
        }
        
        /**
         * The instant is split into fields using the default time zone.
         */
        public Builder<T> date_and_time(long time_in_millis) {
        	Calendar cl = Calendar.getInstance();
        	cl.setTimeInMillis(time_in_millis);
        	return date_and_time(cl);
        }
    }
}
