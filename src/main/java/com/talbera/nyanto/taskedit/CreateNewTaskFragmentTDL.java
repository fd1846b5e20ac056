/*
 * Creates a task from the shared task property form. When OK is pressed with text entered, it
 * inserts the task, stores its time and alarm, plays the tag's sound, refreshes the widget and
 * finishes the fragment.
 */
package com.talbera.nyanto.taskedit;

import android.os.Bundle;

import com.talbera.nyanto.AppOptionsTDL;
import com.talbera.nyanto.appwidget.NyantoAppWidgetProvider;
import com.talbera.nyanto.audio.SoundManager;
import com.talbera.nyanto.table.TaskAlarmTable;
import com.talbera.nyanto.table.TaskMainTableTDL;

public class CreateNewTaskFragmentTDL extends TaskPropertyFragmentTDL {

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	
	
	@Override
	protected boolean on_ok() {
		boolean result;
		
		final String input_string = m_taskBodyText.getText().toString();
		
		// Empty text saves nothing, returns false and leaves the fragment unfinished.
		if (input_string.length() == 0) {
			result = false;
		} else {
			add_new_task();
			SoundManager.get_instance().play_tag_associated_se(get_color_tag_id());
			NyantoAppWidgetProvider.notify_dataset_changed(get_application_context());
			finish_fragment();
			result = true;
		}
		
		return result;
	}
	
	private void add_new_task() {
		final String taskBody = m_taskBodyText.getText().toString();
		final long id = TaskMainTableTDL.Editor.insert(get_content_resolver(), taskBody, get_color_tag_id());
		// A new task has no earlier values, so the old time, old setting and old state get the
		// table's invalid, none and ready constants, with false for finished and an empty old
		// body.
		on_update_time_and_alarm(
			id, get_task_time(), get_alarm_setting(),
			TaskAlarmTable.INVALID_TIME, TaskAlarmTable.ALARM_SETTING_NONE, TaskAlarmTable.ALARM_STATE_READY, false,
			taskBody, ""
		);
		
		// If the option to put new tasks at the top is on, the inserted row is reordered with 1 as
		// its target.
		if (AppOptionsTDL.get_instance(getActivity()).is_new_task_to_top()) {
			TaskMainTableTDL.Editor.reorder(get_content_resolver(), id, 1L);
		}
	}
}
