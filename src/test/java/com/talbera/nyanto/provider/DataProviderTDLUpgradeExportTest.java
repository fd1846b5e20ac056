/*
 * Covers the provider's whole-database paths. An export, then a delete, then an import brings the
 * deleted task back into a running MainActivityTDL list, while an import from a path that is a
 * folder throws and leaves the tasks as they were. A nyanto.db written by hand in the version 1 or
 * 2 schema is opened and brought up to the current tables. tasks() and alarms() render the tables
 * as strings, so each test checks contents in one assertion. The last test checks how the provider
 * resolves URIs: id paths with a selection, MIME types and the manifest entry for the authority.
 */
package com.talbera.nyanto.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.talbera.fkandroid.db.FkDataProviderContract;
import com.talbera.nyanto.R;
import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskAlarmTable;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Export and import, the upgrades from versions 1 and 2, the provider's id paths and types. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTDLUpgradeExportTest {
	private ContentResolver m_resolver;

	@Before
	public void setUp() throws Exception {
		TestApp.new_process();
		m_resolver = TestApp.resolver();
	}

	/** "_id:body:color_tag" of each task in order_index order. */
	private String tasks() {
		StringBuilder sb = new StringBuilder();
		// Ordered by order_index; each body is fetched through the id path of taskBody, one query
		// per task.
		try (Cursor c = m_resolver.query(TaskMainTableTDL.URI, null, null, null, TaskMainTableTDL.ORDERINDEX)) {
			while (c.moveToNext()) {
				long id = TaskMainTableTDL.get_id(c);
				try (Cursor b = m_resolver.query(ContentUris.withAppendedId(TaskBodyTableTDL.URI, id), null, null, null, null)) {
					b.moveToFirst();
					// A space goes only between entries, giving for example "1:milk:1 2:bread:2".
					sb.append(sb.length() > 0 ? " " : "").append(id).append(':').append(TaskBodyTableTDL.get_text(b))
						.append(':').append(TaskMainTableTDL.get_color_tag(c));
				}
			}
		}
		return sb.toString();
	}

	/** "_id:task_time:alarm_setting" of each alarm row. */
	private String alarms() {
		StringBuilder sb = new StringBuilder();
		// Sorted by _id, so the string does not depend on the order in which rows were written.
		try (Cursor c = m_resolver.query(TaskAlarmTable.URI, null, null, null, "_id")) {
			while (c.moveToNext()) {
				sb.append(sb.length() > 0 ? " " : "").append(TaskAlarmTable.get_id(c)).append(':')
					.append(TaskAlarmTable.Reader.get_time(c)).append(':').append(TaskAlarmTable.Reader.get_alarm_setting(c));
			}
		}
		return sb.toString();
	}

	/** The list's loader reads on a worker thread: runs the main looper until the list holds rows (or 5 s pass). */
	private static int rows_when_loaded(ListView list, int rows) throws InterruptedException {
		TestApp.await(() -> list.getCount() == rows);
		// The count is returned even when the wait runs out, so the assertion reports how many
		// rows the list actually holds.
		return list.getCount();
	}

	@Test
	public void export_then_import_brings_back_the_exported_tasks_into_the_list() throws Exception {
		TaskMainTableTDL.Editor.insert(m_resolver, "milk", 1);
		long b = TaskMainTableTDL.Editor.insert(m_resolver, "bread", 2);
		// The list is started before the export, so the later steps also check that it reloads
		// after each change.
		MainActivityTDL main = TestApp.start_main().get();
		ListView list = main.findViewById(R.id.task_list_view);
		assertEquals(2, rows_when_loaded(list, 2));

		DataProviderTDL.user_cmd_export(m_resolver);
		// The backup file sits at the top of external storage under the name nyantodb, the same
		// path the next test blocks with a folder.
		File exported = new File(Environment.getExternalStorageDirectory(), "nyantodb");
		assertTrue(exported.length() > 0);

		TaskMainTableTDL.Editor.delete(m_resolver, b);
		assertEquals(1, rows_when_loaded(list, 1));

		DataProviderTDL.user_cmd_import(m_resolver);
		assertEquals(2, rows_when_loaded(list, 2));
		// The deleted task returns with its old _id 2 and tag 2, and both alarm rows come back at
		// time -1 with setting 0.
		assertEquals("1:milk:1 2:bread:2", tasks());
		assertEquals("1:-1:0 2:-1:0", alarms());
	}

	@Test
	public void import_that_cannot_copy_says_so_and_keeps_the_tasks() throws Exception {
		TaskMainTableTDL.Editor.insert(m_resolver, "milk", 1);
		// a folder holds the backup's name: nothing can be read from it
		assertTrue(new File(Environment.getExternalStorageDirectory(), "nyantodb").mkdirs());
		try {
			// The import must throw IllegalStateException; fail() catches a silent return.
			DataProviderTDL.user_cmd_import(m_resolver);
			fail();
		} catch (IllegalStateException expected) {
		}
		// The task written before the failed import is still there, unchanged.
		assertEquals("1:milk:1", tasks());
	}

	/** The schema that TableUpdater's steps start from: taskMain (color_tag from version 2) and taskBody, no taskAlarm. */
	private static class OldSchema extends FkDataProviderContract {
		/**
		 * Def extends TableDef so create can call field, defvalue, create_table and
		 * create_bijective_table without a prefix.
		 */
		static class Def extends TableDef {
			static void create(SQLiteDatabase db, int version) {
				String state = field(TaskMainTableTDL.STATE, "INTEGER", defvalue(0), "NOT NULL");
				String order = field(TaskMainTableTDL.ORDERINDEX, "INTEGER", defvalue(0), "NOT NULL");
				// An ordering column is part of both old layouts.
				String ordering = field("ordering", "INTEGER", defvalue(0), "NOT NULL");
				// Version 1 has no color_tag column; version 2 adds it with default 0.
				if (version == 1) {
					create_table(db, TaskMainTableTDL.TABLE_NAME, state, order, ordering);
				} else {
					create_table(db, TaskMainTableTDL.TABLE_NAME, state, order, ordering,
							field(TaskMainTableTDL.COLORTAG, "INTEGER", defvalue(0), "NOT NULL"));
				}
				// taskBody is made as the bijective partner of taskMain. The UPDATE in
				// write_old_database finds a body row for each newly inserted task, as the
				// expected bodies "old0" and "old1" show.
				create_bijective_table(db, TaskBodyTableTDL.TABLE_NAME, TaskMainTableTDL.TABLE_NAME,
						TaskBodyTableTDL.TEXT_DATA + " TEXT ");
			}
		}
	}

	/** Writes the provider's database file as the given version held it, with the tasks "old0", "old1" (tag 3 from version 2). */
	private static void write_old_database(int version) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("nyanto.db", 0, null);
		OldSchema.Def.create(db, version);
		for (int i = 0; i < 2; i++) {
			ContentValues v = new ContentValues();
			// Order indexes 1 and 2, so old0 comes before old1.
			v.put(TaskMainTableTDL.ORDERINDEX, i + 1);
			if (version >= 2) v.put(TaskMainTableTDL.COLORTAG, 3);
			long id = db.insert(TaskMainTableTDL.TABLE_NAME, null, v);
			db.execSQL("UPDATE taskBody SET textdata = ? WHERE _id = ?", new Object[] { "old" + i, id });
		}
		// Stamps SQLite's user_version with the old version number, then closes the file before
		// anything else opens it.
		db.setVersion(version);
		db.close();
	}

	@Test
	public void version_1_database_opens_at_start_with_color_tags_and_alarm_rows_added() throws Exception {
		// The file is written before start_main or any query, so the first open of the database
		// finds the old version.
		write_old_database(1);

		MainActivityTDL main = TestApp.start_main().get();

		assertEquals(2, rows_when_loaded((ListView) main.findViewById(R.id.task_list_view), 2));
		// Version 1 had no tags, so both tasks read tag 0, and each gets an alarm row at time -1
		// with setting 0.
		assertEquals("1:old0:0 2:old1:0", tasks());
		assertEquals("1:-1:0 2:-1:0", alarms());
	}

	@Test
	public void version_2_database_keeps_color_tags_and_gets_alarm_rows_and_their_trigger() {
		write_old_database(2);

		assertEquals("1:old0:3 2:old1:3", tasks());
		assertEquals("1:-1:0 2:-1:0", alarms());
		// A task inserted after the upgrade also gets its alarm row, so the insert trigger is in
		// place and not just the copied rows.
		long c = TaskMainTableTDL.Editor.insert(m_resolver, "new", 0);
		assertEquals("1:-1:0 2:-1:0 " + c + ":-1:0", alarms());
	}

	@Test
	public void manifest_provider_answers_id_paths_and_types_item_dir_or_nothing() {
		long a = TaskMainTableTDL.Editor.insert(m_resolver, "a", 0);
		long b = TaskMainTableTDL.Editor.insert(m_resolver, "b", 0);

		// Only b's alarm row gets time 5000 and setting 1; a's keeps the defaults.
		TaskAlarmTable.Editor.set(m_resolver, b, 5000, 1, TaskAlarmTable.ALARM_STATE_READY);
		assertEquals(a + ":-1:0 " + b + ":5000:1", alarms());
		for (long id : new long[] { a, b }) {
			// The selection combines with the _id in the path: for a, whose setting is 0, the
			// query finds nothing, and for b it finds one row.
			try (Cursor c = m_resolver.query(ContentUris.withAppendedId(TaskAlarmTable.URI, id), null,
					TaskAlarmTable.ALARM_SETTING + "=1", null, null)) {
				assertEquals(id == b ? 1 : 0, c.getCount());
			}
		}

		String auth = TestApp.AUTHORITY;
		// The authority resolves to DataProviderTDL, the provider the manifest registers for it.
		assertEquals(DataProviderTDL.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(auth, 0).name);
		// A table path has the dir type and an id path the item type, both built from the
		// authority and the table name.
		assertEquals("vnd.android.cursor.dir/vnd." + auth + ".taskMain", m_resolver.getType(TaskMainTableTDL.URI));
		assertEquals("vnd.android.cursor.item/vnd." + auth + ".taskAlarm",
				m_resolver.getType(ContentUris.withAppendedId(TaskAlarmTable.URI, b)));
		// A path with an extra segment matches no pattern, so getType gives null.
		assertNull(m_resolver.getType(Uri.parse("content://" + auth + "/taskBody/x/1")));
	}
}
