/*
 * Tests the debug-only rows of the drawer menu and the screens they open: the table viewer, the
 * export/clear/import screen and LaboActivityTDL. setUp turns on the static
 * MainActivityTDL.FK_DEBUG_BUILD flag and tearDown turns it off, because the flag outlives a
 * single test. Helpers tap through the menu and the table chooser, read the HTML the viewer loads
 * into its WebView and count the data rows. Paging, restoring the chooser after process death and
 * the release build's hidden rows are checked too.
 */
package com.talbera.nyanto.debug;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.nyanto.R;
import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug rows of the menu and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
	@Before
	public void setUp() throws Exception {
		TestApp.new_process();
		// Must be set before the main activity starts, since its menu reads the flag when it is
		// built.
		MainActivityTDL.FK_DEBUG_BUILD = true;
	}

	@After
	public void tearDown() {
		MainActivityTDL.FK_DEBUG_BUILD = false;
	}

	/** Opens the drawer with the footer's menu button, taps the row and returns the activity it starts. */
	private static Intent tap_menu_row(MainActivityTDL main, int id) {
		main.findViewById(R.id.footer_menu_button).performClick();
		TestApp.idle();
		main.findViewById(id).performClick();
		TestApp.idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private static int count_tasks() {
		// A null projection and selection count every row of the main task table.
		try (Cursor c = TestApp.resolver().query(TaskMainTableTDL.URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	/** Taps "Choose a table" and the dialog's row, then waits for the new page (its loader reads on a worker thread). */
	private static String choose_table(TableViewActivityTDL a, int index) throws InterruptedException {
		a.findViewById(R.id.debug_table_choose).performClick();
		TestApp.idle();
		DialogFragment dlg = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("listdlg");
		// The chooser is a plain AlertDialog, so its rows come from getListView rather than a
		// layout id.
		ListView list = ((AlertDialog) dlg.getDialog()).getListView();
		list.performItemClick(null, index, index);
		TestApp.idle();
		// The page is loaded from a worker thread, so the test waits until the WebView has loaded
		// at least one page; the header label then names the chosen table.
		TestApp.await(() -> page(a) != null);
		return ((TextView) a.findViewById(R.id.header_label)).getText().toString();
	}

	/** The HTML the table view's WebView shows, or null before its first page. */
	private static String page(TableViewActivityTDL a) {
		ShadowWebView.LoadData data = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadData();
		// The viewer must load its HTML base64-encoded; the decoded bytes are read as UTF-8.
		assertTrue(data == null || data.encoding.equals("base64"));
		return data == null ? null : new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/** The number of data rows on the shown page. */
	private static int page_rows(TableViewActivityTDL a) {
		// Counts occurrences of "<tr><td". The -1 limit keeps trailing empty pieces, so a page
		// with one such row splits into 2 pieces and yields 1.
		return page(a).split("<tr><td", -1).length - 1;
	}

	@Test
	public void debug_rows_open_the_debug_screens_and_about_shows_build_revision() throws Exception {
		// The "%" in the body checks that the text reaches the HTML unchanged.
		TaskMainTableTDL.Editor.insert(TestApp.resolver(), "kept 100%", 1);
		MainActivityTDL main = TestApp.start_main().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_debug_layout).getVisibility());

		Intent intent = tap_menu_row(main, R.id.menu_debug_button_tableview);
		TableViewActivityTDL table = Robolectric.buildActivity(TableViewActivityTDL.class, intent).setup().get();
		String[] names = { "taskMain", "taskBody", "taskAlarm" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], choose_table(table, i));
			assertEquals(1, page_rows(table));
			// Every table has one row for the single task, but only taskBody, the second choice,
			// holds its text.
			assertEquals(i == 1, page(table).contains("<td nowrap>kept 100%</td>"));
		}

		intent = tap_menu_row(main, R.id.menu_debug_button_debug);
		DebugActivityTDL debug = Robolectric.buildActivity(DebugActivityTDL.class, intent).setup().get();
		debug.findViewById(R.id.debug_export).performClick();
		debug.findViewById(R.id.debug_clear_all).performClick();
		// Clear all empties the tasks, and import restores the one exported before, so export must
		// run first.
		assertEquals(0, count_tasks());
		debug.findViewById(R.id.debug_import).performClick();
		assertEquals(1, count_tasks());

		intent = tap_menu_row(main, R.id.menu_debug_button_labo);
		LaboActivityTDL labo = Robolectric.buildActivity(LaboActivityTDL.class, intent).setup().get();
		assertFalse(labo.isFinishing());

		// About opens a dialog, not an activity; in a debug build it shows
		// R.string.build_revision.
		assertNull(tap_menu_row(main, R.id.menu_button_about));
		DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("okcanceldlg");
		assertEquals(main.getString(R.string.build_revision),
				((TextView) about.getDialog().findViewById(R.id.dialog_about_version_code)).getText().toString());
	}

	@Test
	public void table_view_pages_fifty_rows_at_a_time() throws Exception {
		for (int i = 0; i < 120; i++) TaskMainTableTDL.Editor.insert(TestApp.resolver(), "t" + i, 0);
		TableViewActivityTDL table = Robolectric.buildActivity(TableViewActivityTDL.class).setup().get();
		choose_table(table, 0);
		Button prev = table.findViewById(R.id.table_view_but_prev);
		Button next = table.findViewById(R.id.table_view_but_next);

		// 120 rows at 50 per page: the first page has 50, with Previous disabled and Next enabled.
		assertEquals("50 false true", page_rows(table) + " " + prev.isEnabled() + " " + next.isEnabled());
		next.performClick();
		assertEquals("50 true true", page_rows(table) + " " + prev.isEnabled() + " " + next.isEnabled());
		next.performClick();
		// The third page holds the remaining 120 - 100 = 20 rows, including row 120, and Next is
		// disabled.
		assertEquals("20 true false", page_rows(table) + " " + prev.isEnabled() + " " + next.isEnabled());
		assertTrue(page(table).contains("<td nowrap>120</td>"));
		prev.performClick();
		prev.performClick();
		assertEquals("50 false true", page_rows(table) + " " + prev.isEnabled() + " " + next.isEnabled());
		// Two steps back return to the first page, which starts at row 1.
		assertTrue(page(table).contains("<td nowrap>1</td>"));
	}

	@Test
	public void table_chooser_back_after_process_death_closes_at_once() throws Exception {
		ActivityController<TableViewActivityTDL> c = Robolectric.buildActivity(TableViewActivityTDL.class).setup();
		c.get().findViewById(R.id.debug_table_choose).performClick();
		TestApp.idle();
		// The chooser dialog is open when the process dies.
		assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag("listdlg"));
		// its commands came back as plain Intents, without their labels and code
		TableViewActivityTDL table = TestApp.restore_after_process_death(c, TableViewActivityTDL.class).get();
		// The dialog's commands come back without their code, so the restored activity closes it
		// at once instead of showing it.
		assertNull(table.getSupportFragmentManager().findFragmentByTag("listdlg"));
		// A fresh chooser still works, and index 1 opens taskBody.
		assertEquals("taskBody", choose_table(table, 1));
	}

	@Test
	public void release_build_hides_the_debug_rows_and_they_start_nothing() {
		// Overrides setUp's value for this test only; tearDown resets it anyway.
		MainActivityTDL.FK_DEBUG_BUILD = false;
		MainActivityTDL main = TestApp.start_main().get();

		assertEquals(View.GONE, main.findViewById(R.id.menu_debug_layout).getVisibility());
		// The hidden row's tap starts no activity.
		assertNull(tap_menu_row(main, R.id.menu_debug_button_tableview));
	}
}
