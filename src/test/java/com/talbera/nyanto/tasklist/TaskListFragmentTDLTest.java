/*
 * Tests that seed the task tables through the content resolver, start the main activity and then
 * drive the task list with touch events dispatched to the activity, checking both the rows on
 * screen and the taskMain table. A gesture is built from touch(), which keeps one down time for
 * its events, and later(), which advances the main looper's clock so long-press timeouts and slide
 * animations fire. settle() waits until the list's loaders have delivered, so rows() and db() read
 * a finished reload. Both render state as short strings such as "b2 c3 a*1", so one assertion
 * covers order, finished state and order_index.
 */
package com.talbera.nyanto.tasklist;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.fkandroid.anim.WipeAnimationUtil;
import com.talbera.nyanto.R;
import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.alert.AlarmReceiverNyanto;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskAlarmTable;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task list's gestures from the app's start: swipe to finish or delete, drag to reorder, the menu's
 * "delete all finished", and the banner under the list. */
@RunWith(RobolectricTestRunner.class)
public class TaskListFragmentTDLTest {
	/**
	 * Kept for the banner test, which pauses and resumes the activity through it.
	 */
	private ActivityController<MainActivityTDL> m_controller;
	private MainActivityTDL m_activity;
	private ListView m_list;
	/**
	 * Set on ACTION_DOWN and reused by the MOVE and UP events that follow, so that they all belong
	 * to one gesture.
	 */
	private long m_downTime;

	@Before
	public void setUp() throws Exception {
		// Runs before every test; tests add their rows before start(), so the list's first load
		// already sees them.
		TestApp.new_process();
	}

	// --- helpers ---

	/** Adds the tasks in this order; a body ending in '*' is a finished task (the '*' is dropped). */
	private static long[] add(String... bodies) {
		// The ids come back in the order of the bodies, so tests can write id[0] for the first
		// task.
		long[] id = new long[bodies.length];
		for (int i = 0; i < bodies.length; i++) {
			boolean finished = bodies[i].endsWith("*");
			// replace removes every '*' in the body, not only the trailing one.
			id[i] = TaskMainTableTDL.Editor.insert(TestApp.resolver(), bodies[i].replace("*", ""), 0);
			if (finished) TaskMainTableTDL.Editor.set_finished(TestApp.resolver(), id[i], true);
		}
		return id;
	}

	private void start() throws Exception {
		m_controller = TestApp.start_main();
		m_activity = m_controller.get();
		m_list = m_activity.findViewById(R.id.task_list_view);
		// Waits for the first load, so row(i) has children to return.
		settle();
	}

	/** Runs the main looper until the list's loaders have no query running or waiting to be delivered. */
	private void settle() throws Exception {
		// mTask and mCancellingTask are private fields of AsyncTaskLoader; a non-null value in
		// either means a query is running or still being cancelled, so both are read through
		// reflection.
		java.lang.reflect.Field task = AsyncTaskLoader.class.getDeclaredField("mTask");
		java.lang.reflect.Field cancelling = AsyncTaskLoader.class.getDeclaredField("mCancellingTask");
		task.setAccessible(true);
		cancelling.setAccessible(true);
		LoaderManager loaders = m_activity.getSupportFragmentManager().findFragmentById(R.id.container).getLoaderManager();
		// At most 2000 rounds with a 5 ms sleep each, which is about ten seconds of real time,
		// before the helper gives up.
		for (int i = 0; i < 2000; i++) {
			TestApp.idle();
			// Queued messages on the main looper count as busy, because a loaded cursor is
			// delivered through them.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			// Only loader ids 0 and 1 are checked.
			for (int id = 0; id < 2; id++) {
				Loader<?> l = loaders.getLoader(id);
				busy |= task.get(l) != null || cancelling.get(l) != null;
			}
			if (!busy) return;
			// The real sleep gives the loader's background thread time to finish its query.
			Thread.sleep(5);
		}
		throw new AssertionError("the list's loaders did not settle");
	}

	/** Lets time pass: long-press timeouts and animations. */
	private static void later(long ms) {
		// idleFor moves the paused looper's clock forward and runs whatever falls due, so no real
		// time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) m_downTime = now;
		// The event is built with a meta state of 0, using the gesture's down time and the current
		// event time.
		MotionEvent ev = MotionEvent.obtain(m_downTime, now, action, x, y, 0);
		// Sent to the activity rather than to the list, so that it passes through the window's
		// whole view tree as a real touch would.
		m_activity.dispatchTouchEvent(ev);
		ev.recycle();
		TestApp.idle();
	}

	private TaskListItemViewTDL row(int i) {
		// The i-th visible child of the list, which is the i-th task only while the list is not
		// scrolled.
		return (TaskListItemViewTDL) m_list.getChildAt(i);
	}

	private static int[] center(View v) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		// For example, a view at (0, 100) that is 480 by 96 px gives (240, 148).
		return new int[] { p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2 };
	}

	private static int top(View v) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		return p[1];
	}

	private void swipe(int rowIndex, int dx) {
		int y = center(row(rowIndex))[1];
		touch(MotionEvent.ACTION_DOWN, 240, y);
		// Only 20 ms pass before the move, far short of the 800 ms that drag() waits, so the
		// gesture is read as a swipe and not as a long press.
		later(20);
		// A single move of dx: +80 opens the check toggle and -80 opens the delete button, as the
		// tests below use them.
		touch(MotionEvent.ACTION_MOVE, 240 + dx, y);
		touch(MotionEvent.ACTION_UP, 240 + dx, y);
		// Gives the slide animation time to end.
		later(300);
	}

	private void tap(View v) throws Exception {
		int[] c = center(v);
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_UP, c[0], c[1]);
		later(300);
		// A tap can write to the database, so the reload it causes is awaited.
		settle();
	}

	/** Long-presses a row, then moves the finger by dy in 10 px steps and lifts it. */
	private void drag(int rowIndex, int dy) throws Exception {
		int y = center(row(rowIndex))[1];
		touch(MotionEvent.ACTION_DOWN, 240, y);
		// 800 ms passes the long-press timeout, so the row is picked up before the finger moves.
		later(800);
		int step = dy > 0 ? 10 : -10;
		// For a dy of 200 the finger moves to +10, +20 and so on up to +200, which is 20 moves. A
		// dy that is not a multiple of 10 stops at the last multiple and then lifts at dy. A dy of
		// 0 makes no moves.
		for (int d = step; Math.abs(d) <= Math.abs(dy); d += step) {
			touch(MotionEvent.ACTION_MOVE, 240, y + d);
			later(20);
		}
		touch(MotionEvent.ACTION_UP, 240, y + dy);
		later(300);
		settle();
	}

	/** The list's rows as "body" or "body*" (finished, struck through), top to bottom. */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m_list.getChildCount(); i++) {
			TaskListItemViewTDL r = row(i);
			// Each row's strike-through flag must match its checked state, so every call of rows()
			// also checks this.
			assertEquals(r.is_checked(), (r.get_paint_flags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
			sb.append(sb.length() > 0 ? " " : "").append(r.get_body()).append(r.is_checked() ? "*" : "");
		}
		return sb.toString();
	}

	/** taskMain in the list's order (state, then order_index), as "body" or "body*", with order_index. */
	private static String db() {
		StringBuilder sb = new StringBuilder();
		// Sorted by state, then by order_index; the expected strings show unfinished tasks first.
		try (Cursor c = TestApp.resolver().query(TaskMainTableTDL.URI, null, null, null, "state, order_index")) {
			while (c.moveToNext()) {
				// For example, "b2 c3 a*1" means unfinished b and c with indices 2 and 3, followed
				// by finished a with index 1.
				sb.append(sb.length() > 0 ? " " : "").append(body(TaskMainTableTDL.get_id(c)))
						.append(TaskMainTableTDL.is_finished(c) ? "*" : "").append(TaskMainTableTDL.get_order_index(c));
			}
		}
		return sb.toString();
	}

	private static String body(long id) {
		// The body row has the same _id as the taskMain row; the result is null when that row is
		// gone.
		try (Cursor c = TestApp.resolver().query(TaskBodyTableTDL.URI, null, "_id=" + id, null, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndex(TaskBodyTableTDL.TEXT_DATA)) : null;
		}
	}

	private static int count(Uri uri, long id) {
		try (Cursor c = TestApp.resolver().query(uri, null, "_id=" + id, null, null)) {
			return c.getCount();
		}
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		Context app = RuntimeEnvironment.getApplication();
		// The alarms the shadow AlarmManager holds as scheduled.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** A pending alarm for the task at time, as the task editor leaves it. */
	private static void set_alarm(long id, String body, long time) {
		// Writes the alarm row and also schedules the system alarm, so that a test can check both
		// of them.
		TaskAlarmTable.Editor.set(TestApp.resolver(), id, time, 1 /* right on time */, TaskAlarmTable.ALARM_STATE_READY);
		AlarmReceiverNyanto.set_alarm(RuntimeEnvironment.getApplication(), id, time, body);
	}

	/** The colours the highlight canvas paints, and "skip TOP" for each row it leaves out of the dimming. */
	private static List<String> overlay_paint(View overlay) {
		final List<String> ops = new ArrayList<>();
		// A Canvas subclass that records the calls instead of relying on pixels.
		overlay.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawColor(int color) {
				// Recorded as hex with no leading zeros, for example "a0b0b0b0".
				ops.add(Integer.toHexString(color));
			}

			@Override
			public boolean clipRect(Rect r, Region.Op op) {
				// Only DIFFERENCE clips are recorded: these are the rows cut out of the dimming,
				// and r.top is measured in the overlay's own coordinates.
				if (op == Region.Op.DIFFERENCE) ops.add("skip " + r.top);
				// Returning true lets the drawing go on as if the clip were not empty.
				return true;
			}
		});
		return ops;
	}

	private View menu_delete_all_finished() throws Exception {
		// The footer button opens the menu, and the second click picks its item.
		m_activity.findViewById(R.id.footer_menu_button).performClick();
		m_activity.findViewById(R.id.menu_button_delete_all_finished).performClick();
		settle();
		// The dialog's decor view, so that callers can find its message and buttons.
		return ((DialogFragment) m_activity.getSupportFragmentManager().findFragmentByTag("okcanceldlg"))
				.getDialog().getWindow().getDecorView();
	}

	private String banner_url() {
		// The banner's tag holds the url it opens.
		return (String) m_activity.findViewById(R.id.advertising_button_a).getTag();
	}

	// --- finish / unfinish ---

	@Test
	public void swipe_right_and_check_finishes_then_unfinishes_the_task_with_its_alarm() throws Exception {
		long[] id = add("a", "b", "c");
		long time = System.currentTimeMillis() + 3600000L;
		// Only task a has an alarm, set one hour ahead.
		set_alarm(id[0], "a", time);
		start();

		swipe(0, 80);
		View slider = row(0).findViewById(R.id.task_listitem_layout);
		View check = row(0).findViewById(R.id.task_statecheck_togglebutton);
		// An x of 0 means the slider is fully open; when closed it sits at minus the check-slider
		// offset.
		assertEquals(0, WipeAnimationUtil.get_anim_x(slider));
		assertTrue(check.isClickable());
		View overlay = m_activity.findViewById(R.id.main_canvas);
		List<String> paint = overlay_paint(overlay);
		assertTrue(paint.toString(), paint.contains("a0b0b0b0"));
		// The dimming colour is painted, and only the swiped row is left out, at its top relative
		// to the overlay.
		assertTrue(paint.toString(), paint.contains("skip " + (top(row(0)) - top(overlay))));

		tap(check);
		assertEquals("b c a*", rows());
		// Finishing a moves it below the unfinished tasks with order_index 1 among the finished
		// ones, while b and c keep 2 and 3. Its alarm is cancelled.
		assertEquals("b2 c3 a*1", db());
		assertTrue(alarms().isEmpty());

		swipe(2, 80);
		// Task a is now row 2; unfinishing it puts it back first.
		tap(row(2).findViewById(R.id.task_statecheck_togglebutton));
		assertEquals("a b c", rows());
		assertEquals("a1 b2 c3", db());
		assertEquals(1, alarms().size());
		// The alarm comes back at the same trigger time.
		assertEquals(time, alarms().get(0).triggerAtTime);
	}

	@Test
	public void swipe_back_or_scroll_puts_the_row_back() throws Exception {
		add("a", "b");
		start();
		int hidden = -m_activity.getResources().getDimensionPixelOffset(R.dimen.listItem_checkSlider_offset);
		View slider = row(0).findViewById(R.id.task_listitem_layout);
		View check = row(0).findViewById(R.id.task_statecheck_togglebutton);
		assertEquals(hidden, WipeAnimationUtil.get_anim_x(slider));

		swipe(0, 80);
		swipe(0, -80);
		assertEquals(hidden, WipeAnimationUtil.get_anim_x(slider));
		assertFalse(check.isClickable());

		swipe(0, 80);
		// A 100 px upward drag over the other row closes the open one, as a scroll does.
		int[] c = center(row(1));
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		for (int d = 10; d <= 100; d += 10) touch(MotionEvent.ACTION_MOVE, c[0], c[1] - d);
		touch(MotionEvent.ACTION_UP, c[0], c[1] - 100);
		later(300);
		assertEquals(hidden, WipeAnimationUtil.get_anim_x(slider));
		assertFalse(check.isClickable());
		// Nothing is written to the database by either closing.
		assertEquals("a1 b2", db());
	}

	// --- delete ---

	@Test
	public void swipe_left_and_delete_removes_the_task_its_rows_and_its_alarm() throws Exception {
		long[] id = add("a", "b");
		set_alarm(id[1], "b", System.currentTimeMillis() + 3600000L);
		start();

		// A left swipe on row 1 shows its delete button.
		swipe(1, -80);
		tap(row(1).findViewById(R.id.task_listitem_deletebutton));

		assertEquals("a", rows());
		assertEquals("a1", db());
		// The body row, the alarm row and the scheduled alarm all go with the task.
		assertEquals(0, count(TaskBodyTableTDL.URI, id[1]));
		assertEquals(0, count(TaskAlarmTable.URI, id[1]));
		assertTrue(alarms().isEmpty());
	}

	// --- reorder ---

	@Test
	public void long_press_and_drag_moves_the_row_among_its_own_state() throws Exception {
		add("a", "b", "c", "d*");
		start();

		// down past the last unfinished row: it stops above the finished one
		drag(0, 200);
		// Task a stops above the finished d; the unfinished tasks are numbered 1 to 3 again and d
		// keeps 4.
		assertEquals("b c a d*", rows());
		assertEquals("b1 c2 a3 d*4", db());

		// Task a is now row 2; dragging it up 140 px returns it to the top.
		drag(2, -140);
		assertEquals("a b c d*", rows());
		assertEquals("a1 b2 c3 d*4", db());
	}

	// --- delete all finished ---

	@Test
	public void menu_delete_all_finished_confirms_waits_deletes_and_toasts() throws Exception {
		long[] id = add("a", "b*", "c*");
		start();
		List<Runnable> background = new ArrayList<>();
		// AsyncTask work is queued in a list instead of run, so the state while the delete is
		// pending can be checked.
		ShadowPausedAsyncTask.overrideExecutor(background::add);

		menu_delete_all_finished().findViewById(R.id.cancel_button).performClick();
		settle();
		// Cancel queues no work.
		assertTrue(background.isEmpty());
		assertEquals("a1 b*2 c*3", db());

		View confirm = menu_delete_all_finished();
		assertEquals(m_activity.getString(R.string.message_confirm_delete_all_finished_tasks),
				((TextView) confirm.findViewById(R.id.dlg_message)).getText().toString());
		confirm.findViewById(R.id.ok_button).performClick();
		TestApp.idle();
		// While the queued work has not run, the wait dialog shows and the database is unchanged.
		assertTrue(m_activity.getSupportFragmentManager().findFragmentByTag("waitdlg").isAdded());
		assertEquals("a1 b*2 c*3", db());

		// Running the queued work performs the delete; settle() then lets the result and the
		// reload arrive.
		for (Runnable r : background) r.run();
		settle();
		assertNull(m_activity.getSupportFragmentManager().findFragmentByTag("waitdlg"));
		assertEquals(m_activity.getString(R.string.message_delete_done), ShadowToast.getTextOfLatestToast());
		assertEquals("a1", db());
		assertEquals(0, count(TaskBodyTableTDL.URI, id[1]) + count(TaskBodyTableTDL.URI, id[2]));
		assertEquals("a", rows());
	}

	@Test
	public void menu_delete_all_finished_with_none_finished_only_says_so() throws Exception {
		add("a", "b");
		start();

		View dialog = menu_delete_all_finished();

		assertEquals(m_activity.getString(R.string.message_no_finished_tasks),
				((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString());
		// With nothing to delete the dialog has only OK.
		assertNull(dialog.findViewById(R.id.cancel_button));
		// AppDialog's minimum width: the message and OK are not squeezed to their own width
		assertTrue(dialog.getWidth() > 240);
		dialog.findViewById(R.id.ok_button).performClick();
		settle();
		assertEquals("a1 b2", db());
	}

	// --- banner ---

	@Test
	public void banner_takes_another_on_each_resume_and_a_tap_opens_its_url() throws Exception {
		start();
		String[] urls = m_activity.getResources().getStringArray(R.array.advertise_urls);
		TypedArray banners = m_activity.getResources().obtainTypedArray(R.array.advertise_banners);
		Set<String> seen = new HashSet<>();
		// Each resume after the first must show a url not seen before, so the n shows together
		// cover all n urls. The drawable must come from the banners array at that url's index.
		for (int i = 0; i < urls.length; i++) {
			if (i > 0) m_controller.pause().resume();
			String url = banner_url();
			assertTrue(url, seen.add(url));
			int index = java.util.Arrays.asList(urls).indexOf(url);
			ImageView button = m_activity.findViewById(R.id.advertising_button_a);
			assertEquals(banners.getResourceId(index, -1), shadowOf(button.getDrawable()).getCreatedFromResId());
		}
		banners.recycle();

		// A click opens the current banner's url with ACTION_VIEW.
		m_activity.findViewById(R.id.advertising_button_a).performClick();

		Intent started = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(banner_url(), started.getDataString());
	}

	@Test
	public void banner_hides_while_the_unfinished_tasks_fill_the_list() throws Exception {
		String[] finished = new String[12];
		for (int i = 0; i < finished.length; i++) finished[i] = "f" + i + "*";
		// Twelve finished tasks and a single unfinished one.
		add(finished);
		add("u");
		start();
		View banner = m_activity.findViewById(R.id.advertising_layout);
		// the finished tasks do not count
		assertEquals(View.VISIBLE, banner.getVisibility());

		String[] unfinished = new String[12];
		for (int i = 0; i < unfinished.length; i++) unfinished[i] = "u" + i;
		// Twelve more unfinished tasks are added after start; settle() waits for the list to
		// reload.
		long[] id = add(unfinished);
		settle();
		assertEquals(View.GONE, banner.getVisibility());

		// Deleting them again brings the banner back.
		for (long i : id) TaskMainTableTDL.Editor.delete(TestApp.resolver(), i);
		settle();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	// --- the list follows the task bodies ---

	@Test
	public void a_body_changed_elsewhere_reloads_the_list() throws Exception {
		long[] id = add("a", "b");
		start();

		// Only the body table changes; the list reloads on its own.
		TaskBodyTableTDL.TableOpe.update_body(TestApp.resolver(), id[1], "new b");
		settle();

		assertEquals("a new b", rows());
	}
}
