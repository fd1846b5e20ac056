/*
 * Hosts either the new-task or the edit-task fragment, chosen by an int type extra on the intent.
 * Callers fill the intent through the static set_intent helpers or through Starter. The edit
 * helper either takes every value directly or loads them by task id from the task tables.
 * create_fragment reads the type back, both for the startup intent and for each later intent given
 * to onNewIntent. onNewIntent swaps the current fragment for the new one and records the change on
 * the back stack.
 */
package com.talbera.nyanto.taskedit;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talbera.fkandroid.db.FkSqlUtil;
import com.talbera.fkandroid.fragment.ActivityStarter;
import com.talbera.fkandroid.fragment.FkFragment;
import com.talbera.fkandroid.loader.FkCursorLoaderBuilder;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.FragmentContainerActivityTDL;
import com.talbera.nyanto.table.TaskAlarmTable;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

public class TaskActivity extends FragmentContainerActivityTDL {
	
	/**
	 * Values of the type extra. create_fragment maps each one to its fragment, and any other value
	 * to null.
	 */
	private static final int FRAGMENT_TYPE_ID_CREATE_NEW_TASK = 0;
	private static final int FRAGMENT_TYPE_ID_EDIT_TASK = 1;
	
	private static final String KEY_FRAGMENT_TYPE_ID = "fragmenttype";
	private static final String KEY_TASK_DATA = "taskdata";
	
	
	
	public static Starter starter() {
		return new Starter();
	}
	
	public static void set_intent_for_create_new_task(Intent intent) {
		intent.putExtra(KEY_FRAGMENT_TYPE_ID, FRAGMENT_TYPE_ID_CREATE_NEW_TASK);
	}
	
	public static void set_intent_for_edit_task(
		Intent intent,
		long id, boolean isFinished, String taskBody, int color_tag, long taskTime, int alarmSetting, int alarmState
	) {
		intent.putExtra(KEY_FRAGMENT_TYPE_ID, FRAGMENT_TYPE_ID_EDIT_TASK);
		final Bundle bundle = EditTaskFragmentTDL.create_args(
			id, isFinished, taskBody, color_tag, taskTime, alarmSetting, alarmState
		);
		intent.putExtra(KEY_TASK_DATA, bundle);
	}
	
	/**
	 * Queries the main table for the task and pulls the body, time, alarm setting and alarm state
	 * from the related tables into the same row. It fills the intent only when that row exists.
	 * For an unknown id it returns false and leaves the intent unchanged.
	 */
	public static boolean set_intent_for_edit_task(Intent intent, Context context, long taskID) {
		// 本文とアラームの列を関連テーブルから取得
		final Cursor cursor =
			new FkCursorLoaderBuilder(context, TaskMainTableTDL.URI)
				.projection(TaskMainTableTDL.STATE, TaskMainTableTDL.COLORTAG)
				.select_col_of_row(TaskBodyTableTDL.TABLE_NAME, taskID, TaskBodyTableTDL.TEXT_DATA)
				.select_col_of_row(TaskAlarmTable.TABLE_NAME, taskID, TaskAlarmTable.TASK_TIME)
				.select_col_of_row(TaskAlarmTable.TABLE_NAME, taskID, TaskAlarmTable.ALARM_SETTING)
				.select_col_of_row(TaskAlarmTable.TABLE_NAME, taskID, TaskAlarmTable.ALARM_STATE)
				.where(FkSqlUtil.Pred.equal(TaskMainTableTDL.ID, taskID))
				.query();
		// False when no main-table row matches taskID.
		final boolean result = cursor.moveToFirst();
		FkLog.verbose("EXISTS ? = %s", String.valueOf(result));
		if (result) {
			{
				final int tag = TaskMainTableTDL.get_color_tag(cursor);
				FkLog.verbose("id = %d, TAG = %d", taskID, tag);
			}
			set_intent_for_edit_task(
				intent,
				taskID,
				TaskMainTableTDL.is_finished(cursor),
				TaskBodyTableTDL.get_text(cursor),
				TaskMainTableTDL.get_color_tag(cursor),
				TaskAlarmTable.Reader.get_time(cursor),
				TaskAlarmTable.Reader.get_alarm_setting(cursor),
				TaskAlarmTable.Reader.get_alarm_state(cursor)
			);
		}
		// Closed on both paths, after the values have been copied into the intent's bundle.
		cursor.close();
		return result;
	}
	
	
	

	@Override
	protected FkFragment create_startup_fragment(Bundle savedInstanceState) {
		return create_fragment(this.getIntent());
	}
	
	private FkFragment create_fragment(Intent intent) {
		FkFragment fr = null;
		
		FkLog.verbose("FRAGMENT-ID = %d", intent.getIntExtra(KEY_FRAGMENT_TYPE_ID, -1));

		// With -1 as the default, an intent without the extra matches no case, and null is
		// returned.
		switch(intent.getIntExtra(KEY_FRAGMENT_TYPE_ID, -1)) {
		case FRAGMENT_TYPE_ID_CREATE_NEW_TASK:
			fr = new CreateNewTaskFragmentTDL();
			// Gives the new-task fragment a non-null, empty argument bundle. The edit path always
			// sets its arguments through create.
			fr.setArguments(new Bundle());
			break;
		case FRAGMENT_TYPE_ID_EDIT_TASK:
			// The bundle written by set_intent_for_edit_task is handed to create, which nests it
			// under the fragment's own key.
			fr = EditTaskFragmentTDL.create(intent.getBundleExtra(KEY_TASK_DATA));
			break;
		default:
			break;
		}
		
		return fr;
	}
	
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        FkLog.verbose("TASK-CREATE NEW INTENT");
		FkLog.verbose("test-arg = %d", intent.getIntExtra("HOGEHOGE-HO", -1));
        // A fragment built from the new intent replaces the current one. Adding the change to the
        // back stack lets Back return to the previous fragment.
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.replace(this.get_fragment_frame_id(), create_fragment(intent));
        ft.addToBackStack(null);
        ft.commit();

    }
	




    /**
     * Builds the intent for this activity. Each start method writes the type and data extras into
     * it before calling invoke.
     */
    public static class Starter extends ActivityStarter<Starter> {

		@Override
		protected Class<?> get_activity_class() {
			return TaskActivity.class;
		}
		
		
		public void start_create_new_task() {
			TaskActivity.set_intent_for_create_new_task(this.get_intent());
			this.invoke();
		}
		
		public void start_edit_task(
			long id, boolean isFinished, String taskBody, int color_tag, long taskTime, int alarmSetting, int alarmState
		) {
			TaskActivity.set_intent_for_edit_task(this.get_intent(), id, isFinished, taskBody, color_tag, taskTime, alarmSetting, alarmState);
			this.invoke();
		}
    }
}
