/*
 * Drives TaskActivity through its real widgets the way a user would. The footer button of
 * MainActivityTDL opens it to create a task and a list row opens it to edit one. The tests use the
 * body field, the color tag buttons, the date picker and alarm-setting dialogs, OK and cancel, the
 * enter key and voice input. Each outcome is read from three places: the provider's tables through
 * rows(), the alarms scheduled with AlarmManager through alarms(), and the sounds SoundManager
 * played through played_sounds(). open and back_to_main are called in pairs, since both work on
 * the shared controllers m_main and m_task and replay Android's lifecycle order between the two
 * activities.
 */
package com.talbera.nyanto.taskedit;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.fkandroid.datepicker.FkDatePickerDialogBase;
import com.talbera.fkandroid.fragment.VoiceInputActivity;
import com.talbera.nyanto.AppOptionsTDL;
import com.talbera.nyanto.AppResources;
import com.talbera.nyanto.R;
import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.alert.AlarmReceiverNyanto;
import com.talbera.nyanto.audio.SoundManager;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskAlarmTable;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TaskActivity opened from MainActivityTDL's footer and rows, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {
	/**
	 * Index i holds the button for tag i; assert_tag relies on this.
	 */
	private static final int[] TAG_BUTTONS = { R.id.task_color_tag_0, R.id.task_color_tag_1, R.id.task_color_tag_2,
			R.id.task_color_tag_3, R.id.task_color_tag_4, R.id.task_color_tag_5 };
	/**
	 * One minute in milliseconds, as a long so alarm times and offsets are computed in long
	 * arithmetic.
	 */
	private static final long MINUTE = 60 * 1000L;

	/**
	 * Set by each test that starts the list; open and back_to_main read it.
	 */
	private ActivityController<MainActivityTDL> m_main;
	/**
	 * The task screen that open built and back_to_main closes; each open replaces it.
	 */
	private ActivityController<TaskActivity> m_task;

	@Before
	public void setUp() throws Exception {
		// Each test seeds its rows before start_main so the list loads them on its first read.
		TestApp.new_process();
	}

	@Test
	public void footer_add_creates_tasks_with_tag_date_and_alarm() throws Exception {
		m_main = TestApp.start_main();
		// The footer button opens the create screen.
		TaskActivity a = open(footer());
		assertTrue(fragment(a) instanceof CreateNewTaskFragmentTDL);
		type(a, "Buy milk");
		a.findViewById(R.id.task_color_tag_5).performClick();
		assert_tag(a, 5);

		// The picker opens on now: the next month's page, a tap on its 13th, the hour spinner two rows on.
		a.findViewById(R.id.date_frame).performClick();
		// okcanceldlg is the tag the date picker is shown under; dialog() looks it up after
		// letting pending transactions run.
		DialogFragment d = dialog(a, "okcanceldlg");
		Bundle now = d.getArguments();
		// The picker's arguments carry the time it opened on, here within two minutes of now.
		assertTrue(Math.abs(FkDatePickerDialogBase.get_time_in_millis(now) - System.currentTimeMillis()) < 2 * MINUTE);
		ViewPager pager = d.getView().findViewById(R.id.calendar_pager);
		// Switching without smooth scroll moves at once; idle lets the pager lay out the new page
		// before a day is tapped.
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		TestApp.idle();
		Calendar cl = Calendar.getInstance();
		// clear zeroes seconds and milliseconds, which the picker does not set, so cl's millis can
		// equal the stored time exactly.
		cl.clear();
		// Month + 1 may reach 12, which the lenient Calendar rolls into January of the next year.
		// The hour wraps by hand, so 23 plus two rows becomes 1.
		cl.set(FkDatePickerDialogBase.get_year(now), FkDatePickerDialogBase.get_month(now) + 1, 13,
				(FkDatePickerDialogBase.get_hour(now) + 2) % 24, FkDatePickerDialogBase.get_minute(now));
		tap_day(d, cl);
		ListView hours = d.getView().findViewById(R.id.dialog_hour_list);
		// A negative dy drags upward by two row heights, moving the hour two rows on; with
		// 40-pixel rows dy is -80.
		drag(hours, -2 * hours.getChildAt(0).getHeight());
		d.getView().findViewById(R.id.ok_button).performClick();
		TestApp.idle();
		// %<t reuses cl for every field, so the check reads for example "2030/06/13 12:05".
		assertEquals(String.format("%tY/%<tm/%<td %<tH:%<tM", cl), text(a, R.id.task_date) + " " + text(a, R.id.task_time));

		a.findViewById(R.id.alarm_frame).performClick();
		ListView options = dialog(a, "listdlg").getView().findViewById(R.id.dialog_list_view);
		assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.alarm_setting_labels)), items(options));
		// Position 2 is the third label, the setting stored as 2.
		options.performItemClick(null, 2, 2);
		TestApp.idle();
		assertEquals("10 minutes before", text(a, R.id.alarm_setting));
		a.findViewById(R.id.ok_button).performClick();
		back_to_main();

		// cl holds the picked date and time, so its millis are the time the screen should store.
		long t = cl.getTimeInMillis();
		assertEquals(Arrays.asList("Buy milk tag=5 order=1 time=" + t + " setting=2 alarm=0"), rows());
		// One alarm for task 1, ten minutes before the picked time, carrying the body.
		assertEquals(Arrays.asList("1@" + (t - 10 * MINUTE) + " Buy milk"), alarms());
		// Saving a new task plays one sound.
		assertEquals(1, played_sounds());
		TestApp.await_titles(m_main.get(), "Buy milk");

		// Without a date or an alarm, with "new task to top" on.
		AppOptionsTDL.get_instance(m_main.get()).set_new_task_top_top(true, m_main.get());
		a = open(footer());
		type(a, "Call Anna");
		a.findViewById(R.id.ok_button).performClick();
		back_to_main();

		assertEquals(Arrays.asList("Buy milk tag=5 order=2 time=" + t + " setting=2 alarm=0",
				"Call Anna tag=0 order=1 time=-1 setting=0 alarm=0"), rows());
		// No new alarm: the second task has setting 0.
		assertEquals(Arrays.asList("1@" + (t - 10 * MINUTE) + " Buy milk"), alarms());
		// The count is cumulative: two saves so far.
		assertEquals(2, played_sounds());
		TestApp.await_titles(m_main.get(), "Call Anna", "Buy milk");
	}

	@Test
	public void row_tap_edits_task_filled_from_the_row() throws Exception {
		// A fixed local time, so the expected date and time labels can be spelled out.
		long t = time(2030, Calendar.MAY, 8, 10, 30);
		add("Call Anna", 1, -1, 0);
		long milk = add("Buy milk", 2, t, 1);
		m_main = TestApp.start_main();
		TestApp.await_titles(m_main.get(), "Call Anna", "Buy milk");
		// Row 1 is the task added second, order 2.
		TaskActivity a = open(row(1));
		assertTrue(fragment(a) instanceof EditTaskFragmentTDL);
		assertEquals("Buy milk", text(a, R.id.task_body_text));
		assert_tag(a, 2);
		// Setting 1 shows as On time.
		assertEquals("2030/05/08 10:30 On time", text(a, R.id.task_date) + " " + text(a, R.id.task_time) + " " + text(a, R.id.alarm_setting));

		// The picker opens on the set time; a tap on the 20th.
		a.findViewById(R.id.time_frame).performClick();
		DialogFragment d = dialog(a, "okcanceldlg");
		// The pager counts months from January 2000: (2030 - 2000) * 12 + 4 for May gives page
		// 364.
		assertEquals((2030 - 2000) * 12 + Calendar.MAY, ((ViewPager) d.getView().findViewById(R.id.calendar_pager)).getCurrentItem());
		long t20 = time(2030, Calendar.MAY, 20, 10, 30);
		// Only the day changes; the hour and minute stay 10:30.
		tap_day(d, calendar(t20));
		d.getView().findViewById(R.id.ok_button).performClick();
		TestApp.idle();
		a.findViewById(R.id.alarm_label).performClick();
		ListView options = dialog(a, "listdlg").getView().findViewById(R.id.dialog_list_view);
		// The list opens with the current setting, 1, checked.
		assertEquals(1, options.getCheckedItemPosition());
		options.performItemClick(null, 2, 2);
		TestApp.idle();
		type(a, "Buy oat milk");
		a.findViewById(R.id.task_color_tag_4).performClick();
		a.findViewById(R.id.ok_button).performClick();
		back_to_main();

		assertEquals(Arrays.asList("Call Anna tag=1 order=1 time=-1 setting=0 alarm=0",
				"Buy oat milk tag=4 order=2 time=" + t20 + " setting=2 alarm=0"), rows());
		// A single entry: the alarm that add scheduled at t is gone, replaced by one ten minutes
		// before the new time with the new body.
		assertEquals(Arrays.asList(milk + "@" + (t20 - 10 * MINUTE) + " Buy oat milk"), alarms());
		TestApp.await_titles(m_main.get(), "Call Anna", "Buy oat milk");
	}

	@Test
	public void row_tap_on_a_task_without_an_alarm_row_edits_it_with_no_alarm() throws Exception {
		long id = add("Call Anna", 1, -1, 0);
		// Removes the alarm row so the screen has to open on a task without one.
		TestApp.resolver().delete(TaskAlarmTable.URI, "_id=" + id, null);
		m_main = TestApp.start_main();
		TestApp.await_titles(m_main.get(), "Call Anna");
		TaskActivity a = open(row(0));
		assertTrue(fragment(a) instanceof EditTaskFragmentTDL);
		assertEquals("Call Anna", text(a, R.id.task_body_text));
		// The alarm label falls back to the first entry of alarm_setting_labels.
		assertEquals(a.getResources().getStringArray(R.array.alarm_setting_labels)[0], text(a, R.id.alarm_setting));
	}

	@Test
	public void ok_waits_for_a_body_and_cancel_writes_nothing() throws Exception {
		long t = time(2030, Calendar.MAY, 8, 10, 30);
		add("Buy milk", 2, t, 1);
		m_main = TestApp.start_main();
		TestApp.await_titles(m_main.get(), "Buy milk");
		// A snapshot of the tables before the screens that must not write.
		List<String> before = rows();

		TaskActivity a = open(footer());
		View ok = a.findViewById(R.id.ok_button);
		// OK stays disabled until the body has text, and turns off again when the body is emptied.
		assertFalse(ok.isEnabled());
		type(a, "Call Anna");
		assertTrue(ok.isEnabled());
		type(a, "");
		assertFalse(ok.isEnabled());
		type(a, "Call Anna");
		// Cancel after typing a valid body still writes nothing.
		a.findViewById(R.id.cancel_button).performClick();
		back_to_main();
		assertEquals(before, rows());

		a = open(row(0));
		type(a, "Buy oat milk");
		a.findViewById(R.id.task_color_tag_0).performClick();
		// Body and tag edits on the edit screen are dropped on cancel too.
		a.findViewById(R.id.cancel_button).performClick();
		back_to_main();
		assertEquals(before, rows());
		assertEquals(Arrays.asList("1@" + t + " Buy milk"), alarms());
		// Neither cancel plays a sound.
		assertEquals(0, played_sounds());
	}

	@Test
	public void edit_writes_only_the_fields_that_changed() throws Exception {
		long t = time(2030, Calendar.MAY, 8, 10, 30);
		long id = add("Buy milk", 2, t, 1);
		m_main = TestApp.start_main();
		TestApp.await_titles(m_main.get(), "Buy milk");
		TaskActivity a = open(row(0));
		// Written behind the open screen: what the screen leaves unchanged must keep these values.
		TaskBodyTableTDL.TableOpe.update_body(TestApp.resolver(), id, "Buy bread");
		TaskAlarmTable.Editor.set(TestApp.resolver(), id, t + MINUTE, 2, 0);
		// On screen only the tag changes.
		a.findViewById(R.id.task_color_tag_3).performClick();
		a.findViewById(R.id.ok_button).performClick();
		back_to_main();
		// Body and alarm row keep what was written behind the screen; only tag 3 comes from the
		// screen.
		assertEquals(Arrays.asList("Buy bread tag=3 order=1 time=" + (t + MINUTE) + " setting=2 alarm=0"), rows());
		// The scheduled alarm stays as add set it, at t with the old body, since the screen's time
		// and setting did not change.
		assertEquals(Arrays.asList(id + "@" + t + " Buy milk"), alarms());

		// Only the body changed: the tag and the alarm row stay, the pending alarm takes the new text.
		TestApp.await_titles(m_main.get(), "Buy bread");
		// The reopened screen loads time t + MINUTE and setting 2.
		a = open(row(0));
		TaskAlarmTable.Editor.set(TestApp.resolver(), id, t, 1, 0);
		TaskMainTableTDL.Editor.set_color_tag(TestApp.resolver(), id, 1);
		type(a, "Buy butter");
		a.findViewById(R.id.ok_button).performClick();
		back_to_main();
		// Tag 1 and the alarm row with t and setting 1, written behind the screen, survive; only
		// the body comes from the screen.
		assertEquals(Arrays.asList("Buy butter tag=1 order=1 time=" + t + " setting=1 alarm=0"), rows());
		// The pending alarm is rescheduled from the screen's values: t + MINUTE with setting 2,
		// ten minutes before, gives t - 9 minutes, now with the new body.
		assertEquals(Arrays.asList(id + "@" + (t + MINUTE - 10 * MINUTE) + " Buy butter"), alarms());
	}

	@Test
	public void alarm_follows_time_setting_state_and_finished_flag() throws Exception {
		long t = time(2030, Calendar.MAY, 8, 10, 30);
		// Four tasks start with no time or alarm; the last one starts at time t with setting 1 and
		// an alarm scheduled at t.
		long later = add("later", 0, -1, 0), earlier = add("earlier", 0, -1, 0), finished = add("finished", 0, -1, 0);
		long body = add("body", 0, -1, 0), none = add("none", 0, t, 1);
		m_main = TestApp.start_main();
		TestApp.await_titles(m_main.get(), "later", "earlier", "finished", "body", "none");
		// The fragment is taken from an open edit screen only to call on_update_time_and_alarm
		// directly. As the expected rows show, its arguments are the task id, the new time and
		// setting, the old time and setting, the alarm state, the finished flag, the new body and
		// the old body.
		TaskPropertyFragmentTDL f = fragment(open(row(0)));

		// A rung alarm (state 1) is armed again only when the new alarm time is later than the old one.
		f.on_update_time_and_alarm(later, t + 60 * MINUTE, 2, t, 1, 1, false, "later", "later");
		f.on_update_time_and_alarm(earlier, t - 60 * MINUTE, 1, t, 1, 1, false, "earlier", "earlier");
		// A finished task gets its row but no alarm.
		f.on_update_time_and_alarm(finished, t, 1, -1, 0, 0, true, "finished", "finished");
		// Time and setting unchanged: no row write, a pending alarm takes the new body.
		f.on_update_time_and_alarm(body, t, 1, t, 1, 0, false, "body 2", "body");
		// Setting "none" clears the alarm.
		f.on_update_time_and_alarm(none, t, 0, t, 1, 0, false, "none", "none");

		// earlier keeps alarm state 1 because its new alarm at t - 60 minutes is not later than
		// the old one at t. body's row stays at -1 and 0 because an unchanged time and setting
		// skip the write.
		assertEquals(Arrays.asList(
				"later tag=0 order=1 time=" + (t + 60 * MINUTE) + " setting=2 alarm=0",
				"earlier tag=0 order=2 time=" + (t - 60 * MINUTE) + " setting=1 alarm=1",
				"finished tag=0 order=3 time=" + t + " setting=1 alarm=0",
				"body tag=0 order=4 time=-1 setting=0 alarm=0",
				"none tag=0 order=5 time=" + t + " setting=0 alarm=0"), rows());
		// later rings at t + 60 minutes less the ten of setting 2, so at t + 50 minutes. body's
		// pending alarm keeps t and takes the new text, and the alarm that add scheduled for none
		// is gone.
		assertEquals(Arrays.asList(later + "@" + (t + 50 * MINUTE) + " later", body + "@" + t + " body 2"), alarms());
	}

	@Test
	public void enter_only_hides_the_keyboard_in_landscape() throws Exception {
		// Landscape is set before the activities start, so they are created in it.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		m_main = TestApp.start_main();
		TaskActivity a = open(footer());
		type(a, "Buy milk");
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown by hand so that hiding it can be observed.
		imm.showSoftInput(a.findViewById(R.id.task_body_text), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// Enter hides the keyboard but adds no line, does not save and does not close the screen.
		enter(a);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals("Buy milk", text(a, R.id.task_body_text));
		assertFalse(a.isFinishing());
		assertEquals(0, rows().size());
	}

	@Test
	public void voice_button_shows_with_a_recognizer_and_puts_the_text_into_the_body() throws Exception {
		m_main = TestApp.start_main();
		TaskActivity a = open(footer());
		// With no speech recognizer installed, the voice button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.voice_input_button).getVisibility());
		a.findViewById(R.id.cancel_button).performClick();
		back_to_main();

		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.recognizer";
		recognizer.activityInfo.name = "com.example.recognizer.Recognizer";
		// Registers a recognizer for ACTION_RECOGNIZE_SPEECH; the screen opened next finds it and
		// shows the button.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		a = open(footer());
		// type leaves the cursor after "Buy ", and the heard phrase ends up there.
		type(a, "Buy ");
		a.findViewById(R.id.voice_input_button).performClick();
		// The button starts VoiceInputActivity for a result, not the recognizer itself.
		Intent voice = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(VoiceInputActivity.class.getName(), voice.getComponent().getClassName());

		// VoiceInputActivity asks the recognizer, which hears one phrase.
		ActivityController<VoiceInputActivity> vc = Robolectric.buildActivity(VoiceInputActivity.class, voice).setup();
		Intent recognize = shadowOf(vc.get()).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
		shadowOf(vc.get()).receiveResult(recognize, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("oat milk"))));
		// VoiceInputActivity finishes once it has the phrase; its result code and intent are then
		// handed to the task screen by hand.
		assertTrue(vc.get().isFinishing());
		shadowOf(a).receiveResult(voice, shadowOf(vc.get()).getResultCode(), shadowOf(vc.get()).getResultIntent());
		TestApp.idle();
		assertEquals("Buy oat milk", text(a, R.id.task_body_text));
		a.findViewById(R.id.ok_button).performClick();
		back_to_main();
		assertEquals(Arrays.asList("Buy oat milk tag=0 order=1 time=-1 setting=0 alarm=0"), rows());
	}

	// ---------------------------------------------------------------- helpers

	/** Taps v and opens the TaskActivity the tap starts, as Android would, MainActivityTDL paused behind it. */
	private TaskActivity open(View v) {
		// idle lets the click's handler run before the started intent is read.
		v.performClick();
		TestApp.idle();
		Intent intent = shadowOf(m_main.get()).getNextStartedActivity();
		// The list is paused before the task screen is created, as Android does when one activity
		// starts another.
		m_main.pause();
		// setup runs create, start and resume; the idle after it lets the screen's fragments
		// settle.
		m_task = Robolectric.buildActivity(TaskActivity.class, intent).setup();
		TestApp.idle();
		return m_task.get();
	}

	/** The task screen has finished: back to the list. */
	private void back_to_main() {
		TestApp.idle();
		// The screen must have finished itself through OK or cancel; back_to_main only plays out
		// the lifecycle.
		assertTrue(m_task.get().isFinishing());
		// Pause the task screen, resume the list, then stop and destroy the task screen: Android's
		// order when a finished activity uncovers the one below.
		m_task.pause();
		m_main.resume();
		m_task.stop().destroy();
		TestApp.idle();
	}

	private View footer() {
		return m_main.get().findViewById(R.id.footer_add_task_button);
	}

	private View row(int i) {
		ListView list = m_main.get().findViewById(R.id.task_list_view);
		// getChildAt counts visible children, so i is the row's position only while the list shows
		// its top.
		return list.getChildAt(i).findViewById(R.id.task_listitem_layout);
	}


	private static TaskPropertyFragmentTDL fragment(TaskActivity a) {
		return (TaskPropertyFragmentTDL) a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static DialogFragment dialog(TaskActivity a, String tag) {
		// idle comes first so a pending fragment transaction is committed before the lookup.
		TestApp.idle();
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, String s) {
		EditText body = a.findViewById(R.id.task_body_text);
		body.setText(s);
		// The cursor goes to the end, as after typing.
		body.setSelection(s.length());
	}

	private static void enter(Activity a) {
		View body = a.findViewById(R.id.task_body_text);
		// Both down and up are sent, since a listener may act on either.
		body.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		body.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		TestApp.idle();
	}

	/** Exactly one tag button checked, and the preview shows that tag. */
	private static void assert_tag(Activity a, int tag) {
		for (int i = 0; i < TAG_BUTTONS.length; i++) {
			assertEquals(i == tag, ((ColorTagButton) a.findViewById(TAG_BUTTONS[i])).is_checked());
		}
		// assertSame needs AppResources to hand out the same drawable instance for a tag each
		// time.
		assertSame(AppResources.get_instance().get_tag_drawable(tag, false),
				((android.widget.ImageView) a.findViewById(R.id.color_tag_image)).getDrawable());
	}

	private static List<String> items(ListView list) {
		List<String> r = new ArrayList<>();
		// Reads the adapter, so items off screen are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) r.add((String) list.getAdapter().getItem(i));
		return r;
	}

	/** Taps the day of cl on the calendar page of its month. */
	private static void tap_day(DialogFragment d, Calendar cl) {
		// The header text, a month name from calendar_month_string_long plus the year, picks out
		// the page for cl's month among the pages the pager has laid out.
		String header = d.getResources().getStringArray(R.array.calendar_month_string_long)[cl.get(Calendar.MONTH)] + " " + cl.get(Calendar.YEAR);
		ViewPager pager = d.getView().findViewById(R.id.calendar_pager);
		View cal = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (header.equals(((TextView) pager.getChildAt(i).findViewById(R.id.calendar_header)).getText().toString())) {
				cal = pager.getChildAt(i).findViewById(R.id.calendar_view);
			}
		}
		Calendar first = (Calendar) cl.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cell index on a seven-column grid that starts on Sunday: day - 1 plus the 1st's
		// DAY_OF_WEEK - 1. For May 20, 2030 the 1st is a Wednesday (4), so the cell is 19 + 3 =
		// 22: column 1, row 3.
		int cell = cl.get(Calendar.DAY_OF_MONTH) - 1 + first.get(Calendar.DAY_OF_WEEK) - 1;
		// The cell's center, with the view split into 7 columns and 6 rows.
		float x = (cell % 7 + 0.5f) * cal.getWidth() / 7, y = (cell / 7 + 0.5f) * cal.getHeight() / 6;
		long now = SystemClock.uptimeMillis();
		// Down and up at one spot 50 ms apart make a tap.
		cal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		cal.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		TestApp.idle();
	}

	/** A slow finger drag by dy, then the snap animation runs out. */
	private static void drag(View v, float dy) {
		long now = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++) {
			// Ten moves 100 ms apart spread dy over a second.
			v.dispatchTouchEvent(MotionEvent.obtain(now, now + k * 100, MotionEvent.ACTION_MOVE, x, y + dy * k / 10, 0));
		}
		// The up comes at the final position, 500 ms after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Twenty 100 ms steps advance the main looper's clock by two seconds for the snap
		// animation.
		for (int k = 0; k < 20; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static long time(int year, int month, int day, int hour, int minute) {
		Calendar cl = Calendar.getInstance();
		// clear zeroes seconds and milliseconds, so the result matches the minute-precise times
		// the screens store.
		cl.clear();
		cl.set(year, month, day, hour, minute);
		return cl.getTimeInMillis();
	}

	private static Calendar calendar(long t) {
		Calendar cl = Calendar.getInstance();
		// Uses the default time zone, the same one time() uses.
		cl.setTimeInMillis(t);
		return cl;
	}

	/** A task as the app stores it, its alarm set when it has one. */
	private static long add(String body, int tag, long time, int setting) {
		long id = TaskMainTableTDL.Editor.insert(TestApp.resolver(), body, tag);
		// The alarm row is written for every task, even with time -1 and setting 0.
		TaskAlarmTable.Editor.set(TestApp.resolver(), id, time, setting, 0);
		if (setting != 0) {
			// A system alarm is scheduled only for a nonzero setting, at the time get_alarm_time
			// derives from the time and the setting.
			AlarmReceiverNyanto.set_alarm(RuntimeEnvironment.getApplication(), id, TaskAlarmTable.Reader.get_alarm_time(time, setting), body);
		}
		return id;
	}

	/** Each task, by _id, from its taskMain, taskBody and taskAlarm rows (state is 0 throughout). */
	private static List<String> rows() {
		List<String> r = new ArrayList<>();
		// Three cursors sorted by _id are walked in step, which pairs rows up only if every task
		// has one row in each table; the loop ends at the shortest.
		try (Cursor m = query(TaskMainTableTDL.URI); Cursor b = query(TaskBodyTableTDL.URI); Cursor al = query(TaskAlarmTable.URI)) {
			while (m.moveToNext() && b.moveToNext() && al.moveToNext()) {
				// Columns are read by their literal names.
				r.add(b.getString(b.getColumnIndex("textdata")) + " tag=" + m.getInt(m.getColumnIndex("color_tag"))
						+ " order=" + m.getLong(m.getColumnIndex("order_index")) + " time=" + al.getLong(al.getColumnIndex("task_time")) + " setting=" + al.getInt(al.getColumnIndex("alarm_setting"))
						+ " alarm=" + al.getInt(al.getColumnIndex("alarm_state")));
			}
		}
		return r;
	}

	private static Cursor query(Uri uri) {
		return TestApp.resolver().query(uri, null, null, null, "_id");
	}

	/** AlarmManager's alarms as "task_id@time body". */
	private static List<String> alarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<String> r = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// The task id and body come from the extras of the intent the PendingIntent was made
			// from.
			Intent i = shadowOf(alarm.operation).getSavedIntent();
			r.add(i.getLongExtra("task_id", -1) + "@" + alarm.triggerAtTime + " " + i.getStringExtra("task_body"));
		}
		// Sorted, so the check does not depend on the order alarms were scheduled in.
		Collections.sort(r);
		return r;
	}

	/** Sounds played through SoundManager's SoundPool. */
	private static int played_sounds() {
		// Reaches the SoundPool through the private fields m_sePool and m_soundPool, then counts
		// what its shadow recorded as played.
		Object pool = ReflectionHelpers.getField(SoundManager.get_instance(), "m_sePool");
		SoundPool soundPool = ReflectionHelpers.getField(pool, "m_soundPool");
		List<?> played = ReflectionHelpers.getField(shadowOf(soundPool), "playedSounds");
		return played.size();
	}
}
