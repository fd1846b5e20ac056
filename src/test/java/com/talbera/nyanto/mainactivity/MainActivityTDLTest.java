/*
 * Checks the main screen's first state on a fresh install: the task list fragment fills the
 * container with no rows, the wallpaper and add button are present, the right-side drawer is
 * closed, and the task table is empty.
 */
package com.talbera.nyanto.mainactivity;

import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.talbera.nyanto.R;
import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.table.TaskMainTableTDL;
import com.talbera.nyanto.tasklist.TaskListFragmentTDL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTDLTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh app state, so the database starts empty.
		TestApp.new_process();
	}

	@Test
	public void starts_with_task_list_and_closed_menu_on_empty_database() {
		MainActivityTDL activity = TestApp.start_main().get();

		// The container must hold the task list, not another fragment, on first start.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TaskListFragmentTDL);
		ListView list = activity.findViewById(R.id.task_list_view);
		assertEquals(0, list.getCount());
		assertNotNull(activity.findViewById(R.id.wallpaper_view));
		assertNotNull(activity.findViewById(R.id.footer_add_task_button));
		DrawerLayout drawer = activity.findViewById(R.id.menu_drawer_layout);
		// The menu drawer slides in from the right and must start closed.
		assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
		// Queries the provider as well, so the empty list reflects an empty table.
		try (Cursor c = TestApp.resolver().query(TaskMainTableTDL.URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}
}
