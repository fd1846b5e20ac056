/*
 * Checks the task tables through the provider's content URIs, each test on a fresh process from
 * TestApp. An insert into taskMain also yields body and alarm rows under the same _id and takes
 * the next order index. A reorder moves one task to a given order index and shifts the tasks in
 * between, and a delete removes the task's body and alarm rows with it. order() is the shared
 * check: the ids read back in order_index order.
 */
package com.talbera.nyanto.provider;

import android.content.ContentResolver;
import android.database.Cursor;

import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.table.TaskAlarmTable;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The schema that FkSqlUtil and FkDataProviderContract build: insert, reorder and delete triggers. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTDLTest {
	private ContentResolver m_resolver;

	@Before
	public void setUp() throws Exception {
		TestApp.new_process();
		m_resolver = TestApp.resolver();
	}

	/**
	 * Ids are joined with no separator in order_index order, so tasks 1 then 2 read "12".
	 */
	private String order() {
		StringBuilder sb = new StringBuilder();
		try (Cursor c = m_resolver.query(TaskMainTableTDL.URI, null, null, null, TaskMainTableTDL.ORDERINDEX)) {
			while (c.moveToNext()) sb.append(TaskMainTableTDL.get_id(c));
		}
		return sb.toString();
	}

	private int count(android.net.Uri uri) {
		try (Cursor c = m_resolver.query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void insert_makes_body_and_alarm_rows_and_next_order_index() {
		long a = TaskMainTableTDL.Editor.insert(m_resolver, "first", 2);
		long b = TaskMainTableTDL.Editor.insert(m_resolver, "second", 0);

		// The leading "" makes + join the ids as text rather than add them. b lands after a
		// although a was inserted with tag 2 and b with 0, so the tag does not steer the order.
		assertEquals("" + a + b, order());
		// The body row is found by the task's own _id.
		try (Cursor c = m_resolver.query(TaskBodyTableTDL.URI, null, "_id=" + b, null, null)) {
			c.moveToFirst();
			assertEquals("second", c.getString(c.getColumnIndex(TaskBodyTableTDL.TEXT_DATA)));
		}
		try (Cursor c = m_resolver.query(TaskAlarmTable.URI, null, "_id=" + a, null, null)) {
			c.moveToFirst();
			// A fresh alarm row holds INVALID_TIME: no time is set yet.
			assertEquals(TaskAlarmTable.INVALID_TIME, TaskAlarmTable.Reader.get_time(c));
		}
	}

	@Test
	public void reorder_shifts_the_rows_between_up_and_down() {
		long[] id = new long[4];
		for (int i = 0; i < 4; i++) id[i] = TaskMainTableTDL.Editor.insert(m_resolver, "t" + i, 0);
		long first;
		try (Cursor c = m_resolver.query(TaskMainTableTDL.URI, null, "_id=" + id[0], null, null)) {
			c.moveToFirst();
			first = TaskMainTableTDL.get_order_index(c);
		}

		// Traced with indexes first to first+3 for t0..t3: moving t3 to first gives t3 t0 t1 t2.
		// Moving it on to first+2 then shifts t0 and t1 back down by one, giving t0 t1 t3 t2.
		TaskMainTableTDL.Editor.reorder(m_resolver, id[3], first);
		assertEquals("" + id[3] + id[0] + id[1] + id[2], order());
		TaskMainTableTDL.Editor.reorder(m_resolver, id[3], first + 2);
		assertEquals("" + id[0] + id[1] + id[3] + id[2], order());
	}

	@Test
	public void delete_takes_body_and_alarm_rows_along() {
		long a = TaskMainTableTDL.Editor.insert(m_resolver, "gone", 0);
		TaskMainTableTDL.Editor.insert(m_resolver, "kept", 0);

		TaskMainTableTDL.Editor.delete(m_resolver, a);

		// Each of the three tables is left with just the row of "kept".
		assertEquals(1, count(TaskMainTableTDL.URI));
		assertEquals(1, count(TaskBodyTableTDL.URI));
		assertEquals(1, count(TaskAlarmTable.URI));
	}
}
