/*
 * Describes the alarm table, whose rows share _id with their owning task row, and reads and writes
 * it. Creator defines the time, setting and state columns. Reader takes them from a cursor and
 * works out whether an alarm still needs setting and at what time. Editor writes them through the
 * content resolver, choosing the row by the owner id.
 */
package com.talbera.nyanto.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talbera.fkandroid.db.FkDataProviderContract;
import com.talbera.fkandroid.db.FkSqlUtil;

import java.util.Calendar;

public class TaskAlarmTable extends FkDataProviderContract
{
	public static final String TABLE_NAME		= "taskAlarm";
	public static final String OWNER			= "_id";
	
	public static final String TASK_TIME		= "task_time";

	public static final String ALARM_SETTING	= "alarm_setting";
	public static final int    ALARM_SETTING_NONE = 0;
	private static final int   ALARM_SETTING_RIGHT_ON_TIME     = 1;
	private static final int   ALARM_SETTING_10_MINUTES_BEFORE = 2;
	
	public static final String ALARM_STATE		= "alarm_state";
	public static final int    ALARM_STATE_READY = 0;
	public static final int    ALARM_STATE_DONE  = 1;
	
	/**
	 * Marks a task with no time; the readers treat any negative time as unset.
	 */
	public static final int INVALID_TIME = -1;
	
	public static final Uri URI = content_uri(TABLE_NAME);
	
	
	static class Creator extends FkDataProviderContract.TableDef
	{
		// create this table
		static void create( SQLiteDatabase db, String ownerName )
		{
			create_bijective_table(
					db, TABLE_NAME, ownerName,
					field( TASK_TIME,     "INTEGER", defvalue(INVALID_TIME), "NOT NULL" ),
					field( ALARM_SETTING, "INTEGER", defvalue(ALARM_SETTING_NONE), "NOT NULL" ),
					field( ALARM_STATE,   "INTEGER", defvalue(ALARM_STATE_READY) )
			);
		}
	}
	
	public static class Reader extends FkDataProviderContract.CursorCol
	{
		public static long get_time( Cursor cursor )
		{
			return get_long( cursor, TASK_TIME );
		}
		public static boolean has_valid_time( Cursor cursor )
		{
			// A time of zero counts as valid.
			return get_time(cursor) >= 0 ? true : false;
		}
		public static int get_alarm_setting( Cursor cursor )
		{
			return get_int( cursor, ALARM_SETTING );
		}
		public static int get_alarm_state( Cursor cursor )
		{
			return get_int( cursor, ALARM_STATE );
		}
		public static boolean needs_alarm_set( Cursor cursor )
		{
			return needs_alarm_set( get_time(cursor), get_alarm_setting(cursor), get_alarm_state(cursor) );
		}
		private static boolean needs_alarm_set(long task_time, int alarm_setting, int alarm_state)
		{
			// For example, time 5000 with setting 1 and state 0 gives true; the same with state 1,
			// or with setting 0, gives false.
			return
				task_time >= 0 &&
				alarm_setting != ALARM_SETTING_NONE &&
				alarm_state != ALARM_STATE_DONE;
		}
		
		public static long get_alarm_time( Cursor cursor )
		{
			return get_alarm_time( get_time(cursor), get_alarm_setting(cursor) );
		}
		
		public static long get_alarm_time(long task_time, int settings)
		{
			long result = -1;
			// Without a setting, or with a negative time, the result stays -1.
			if(	settings != ALARM_SETTING_NONE && task_time >= 0 )
			{
				Calendar cl = Calendar.getInstance();
				cl.setTimeInMillis( task_time );
				// Only the ten-minute setting moves the time, e.g. 3,600,000 ms becomes 3,000,000
				// ms; setting 1 and any other non-zero value keep the task time.
				switch(settings)
				{
				case ALARM_SETTING_10_MINUTES_BEFORE: cl.add( Calendar.MINUTE, -10 ); break;
				}
				result = cl.getTimeInMillis();
			}
			return result;
		}
	}
	
	public static class Editor
	{
		public static  void set(
				ContentResolver	resolver,
				long owner_id,
				long task_time,
				int alarm_setting,
				int alarm_state
		)
		{
			ContentValues values = new ContentValues();
			values.put( TASK_TIME,     task_time );
			values.put( ALARM_SETTING, alarm_setting );
			values.put( ALARM_STATE,   alarm_state );
			// All three columns are overwritten together.
			FkSqlUtil.Resolver.update( resolver, URI, owner_id, values );
		}

		/**
		 * Only the state changes; table_id is the shared _id of the task row.
		 */
		public static void set_alarm_state_done(ContentResolver resolver, long table_id) {
			ContentValues values = new ContentValues();
			values.put( ALARM_STATE,  ALARM_STATE_DONE );
			FkSqlUtil.Resolver.update( resolver, URI, table_id, values );
		}
	}
}
