package com.talbera.nyanto.alert;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talbera.nyanto.R;
import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskAlarmTable;
import com.talbera.nyanto.table.TaskMainTableTDL;
import com.talbera.nyanto.taskedit.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarms and their notification, with Robolectric's AlarmManager and NotificationManager as
 * the host.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverNyantoTest {
	private static final long MINUTE = 60 * 1000L;

	private Context m_ctx;
	private ContentResolver m_resolver;
	private ShadowAlarmManager m_alarms;

	@Before
	public void setUp() throws Exception {
		TestApp.new_process();
		m_ctx = RuntimeEnvironment.getApplication();
		m_resolver = m_ctx.getContentResolver();
		m_alarms = shadowOf((AlarmManager) m_ctx.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void saved_alarm_posts_the_notification_that_opens_the_app() throws Exception {
		MainActivityTDL main = TestApp.start_main().get();
		main.findViewById(R.id.footer_add_task_button).performClick();
		TestApp.idle();
		TaskActivity task = Robolectric.buildActivity(TaskActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestApp.idle();
		((EditText) task.findViewById(R.id.task_body_text)).setText("Call Anna");
		task.findViewById(R.id.date_frame).performClick();
		TestApp.idle();
		dialog(task, "okcanceldlg").findViewById(R.id.ok_button).performClick();
		choose_alarm_setting(task, 2);
		task.findViewById(R.id.ok_button).performClick();
		TestApp.idle();

		long id, time;
		try (Cursor c = m_resolver.query(TaskAlarmTable.URI, null, null, null, null)) {
			c.moveToFirst();
			id = TaskMainTableTDL.get_id(c);
			time = TaskAlarmTable.Reader.get_time(c);
			assertEquals(2, TaskAlarmTable.Reader.get_alarm_setting(c));
		}
		assertEquals(1, m_alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = m_alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(time - 10 * MINUTE, alarm.triggerAtTime);
		assertEquals((int) id, shadowOf(alarm.operation).getRequestCode());

		m_alarms.fireAlarm(alarm);
		TestApp.idle();
		Notification n = shadowOf((NotificationManager) m_ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(m_ctx.getString(R.string.alarm_notification_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Call Anna", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		try (Cursor c = m_resolver.query(TaskAlarmTable.URI, null, null, null, null)) {
			c.moveToFirst();
			assertEquals(TaskAlarmTable.ALARM_STATE_DONE, TaskAlarmTable.Reader.get_alarm_state(c));
		}

		n.contentIntent.send();
		TestApp.idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivityTDL.class.getName(), open.getComponent().getClassName());
		n.deleteIntent.send();
		TestApp.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void clearing_the_alarm_or_finishing_the_task_cancels_it() {
		long later = System.currentTimeMillis() + 60 * MINUTE;
		long cleared = task_with_alarm("Buy milk", later, 1, 0, false);
		long finished = task_with_alarm("Call Anna", later, 1, 0, false);
		AlarmReceiverNyanto.set_alarm(m_ctx, cleared, later, "Buy milk");
		AlarmReceiverNyanto.set_alarm(m_ctx, finished, later, "Call Anna");
		MainActivityTDL main = TestApp.start_main().get();

		// the edit screen: alarm setting "none"
		Intent edit = new Intent(m_ctx, TaskActivity.class);
		TaskActivity.set_intent_for_edit_task(edit, m_ctx, cleared);
		TaskActivity task = Robolectric.buildActivity(TaskActivity.class, edit).setup().get();
		TestApp.idle();
		choose_alarm_setting(task, 0);
		task.findViewById(R.id.ok_button).performClick();
		TestApp.idle();
		assertEquals(1, m_alarms.getScheduledAlarms().size());
		assertEquals((int) finished, shadowOf(m_alarms.getScheduledAlarms().get(0).operation).getRequestCode());

		// the list: swipe the second row right and tap its check
		View row = ((ListView) main.findViewById(R.id.task_list_view)).getChildAt(1);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		float y = at[1] + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, y, 0));
		TestApp.idle();
		row.findViewById(R.id.task_statecheck_togglebutton).performClick();
		// the state is written when the slider's animation ends, which takes drawing
		for (int i = 0; i < 2; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		}
		TestApp.idle();
		assertEquals(0, m_alarms.getScheduledAlarms().size());
		try (Cursor c = m_resolver.query(TaskMainTableTDL.URI, null, "_id=" + finished, null, null)) {
			c.moveToFirst();
			assertEquals(true, TaskMainTableTDL.is_finished(c));
		}
	}

	@Test
	public void boot_sets_again_only_pending_alarms_of_unfinished_tasks_at_their_setting() {
		long later = System.currentTimeMillis() + 60 * MINUTE;
		long on_time = task_with_alarm("On time", later, 1, 0, false);
		long before = task_with_alarm("Ten minutes before", later, 2, 0, false);
		task_with_alarm("Finished", later, 1, 0, true);
		task_with_alarm("Already rung", later, 1, TaskAlarmTable.ALARM_STATE_DONE, false);
		task_with_alarm("No alarm", later, TaskAlarmTable.ALARM_SETTING_NONE, 0, false);
		task_with_alarm("No time", TaskAlarmTable.INVALID_TIME, 1, 0, false);

		m_ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestApp.idle();

		Map<Integer, Long> times = new HashMap<>();
		Map<Integer, String> bodies = new HashMap<>();
		for (ScheduledAlarm alarm : m_alarms.getScheduledAlarms()) {
			int request_code = shadowOf(alarm.operation).getRequestCode();
			times.put(request_code, alarm.triggerAtTime);
			bodies.put(request_code, shadowOf(alarm.operation).getSavedIntent().getStringExtra("task_body"));
		}
		Map<Integer, Long> expected = new HashMap<>();
		expected.put((int) on_time, later);
		expected.put((int) before, later - 10 * MINUTE);
		assertEquals(expected, times);
		assertEquals("Ten minutes before", bodies.get((int) before));
	}

	private long task_with_alarm(String body, long time, int alarm_setting, int alarm_state, boolean finished) {
		long id = TaskMainTableTDL.Editor.insert(m_resolver, body, 0);
		TaskAlarmTable.Editor.set(m_resolver, id, time, alarm_setting, alarm_state);
		TaskMainTableTDL.Editor.set_finished(m_resolver, id, finished);
		return id;
	}

	private static void choose_alarm_setting(TaskActivity task, int setting) {
		task.findViewById(R.id.alarm_frame).performClick();
		TestApp.idle();
		ListView options = dialog(task, "listdlg").findViewById(R.id.dialog_list_view);
		options.performItemClick(null, setting, setting);
		TestApp.idle();
	}

	private static android.app.Dialog dialog(FragmentActivity activity, String tag) {
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}
}
