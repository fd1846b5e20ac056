package com.talbera.nyanto;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** AppDef.get_tag_color as the task list's rows show it in their colour strips. */
@RunWith(RobolectricTestRunner.class)
public class AppDefTest {
	private ListView m_list;

	@Before
	public void setUp() throws Exception {
		TestApp.new_process();
	}

	@Test
	public void row_strip_shows_the_tag_colour_dimmed_when_finished_and_tag_0_when_tags_are_off() throws Exception {
		MainActivityTDL main = TestApp.start_main().get();
		m_list = main.findViewById(R.id.task_list_view);
		long[] ids = new long[6];
		for (int tag = 0; tag < 6; tag++) {
			ids[tag] = TaskMainTableTDL.Editor.insert(TestApp.resolver(), "tag " + tag, tag);
		}
		TaskMainTableTDL.Editor.set_finished(TestApp.resolver(), ids[2], true);
		TestApp.await_titles(main, "tag 0", "tag 1", "tag 3", "tag 4", "tag 5", "tag 2");
		assertEquals(Arrays.asList(0xFFE53935, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA, 0xFFFB8C00, 0x4043A047), strips());

		// With colour tags off every row takes tag 0's colour, on its next binding.
		AppOptionsTDL.get_instance(main).set_color_tag_disabled(true, main);
		TaskBodyTableTDL.TableOpe.update_body(TestApp.resolver(), ids[0], "tag 0 again");
		TestApp.await_titles(main, "tag 0 again", "tag 1", "tag 3", "tag 4", "tag 5", "tag 2");
		assertEquals(Arrays.asList(0xFFE53935, 0xFFE53935, 0xFFE53935, 0xFFE53935, 0xFFE53935, 0x40E53935), strips());
	}


	private List<Integer> strips() {
		List<Integer> r = new ArrayList<>();
		for (int i = 0; i < m_list.getChildCount(); i++) {
			r.add(((ColorDrawable) m_list.getChildAt(i).findViewById(R.id.task_listitem_colortag_left).getBackground()).getColor());
		}
		return r;
	}
}
