/*
 * Edits an existing task in the shared property form. create_args packs the task's current values
 * into a bundle, and create nests that bundle under one argument key. onActivityCreated fills the
 * form from the bundle on a first start. on_ok compares the form against these opening values,
 * writes the body and tag only when they changed, and passes the old and new time and alarm to the
 * shared update.
 */
package com.talbera.nyanto.taskedit;

import android.os.Bundle;

import com.talbera.nyanto.appwidget.NyantoAppWidgetProvider;
import com.talbera.nyanto.audio.SoundManager;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

public class EditTaskFragmentTDL extends TaskPropertyFragmentTDL {
	
	/**
	 * Key under which create nests the whole create_args bundle inside the fragment arguments.
	 */
	private static String KEY_BUNDLE_DATA = "taskdata";
	
	private static String KEY_TASK_ID = "taskid";
	private static String KEY_TASK_BODY = "taskbody";
	private static String KEY_COLOR_TAG = "colortag";
	private static String KEY_TASK_TIME = "tasktime";
	private static String KEY_ALARM_SETTING = "taskalarm";
	private static String KEY_ALARM_STATE = "alarmstate";
	private static String KEY_IS_FINISHED = "isfinished";
	
	
	
	private long m_targetItemID;
	
	
	
	
	public static Bundle create_args(
		long id, boolean isFinished, String taskBody, int color_tag, long taskTime, int alarmSetting, int alarmState
	) {
		Bundle bundle = new Bundle();
		bundle.putLong(KEY_TASK_ID, id);
		bundle.putString(KEY_TASK_BODY, taskBody);
		bundle.putInt(KEY_COLOR_TAG, color_tag);
		bundle.putLong(KEY_TASK_TIME, taskTime);
		bundle.putInt(KEY_ALARM_SETTING, alarmSetting);
		bundle.putInt(KEY_ALARM_STATE, alarmState);
		bundle.putBoolean(KEY_IS_FINISHED, isFinished);
		return bundle;
	}
	
	static EditTaskFragmentTDL create(Bundle fragmentData) {
		EditTaskFragmentTDL fr = new EditTaskFragmentTDL();
		Bundle arg = new Bundle();
		arg.putBundle(KEY_BUNDLE_DATA, fragmentData);
		fr.setArguments(arg);
		return fr;
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// OK is enabled at once. on_ok still rejects an empty body.
		m_okButton.setEnabled(true);
		
		final Bundle bundle = this.getArguments().getBundle(KEY_BUNDLE_DATA);

		// Read on every start, including a restore, because on_ok needs the id whatever the saved
		// state.
		m_targetItemID = bundle.getLong(KEY_TASK_ID);
		
		// 初期化
		if (savedInstanceState == null) {
			m_taskBodyText.setText(bundle.getString(KEY_TASK_BODY));
			set_color_tag_id(bundle.getInt(KEY_COLOR_TAG));
			set_task_time(bundle.getLong(KEY_TASK_TIME));
			set_alarm_setting(bundle.getInt(KEY_ALARM_SETTING));
		}
	}
	
	
	
	
	@Override
	protected boolean on_ok() {
		boolean result;
		final String input_string = m_taskBodyText.getText().toString();
		if (input_string.length() == 0) {
			result = false;
		} else {
			final Bundle bundle = this.getArguments().getBundle(KEY_BUNDLE_DATA);

			// テキストの編集
			if (!input_string.equals(bundle.getString(KEY_TASK_BODY))) {
				TaskBodyTableTDL.TableOpe.update_body(get_content_resolver(), m_targetItemID, input_string);
			}
			
			// タグの編集
			int colorTagId = get_color_tag_id();
			if (bundle.getInt(KEY_COLOR_TAG) != colorTagId) {
				TaskMainTableTDL.Editor.set_color_tag(get_content_resolver(), m_targetItemID, colorTagId);
			}
			
			// アラーム設定の変更
			on_update_time_and_alarm(
				m_targetItemID,
				get_task_time(), get_alarm_setting(),
				bundle.getLong(KEY_TASK_TIME),
				bundle.getInt(KEY_ALARM_SETTING),
				bundle.getInt(KEY_ALARM_STATE),
				bundle.getBoolean(KEY_IS_FINISHED),
				input_string,
				bundle.getString(KEY_TASK_BODY)
			);
			
			SoundManager.get_instance().play_tag_associated_se(colorTagId);
			NyantoAppWidgetProvider.notify_dataset_changed(get_application_context());
			
			this.finish_fragment();
			
			result = true;
		}
		return result;
	}
}
