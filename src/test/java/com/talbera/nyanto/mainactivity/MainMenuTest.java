/*
 * Tests the drawer menu on MainActivityTDL by tapping it as a user would: the four check rows and
 * their saved options, the skin chooser and the About dialog. Helpers open the drawer by button or
 * menu key and let its animation run by drawing the window and advancing the main looper. Other
 * helpers open the task editor for a result, press keys and read back saved order indexes. The
 * effects are checked in preferences, in the task editor's behaviour, in where new tasks are
 * inserted, in the restart after a skin change and in SoundManager's private flag.
 */
package com.talbera.nyanto.mainactivity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.fkandroid.customview.RoundedCornerImageView;
import com.talbera.fkandroid.dialogtpl.FkDialogOptionListItem;
import com.talbera.nyanto.R;
import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.appwidget.NyantoAppWidgetProvider;
import com.talbera.nyanto.audio.SoundManager;
import com.talbera.nyanto.dialog.ImageOptionListDialog;
import com.talbera.nyanto.table.TaskMainTableTDL;
import com.talbera.nyanto.taskedit.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer menu's check rows, skins and About, tapped from MainActivityTDL. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Parallel to CHECK_KEYS: the row at index i saves its state under the key at the same index.
	 */
	private static final int[] CHECK_ROWS = { R.id.menu_button_allow_line_break, R.id.menu_button_new_task_to_top,
			R.id.menu_button_disabled_color_tag, R.id.menu_button_disabled_sound };
	private static final String[] CHECK_KEYS = { "allowLineBreak", "newTaskToTop", "colorTagDisabled", "soundDisabled" };

	@Before
	public void setUp() throws Exception {
		TestApp.new_process();
	}

	@Test
	public void check_rows_toggle_save_keep_the_drawer_open_and_survive_a_restart() throws Exception {
		ActivityController<MainActivityTDL> c = TestApp.start_main();
		MainActivityTDL a = c.get();
		open_menu(a);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
		for (int i = 0; i < CHECK_ROWS.length; i++) {
			// Every option starts off on a fresh install.
			assertEquals(View.INVISIBLE, check_mark(a, CHECK_ROWS[i]).getVisibility());
			tap_check_row(a, CHECK_ROWS[i]);
			assertEquals(View.VISIBLE, check_mark(a, CHECK_ROWS[i]).getVisibility());
			// Each tap saves its option as true in the default SharedPreferences right away.
			assertTrue(CHECK_KEYS[i], sp.getBoolean(CHECK_KEYS[i], false));
		}
		assertTrue(sound_disabled());
		// Tapping a check row leaves the drawer open.
		assertTrue(drawer(a).isDrawerOpen(Gravity.RIGHT));

		tap_check_row(a, R.id.menu_button_new_task_to_top);
		// A second tap turns the option off again and saves false.
		assertFalse(sp.getBoolean("newTaskToTop", true));

		c.pause().stop().destroy();
		// A new process drops everything held in memory, so the marks below can only come from the
		// saved preferences.
		TestApp.new_process();
		a = TestApp.start_main().get();
		open_menu(a);
		// All rows stay on except "new task to top", which was turned off before the restart.
		int[] expected = { View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE };
		for (int i = 0; i < CHECK_ROWS.length; i++) {
			assertEquals(CHECK_KEYS[i], expected[i], check_mark(a, CHECK_ROWS[i]).getVisibility());
		}
		assertTrue(sound_disabled());
	}

	@Test
	public void options_change_the_editors_enter_key_tag_buttons_and_where_a_new_task_goes() throws Exception {
		TaskMainTableTDL.Editor.insert(TestApp.resolver(), "old", 0);
		MainActivityTDL a = TestApp.start_main().get();

		// defaults: Enter is OK, the tag buttons show, the new task goes last
		TaskActivity editor = open_editor(a);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.task_color_tag_button_container).getVisibility());
		EditText body = editor.findViewById(R.id.task_body_text);
		body.setText("second");
		press_enter(body);
		assertTrue(editor.isFinishing());
		// Tasks are read in _id order: the old task has 1 and the new one 2, so by default a new
		// task goes last.
		assertEquals("1,2", order_indexes());
		// The editor was started for a result, so its result is handed back to main before the
		// next step.
		back_from_editor(a, editor);

		open_menu(a);
		tap_check_row(a, R.id.menu_button_allow_line_break);
		tap_check_row(a, R.id.menu_button_new_task_to_top);
		tap_check_row(a, R.id.menu_button_disabled_color_tag);
		// The menu key toggles the drawer, so pressing it here closes the open drawer.
		press_menu_key(a);
		assertFalse(drawer(a).isDrawerOpen(Gravity.RIGHT));

		editor = open_editor(a);
		assertEquals(View.GONE, editor.findViewById(R.id.task_color_tag_button_container).getVisibility());
		body = editor.findViewById(R.id.task_body_text);
		body.setText("top");
		body.setSelection(3);
		// With the cursor at the end of "top", Enter now adds a line break instead of saving.
		press_enter(body);
		assertFalse(editor.isFinishing());
		assertEquals("top\n", body.getText().toString());
		editor.findViewById(R.id.ok_button).performClick();
		TestApp.idle();
		assertTrue(editor.isFinishing());
		// The new task takes index 1 at the top, and the two older tasks move down to 2 and 3.
		assertEquals("2,3,1", order_indexes());
	}

	@Test
	public void sound_option_survives_a_rotation_that_makes_a_new_sound_manager() throws Exception {
		ActivityController<MainActivityTDL> c = TestApp.start_main();
		open_menu(c.get());
		tap_check_row(c.get(), R.id.menu_button_disabled_sound);
		SoundManager before = SoundManager.get_instance();
		c.recreate();
		TestApp.idle();
		// Recreating the activity creates a new SoundManager instance, and the new one must still
		// read the disabled option.
		assertNotSame(before, SoundManager.get_instance());
		assertTrue(sound_disabled());
	}

	@Test
	public void skin_row_lists_the_skins_and_a_new_pick_restarts_main_in_that_theme_and_tells_the_widgets() {
		MainActivityTDL a = TestApp.start_main().get();
		String[] names = a.getResources().getStringArray(R.array.skin_names);

		ListView list = open_skin_dialog(a);
		assertEquals(6, list.getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], list.getItemAtPosition(i));
			View row = list.getAdapter().getView(i, null, list);
			assertNotNull(((RoundedCornerImageView) row.findViewById(R.id.option_list_item_image)).get_bitmap());
		}
		// Skin 0 is the current one on a fresh install, so its row starts checked.
		assertEquals(0, list.getCheckedItemPosition());
		assertTrue(((FkDialogOptionListItem) list.getChildAt(0)).isChecked());

		// the current skin again: nothing restarts
		tap_item(a, list, 0);
		// Picking the current skin only closes the dialog.
		assertNull(a.getSupportFragmentManager().findFragmentByTag("listdlg"));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		tap_item(a, open_skin_dialog(a), 2);
		// The pick is saved as index 2 under skinprefs before main restarts.
		assertEquals(2, a.getSharedPreferences("skinprefs", 0).getInt("skinprefs_skin_index", -1));
		assertTrue(a.isFinishing());
		Intent restart = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivityTDL.class.getName(), restart.getComponent().getClassName());
		boolean told = false;
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// The widgets must be told to update, through an explicit ACTION_APPWIDGET_UPDATE
			// broadcast to NyantoAppWidgetProvider.
			told |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(b.getAction())
					&& NyantoAppWidgetProvider.class.getName().equals(b.getComponent().getClassName());
		}
		assertTrue(told);

		MainActivityTDL b = Robolectric.buildActivity(MainActivityTDL.class, restart).setup().get();
		TypedArray ta = b.obtainStyledAttributes(R.styleable.AppSkin);
		// The restarted activity applies skin 2's theme; the first AppSkin attribute must hold
		// that skin's value.
		assertEquals(0xfff3f8fe, ta.getColor(0, 0));
		ta.recycle();
	}

	@Test
	public void about_shows_the_manifest_version_and_closes_on_ok() {
		MainActivityTDL a = TestApp.start_main().get();
		press_menu_key(a);
		assertTrue(drawer(a).isDrawerOpen(Gravity.RIGHT));
		a.findViewById(R.id.menu_button_about).performClick();
		settle(a);
		assertFalse(drawer(a).isDrawerOpen(Gravity.RIGHT));
		AboutDialog<?> d = (AboutDialog<?>) a.getSupportFragmentManager().findFragmentByTag("okcanceldlg");
		// Without the debug flag, About shows the manifest's version name.
		assertEquals("1.0", ((TextView) d.getView().findViewById(R.id.dialog_about_version_code)).getText().toString());
		d.getView().findViewById(R.id.ok_button).performClick();
		TestApp.idle();
		assertNull(a.getSupportFragmentManager().findFragmentByTag("okcanceldlg"));
	}

	// --- helpers: taps as a user makes them

	/** lets the drawer slide: its animation steps run when the window draws */
	private static void settle(MainActivityTDL a) {
		View decor = a.getWindow().getDecorView();
		// An off-screen 480x800 canvas is enough to make the window draw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// 50 draws with 20 ms of looper time each give the drawer one second of simulated time to
		// finish sliding.
		for (int i = 0; i < 50; i++) {
			decor.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static DrawerLayout drawer(MainActivityTDL a) {
		return a.findViewById(R.id.menu_drawer_layout);
	}

	private static void press_menu_key(MainActivityTDL a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		settle(a);
	}

	private static void open_menu(MainActivityTDL a) {
		a.findViewById(R.id.footer_menu_button).performClick();
		settle(a);
		assertTrue(drawer(a).isDrawerOpen(Gravity.RIGHT));
	}

	private static View check_mark(MainActivityTDL a, int row) {
		// The check mark is looked up inside the row, since every row uses the same id for it.
		return a.findViewById(row).findViewById(R.id.main_menu_checkmark);
	}

	private static void tap_check_row(MainActivityTDL a, int row) {
		// The tap goes to the row's inner checkable button, not to the row view itself.
		a.findViewById(row).findViewById(R.id.main_menu_checkable_button).performClick();
		TestApp.idle();
	}

	@Test
	public void skin_dialog_back_after_process_death_closes_on_a_tap_and_keeps_the_skin() throws Exception {
		ActivityController<MainActivityTDL> c = TestApp.start_main();
		open_skin_dialog(c.get());
		// The dialog is open when the process dies and comes back with the restored activity.
		MainActivityTDL a = TestApp.restore_after_process_death(c, MainActivityTDL.class).get();
		ImageOptionListDialog<?> d = (ImageOptionListDialog<?>) a.getSupportFragmentManager().findFragmentByTag("listdlg");
		ListView list = d.getView().findViewById(R.id.dialog_list_view);
		assertEquals(6, list.getCount());

		// its listener did not come back with it: the tap only closes the dialog
		tap_item(a, list, 2);
		assertNull(a.getSupportFragmentManager().findFragmentByTag("listdlg"));
		assertFalse(a.isFinishing());
		// The pick changed nothing: the saved index reads 0, which is also the default when
		// nothing was saved.
		assertEquals(0, a.getSharedPreferences("skinprefs", 0).getInt("skinprefs_skin_index", 0));
	}

	private static ListView open_skin_dialog(MainActivityTDL a) {
		open_menu(a);
		a.findViewById(R.id.menu_button_skin).performClick();
		settle(a);
		ImageOptionListDialog<?> d = (ImageOptionListDialog<?>) a.getSupportFragmentManager().findFragmentByTag("listdlg");
		// The list is found in the dialog's own view, which exists once the dialog is shown.
		return d.getView().findViewById(R.id.dialog_list_view);
	}

	private static void tap_item(MainActivityTDL a, ListView list, int position) {
		// Passes the row view and the adapter's item id, as a real tap does.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		settle(a);
	}

	private static TaskActivity open_editor(MainActivityTDL a) {
		a.findViewById(R.id.footer_add_task_button).performClick();
		// The add button starts the editor for a result, so the intent is taken from the
		// for-result record.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		TaskActivity editor = Robolectric.buildActivity(TaskActivity.class, i).setup().get();
		TestApp.idle();
		return editor;
	}

	private static void back_from_editor(MainActivityTDL a, TaskActivity editor) {
		// Delivers the editor's result code and intent to main, as the system would when the
		// editor finishes.
		shadowOf(a).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		TestApp.idle();
	}

	private static void press_enter(View v) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		TestApp.idle();
	}

	/** the tasks' order_index values, the first task's first */
	private static String order_indexes() {
		StringBuilder sb = new StringBuilder();
		// Ordering by _id lists tasks in insertion order, so the string shows each task's
		// position; for example "2,3,1" means the last task inserted is first.
		try (Cursor c = TestApp.resolver().query(TaskMainTableTDL.URI, new String[] { "order_index" }, null, null, "_id")) {
			while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getInt(0));
		}
		return sb.toString();
	}

	/** SoundManager keeps the option in a private flag that only play_se reads */
	private static boolean sound_disabled() throws Exception {
		// getDeclaredField throws if the field is renamed, which fails the calling test.
		Field f = SoundManager.class.getDeclaredField("m_disabled");
		f.setAccessible(true);
		return f.getBoolean(SoundManager.get_instance());
	}
}
