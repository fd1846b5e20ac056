/*
 * Schedules per-task alarms with AlarmManager and handles the broadcasts that come back to this
 * same receiver. A fired alarm posts a notification, and a tap on that notification opens the main
 * screen. A dismissal is only logged, and boot completion re-registers pending alarms from the
 * database. All intents come from create_intent_impl and are told apart by action string; the task
 * id travels as a long extra and the task text as an optional extra. set_alarm and clear_alarm
 * must build matching PendingIntents for a task so that the cancel hits the earlier schedule.
 */
package com.talbera.nyanto.alert;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.talbera.fkandroid.db.FkSqlUtil;
import com.talbera.fkandroid.loader.FkCursorLoaderBuilder;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.R;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskAlarmTable;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

import java.util.Calendar;

public class AlarmReceiverNyanto extends BroadcastReceiver {

	/**
	 * A single fixed id means each new alarm notification replaces the one still shown.
	 */
	private static final int	NOTIFICATION_ID = 1;

	private static final String	ACTION_ALARM 					= "nyanto_alarm";
	private static final String	ACTION_NOTIFICATION 			= "nyanto_notification";
	private static final String	ACTION_NOTIFICATION_CANCEL 		= "nyanto_notification_cancel";
	private static final String	KEY_TASK_ID						= "task_id";
	private static final String	KEY_TASK_BODY						= "task_body";

	public static Intent create_alarm_intent (Context context, long task_id, String task_body) {
		return create_intent_impl(context, ACTION_ALARM, task_id, task_body);
	}

	private static Intent create_notification_click_intent (Context context, long task_id) {
		return create_intent_impl(context, ACTION_NOTIFICATION, task_id, null);
	}

	private static Intent create_notification_close_intent (Context context, long task_id) {
		return create_intent_impl(context, ACTION_NOTIFICATION_CANCEL, task_id, null);
	}

	/**
	 * task_body is added only when non-null; on_receive_alarm checks hasExtra and falls back to an
	 * empty string.
	 */
	private static Intent create_intent_impl (Context context, String action, long task_id, String task_body) {

		Intent intent = new Intent(context, AlarmReceiverNyanto.class);
		intent.setAction(action);
		intent.putExtra(KEY_TASK_ID, task_id);
		if (task_body != null) {
			intent.putExtra(KEY_TASK_BODY, task_body);
		}

		return intent;

	}

	public AlarmReceiverNyanto(){
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent){

		// Intents without this extra, such as the boot broadcast, give -1 here.
		long task_id		= intent.getLongExtra(KEY_TASK_ID, -1);

		if (intent.getAction().equals(ACTION_ALARM)) {
			FkLog.verbose("RECEIVE-ALARM[%d]", task_id);
			on_receive_alarm(context, intent, task_id);
		} else if (intent.getAction().equals(ACTION_NOTIFICATION)) {
			FkLog.verbose("CLICK-NOTIFICATION [%d]", task_id);
			on_notification_click(context, intent, task_id);
		} else if (intent.getAction().equals(ACTION_NOTIFICATION_CANCEL)) {
			FkLog.verbose("CLOSE-NOTIFICATION [%d]", task_id);
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			FkLog.verbose("receive BOOT=COMPLETED!!!");
			on_device_boot(context);
		}
	}

	/**
	 * Alarms registered with AlarmManager do not survive a reboot, so this rebuilds them from the
	 * alarm table. Only rows with a non-negative time, an alarm setting other than none, a state
	 * not yet done and an active owning task are rescheduled. Columns from the main and body
	 * tables are added for the state filter and the notification text.
	 */
	private static void on_device_boot (Context context) {

		FkCursorLoaderBuilder builder = new FkCursorLoaderBuilder(context, TaskAlarmTable.URI);

		builder.projection(
				TaskAlarmTable.OWNER,
				TaskAlarmTable.TASK_TIME,
				TaskAlarmTable.ALARM_SETTING,
				TaskAlarmTable.ALARM_STATE);

		builder.select_col(TaskMainTableTDL.TABLE_NAME, TaskMainTableTDL.STATE);
		builder.select_col(TaskBodyTableTDL.TABLE_NAME, TaskBodyTableTDL.TEXT_DATA);

		builder.where(
				FkSqlUtil.List.and(
						FkSqlUtil.Pred.bin_pred(TaskAlarmTable.TASK_TIME, ">=", 0),
						FkSqlUtil.Pred.not_equal(TaskAlarmTable.ALARM_SETTING, TaskAlarmTable.ALARM_SETTING_NONE),
						FkSqlUtil.Pred.not_equal(TaskAlarmTable.ALARM_STATE, TaskAlarmTable.ALARM_STATE_DONE),
						FkSqlUtil.Pred.equal(TaskMainTableTDL.STATE, TaskMainTableTDL.STATE_ACTIVE)
						));

		Cursor cursor = builder.query();
		FkLog.verbose("alarm-cursor.size = %d", cursor.getCount());

		while (cursor.moveToNext()) {
			long task_id =  TaskMainTableTDL.get_id(cursor);
			long task_time = TaskAlarmTable.Reader.get_alarm_time(cursor);
			// Times already past are not skipped; AlarmManager fires such an alarm right away.
			set_alarm(context, task_id, task_time, TaskBodyTableTDL.get_text(cursor));
		}

		cursor.close();
	}

	private void on_notification_click (Context context, Intent intent, long task_id) {

		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
		// context, and CLEAR_TASK drops any existing task so the main screen starts fresh.
		Intent i = new Intent(context, MainActivityTDL.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setAction(Intent.ACTION_MAIN);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		context.getApplicationContext().startActivity(i);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void on_receive_alarm (Context context, Intent intent, long task_id) {

		// The alarm is marked done first, so on_device_boot will not reschedule it after a reboot
		// even if the notification is never opened.
		TaskAlarmTable.Editor.set_alarm_state_done(context.getContentResolver(), task_id);

		// 値しか参照しないのでフィールド化しない
		int vibrate = Notification.DEFAULT_VIBRATE;

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wlAcquire = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
				PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"nyanto-notify-wake-lock");
		// The timeout makes the lock release itself after 1000 ms, so no release call follows.
		wlAcquire.acquire(1000);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		Intent notification_intent = create_notification_click_intent(context, task_id);

        // With request code 0 and FLAG_UPDATE_CURRENT, all click intents share one PendingIntent
        // whose task id extra is replaced by the latest alarm's, matching the single notification
        // id.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notification_intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);

		builder.setDefaults(vibrate);

		int stream_type = AudioManager.STREAM_ALARM;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn() || am.isBluetoothScoOn()) {
			stream_type = AudioManager.STREAM_MUSIC;
			FkLog.verbose("HEADPHONE is on");
		} else {
			FkLog.verbose("HEADPHONE is off");
		}
		
		Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		builder.setSound(sound_uri, stream_type);
		builder.setLights(Color.YELLOW, 1, 1);
		
		String text = "";
		if (intent.hasExtra(KEY_TASK_BODY)) {
			text = intent.getStringExtra(KEY_TASK_BODY);
		}
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setContentTitle(context.getResources().getString(R.string.alarm_notification_title));
		builder.setContentText(text);
		builder.setTicker(text);

		Intent close_intent = create_notification_close_intent(context, task_id);
		// This also uses request code 0, but its action differs from the click intent's, so the
		// two PendingIntents stay distinct instead of overwriting each other.
		PendingIntent close_pending_intent = PendingIntent.getBroadcast(context, 0, close_intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setDeleteIntent(close_pending_intent);

		// Notification.PRIORITY_DEFAULT comes from Jelly Bean; the guard and the TargetApi
		// annotation keep this call to those builds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			builder.setPriority(Notification.PRIORITY_DEFAULT);
		}

		NotificationManager notification_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		notification_manager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * time_in_millis is wall-clock epoch time, since RTC_WAKEUP wakes the device at that moment.
	 * Scheduling a task again replaces its earlier alarm, because the PendingIntent matches by
	 * action and request code, and FLAG_UPDATE_CURRENT swaps in the new body.
	 */
	public static void set_alarm(Context context, long task_id, long time_in_millis, String task_body){

		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(time_in_millis);
		// Calendar.MONTH is zero-based, hence the 1 + for the logged month.
		FkLog.verbose("set-alarm[%d] %d/%02d/%02d %02d:%02d", 
				task_id, cl.get(Calendar.YEAR), 1 + cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH), cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE));

		PendingIntent pendingIntent = create_alarm_pending_intent(context, task_id, task_body);

	    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    am.set(AlarmManager.RTC_WAKEUP, time_in_millis, pendingIntent);


	}

	public static void clear_alarm (Context context, long task_id) {

		FkLog.verbose("cancel-alarm[%d]", task_id);

		// A null body is enough here, because PendingIntent matching ignores extras and so this
		// finds the one set_alarm made for the same task id.
		PendingIntent pendingIntent = create_alarm_pending_intent(context, task_id, null);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

    private static PendingIntent create_alarm_pending_intent (Context context, long task_id, String task_body) {

    	Intent intent = create_alarm_intent(context, task_id, task_body);

    	// The int cast keeps the low 32 bits of task_id, so for example task 42 gives request code
    	// 42. Distinct codes keep each task's alarm PendingIntent separate, since the intents
    	// otherwise differ only in extras.
    	int request_code = (int)(task_id & 0xFFFFFFFF);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

}
