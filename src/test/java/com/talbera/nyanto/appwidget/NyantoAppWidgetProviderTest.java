/*
 * Tests the home-screen widget end to end, from tasks written through TaskMainTableTDL.Editor or
 * saved on the app's screens to the rows the widget shows. Widgets are created on Robolectric's
 * shadow AppWidgetManager, and their inflated views are checked for layout, visibility, texts and
 * tag icons. ShadowWidgetHost records list-refresh notifications in a static list, so setUp clears
 * it before each test. The list path reads rows through a factory that list_factory builds as a
 * host would. The old-device path is driven directly through
 * NyantoAppWidgetProviderForOldDevice.on_update.
 */
package com.talbera.nyanto.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.talbera.nyanto.R;
import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;
import com.talbera.nyanto.taskedit.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget, with Robolectric's AppWidgetManager as the widget host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NyantoAppWidgetProviderTest.ShadowWidgetHost.class)
public class NyantoAppWidgetProviderTest {

	/**
	 * Robolectric's AppWidgetManager drops notifyAppWidgetViewDataChanged; this host notes the
	 * widgets whose list it was told to read again.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetHost extends ShadowAppWidgetManager {
		/**
		 * Static because Robolectric creates the shadow itself and the test has no handle on that
		 * instance; setUp empties it so ids from one test never satisfy another test's contains
		 * check.
		 */
		static final List<Integer> s_listChanged = new ArrayList<>();

		@Implementation
		protected void notifyAppWidgetViewDataChanged(int[] widget_ids, int view_id) {
			for (int id : widget_ids) {
				// Only notifications for the list view count, so the id is recorded once for each
				// matching widget in the array.
				if (view_id == R.id.appwidget_listview) s_listChanged.add(id);
			}
		}
	}

	private Context m_ctx;
	/**
	 * Shadow of the application's AppWidgetManager, used to create widgets and read back the views
	 * the provider pushed to them.
	 */
	private ShadowAppWidgetManager m_host;

	@Before
	public void setUp() throws Exception {
		// Starts each test from a fresh app state, so tasks and options from earlier tests do not
		// leak in.
		TestApp.new_process();
		ShadowWidgetHost.s_listChanged.clear();
		m_ctx = RuntimeEnvironment.getApplication();
		m_host = shadowOf(AppWidgetManager.getInstance(m_ctx));
	}

	@Test
	public void widget_lists_unfinished_tasks_follows_changes_and_skin_and_opens_app() {
		MainActivityTDL main = TestApp.start_main().get();
		// Tags 2 and 5 decide the icons checked later, and the finished task must stay out of the
		// widget's rows.
		TaskMainTableTDL.Editor.insert(m_ctx.getContentResolver(), "Buy milk", 2);
		long done = TaskMainTableTDL.Editor.insert(m_ctx.getContentResolver(), "Old task", 0);
		TaskMainTableTDL.Editor.set_finished(m_ctx.getContentResolver(), done, true);
		TaskMainTableTDL.Editor.insert(m_ctx.getContentResolver(), "Call Anna", 5);

		// createWidget runs the provider's update, so the view below already holds what the
		// provider built.
		int widget = m_host.createWidget(NyantoAppWidgetProvider.class, R.layout.appwidget_layout_skin00);
		View view = m_host.getViewFor(widget);
		assertEquals(R.layout.appwidget_layout_skin00, view.getSourceLayoutResId());

		RemoteViewsService.RemoteViewsFactory rows = list_factory(widget);
		// Two rows and not three: "Old task" is finished and skipped, and each tag number maps to
		// its own icon, 2 to ic_tag_02 and 5 to ic_tag_05.
		assertRows(rows, "Buy milk", R.drawable.ic_tag_02, "Call Anna", R.drawable.ic_tag_05);

		// a task added on the app's screen: the host is told to read the list again
		main.findViewById(R.id.footer_add_task_button).performClick();
		TestApp.idle();
		// The footer button only starts TaskActivity; the test builds that activity itself from
		// the recorded intent.
		TaskActivity task = Robolectric.buildActivity(TaskActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestApp.idle();
		((EditText) task.findViewById(R.id.task_body_text)).setText("Pay rent");
		task.findViewById(R.id.task_color_tag_3).performClick();
		task.findViewById(R.id.ok_button).performClick();
		TestApp.idle();
		// Saving the task must have told the host to refresh this widget's list.
		assertTrue(ShadowWidgetHost.s_listChanged.contains(widget));
		// The factory does not re-read on its own; calling onDataSetChanged does what the host
		// does after the notification, and the new task then shows as the third row with tag 3.
		rows.onDataSetChanged();
		assertRows(rows, "Buy milk", R.drawable.ic_tag_02, "Call Anna", R.drawable.ic_tag_05, "Pay rent", R.drawable.ic_tag_03);

		// a tap opens the app
		view.findViewById(R.id.appwidget_empty_text).performClick();
		// The tap fires the click intent the provider set on the widget, which Robolectric records
		// as a started activity on the application.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivityTDL.class.getName(), open.getComponent().getClassName());

		// another skin from the menu: the widget is rebuilt in that skin's layout
		main.findViewById(R.id.footer_menu_button).performClick();
		TestApp.idle();
		main.findViewById(R.id.menu_button_skin).performClick();
		TestApp.idle();
		DialogFragment skins = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("listdlg");
		ListView list = skins.getDialog().findViewById(R.id.dialog_list_view);
		// Position 3 picks the fourth skin; the check below expects the widget to be rebuilt with
		// appwidget_layout_skin03.
		list.performItemClick(null, 3, 3);
		TestApp.idle();
		assertEquals(R.layout.appwidget_layout_skin03, m_host.getViewFor(widget).getSourceLayoutResId());
	}

	@Test
	public void empty_list_shows_the_empty_text() {
		// The widget exists before the task is written, which is harmless because the factory
		// reads the table only when list_factory calls onDataSetChanged.
		int widget = m_host.createWidget(NyantoAppWidgetProvider.class, R.layout.appwidget_layout_skin00);
		long done = TaskMainTableTDL.Editor.insert(m_ctx.getContentResolver(), "Old task", 0);
		TaskMainTableTDL.Editor.set_finished(m_ctx.getContentResolver(), done, true);

		// The only task is finished, so the list has no rows.
		assertEquals(0, list_factory(widget).getCount());
		View view = m_host.getViewFor(widget);
		// With no rows the provider must leave the empty-state text visible.
		assertEquals(View.VISIBLE, view.findViewById(R.id.appwidget_empty_text).getVisibility());
	}

	@Test
	public void old_device_path_fills_four_slots_per_widget() {
		String[] bodies = { "t1", "t2", "t3", "t4", "t5", "t6" };
		for (int i = 0; i < bodies.length; i++) {
			// Task ti gets tag i-1, so t6 carries tag 5.
			TaskMainTableTDL.Editor.insert(m_ctx.getContentResolver(), bodies[i], i);
		}
		long done = TaskMainTableTDL.Editor.insert(m_ctx.getContentResolver(), "Old task", 0);
		TaskMainTableTDL.Editor.set_finished(m_ctx.getContentResolver(), done, true);
		// Three widgets share the six unfinished tasks in the checks that follow.
		int[] widgets = m_host.createWidgets(NyantoAppWidgetProvider.class, R.layout.appwidget_layout_skin00, 3);

		// The last argument selects the layout; with 1 the test expects
		// appwidget_old_layout_skin01.
		NyantoAppWidgetProviderForOldDevice.on_update(m_ctx, AppWidgetManager.getInstance(m_ctx), widgets, 1);

		View first = m_host.getViewFor(widgets[0]);
		View second = m_host.getViewFor(widgets[1]);
		View third = m_host.getViewFor(widgets[2]);
		assertEquals(R.layout.appwidget_old_layout_skin01, first.getSourceLayoutResId());
		assertSlots(first, "t1", "t2", "t3", "t4");
		// Six tasks and four slots per widget: the first widget takes t1 to t4, the second t5 and
		// t6 with its last two slots hidden, and the third gets none.
		assertSlots(second, "t5", "t6", null, null);
		// The second widget has tasks, so its empty text stays hidden; only the third, with
		// nothing left, shows it and hides its task area.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.appwidget_old_empty_text).getVisibility());
		assertEquals(View.VISIBLE, third.findViewById(R.id.appwidget_old_empty_text).getVisibility());
		assertEquals(View.INVISIBLE, third.findViewById(R.id.appwidget_old_task_root_layout).getVisibility());
		// Slot 01 of the second widget holds t6, inserted with tag 5, hence ic_tag_05.
		assertEquals(R.drawable.ic_tag_05, image_res(second.findViewById(R.id.appwidget_old_tag_image_01)));

		// Even an empty widget opens the app when tapped.
		third.findViewById(R.id.appwidget_old_root_layout).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivityTDL.class.getName(), open.getComponent().getClassName());
	}

	/** The list factory as the host gets it: from NyantoRemoteViewsService, then created and filled. */
	private RemoteViewsService.RemoteViewsFactory list_factory(int widget) {
		Intent intent = new Intent(m_ctx, NyantoRemoteViewsService.class);
		// The widget id in the extra is how the service knows which widget's list to serve.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		NyantoRemoteViewsService service = Robolectric.buildService(NyantoRemoteViewsService.class, intent).create().get();
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
		// onCreate before onDataSetChanged mirrors the order a real host uses, and the second call
		// is what loads the rows.
		factory.onCreate();
		factory.onDataSetChanged();
		return factory;
	}

	/** text, tag icon, text, tag icon, ... of the factory's rows, in order */
	private void assertRows(RemoteViewsService.RemoteViewsFactory rows, Object... expected) {
		// The expected values come in text and icon pairs, so four values mean two rows.
		assertEquals(expected.length / 2, rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			// apply inflates the RemoteViews into a real View, so its text and image can be read
			// like normal widgets.
			View row = rows.getViewAt(i).apply(m_ctx, null);
			assertEquals(expected[2 * i], ((TextView) row.findViewById(R.id.appwidget_task_text)).getText().toString());
			assertEquals(expected[2 * i + 1], image_res(row.findViewById(R.id.appwidget_task_tag_image)));
		}
	}

	/**
	 * texts must hold exactly four entries, one per slot; a null entry means that slot must be
	 * invisible and its text is not checked.
	 */
	private static void assertSlots(View widget, String... texts) {
		int[][] slots = {
				{ R.id.appwidget_old_task_layout_00, R.id.appwidget_old_task_text_00 },
				{ R.id.appwidget_old_task_layout_01, R.id.appwidget_old_task_text_01 },
				{ R.id.appwidget_old_task_layout_02, R.id.appwidget_old_task_text_02 },
				{ R.id.appwidget_old_task_layout_03, R.id.appwidget_old_task_text_03 } };
		for (int i = 0; i < slots.length; i++) {
			assertEquals(texts[i] != null ? View.VISIBLE : View.INVISIBLE, widget.findViewById(slots[i][0]).getVisibility());
			if (texts[i] != null) {
				assertEquals(texts[i], ((TextView) widget.findViewById(slots[i][1])).getText().toString());
			}
		}
	}

	private static int image_res(View image) {
		// Reads the resource id the ImageView's drawable was created from, which identifies the
		// tag icon.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}
}
