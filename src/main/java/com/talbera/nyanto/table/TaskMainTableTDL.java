/*
 * Defines the main task table and the triggers that keep its display order consistent, and wraps
 * its writes and queries in resolver calls. Creator builds the table, an index on order_index, an
 * insert trigger that puts each new task after the current last one, two update triggers that
 * shift neighbouring rows when a task moves, and the body and alarm sub tables. Editor.insert
 * makes a main row and then a body row keyed by its id. Editor.reorder only writes the new
 * order_index and leaves the shifting to the triggers.
 */
package com.talbera.nyanto.table;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talbera.fkandroid.db.FkDataProviderContract;
import com.talbera.fkandroid.db.FkSqlUtil;

public class TaskMainTableTDL extends FkDataProviderContract
{
	public static final String TABLE_NAME	= "taskMain";
	public static final String ID			= "_id";
	
	public static final String STATE  		= "state";
	public static final long   STATE_ACTIVE	 = 0;
	private static final long  STATE_FINISHED = 1;
	public static boolean is_finished(Cursor c) { return CursorCol.get_int(c, STATE) == STATE_FINISHED; }
	/**
	 * SQL condition qualified with the table name, so it can be used where other tables share the
	 * query.
	 */
	public static String sql_is_finished() { return FkSqlUtil.TableCol.equals(TABLE_NAME, STATE, STATE_FINISHED); }
	
	public static final String ORDERINDEX	= "order_index";
	public static long get_order_index( Cursor cursor ) { return CursorCol.get_long( cursor, ORDERINDEX ); } // 表示用順序用コラムを取得するユーティリティ
	
	private static final String ORDERING	= "ordering";  // 順序一時格納用コラム（trigger対策）
	
	public static final String COLORTAG		= "color_tag";
	public static int get_color_tag( Cursor cursor ) { return CursorCol.get_int( cursor, COLORTAG ); } // 色タグを取得するユーティリティ

	
	private static final String TRIGGER_REORDER_ASCEND	 = "on_reoder_task_ascend";  // UPDATE OF order_index の為の trigger名
	private static final String TRIGGER_REORDER_DESCEND	 = "on_reoder_task_descend";  // UPDATE OF order_index の為の trigger名

	public static final Uri URI = content_uri(TABLE_NAME);

	
	//////////////////////////////
	// create main table
	//////////////////////////////////
	public static class Creator extends FkDataProviderContract.TableDef
	{
		///////////////////////
		// main table
		///////////////////////
		public static void create( SQLiteDatabase db )
		{
			// The CHECK allows only states 0 and 1, so writing any other state fails.
			create_table( db, TABLE_NAME,
				field(STATE,	 "INTEGER", defvalue(STATE_ACTIVE), "NOT NULL", check(FkSqlUtil.List.in(STATE, new long[]{ STATE_ACTIVE, STATE_FINISHED }))),
				field(ORDERINDEX, "INTEGER", defvalue(0), "NOT NULL"),
				field(ORDERING,	 "INTEGER", defvalue(0), "NOT NULL"),
				field(COLORTAG,	 "INTEGER", defvalue(0), "NOT NULL")
			);
			create_index(
					db,
					TABLE_NAME,
					"task_orderindex_index",
					new String[] { ORDERINDEX }  // ORDERINFO で index を作成
			);
			create_trigger_for_orderindex( db );

			///////////////////////
			// sub tables
			///////////////////////
			TaskBodyTableTDL.create_table( db, TABLE_NAME );
			// Creating the sub tables here means init_db needs just this one call; databases from
			// older versions get the alarm table through TableUpdater instead.
			TaskAlarmTable.Creator.create( db, TABLE_NAME );
		}

		
		private static void create_trigger_for_orderindex( SQLiteDatabase db )
		{
			// taskMain insert 時の order_index を直前の最大 order index + 1 で初期化する。
			String sql;
			String takeMaxValueOfColumn = FkSqlUtil.Select.max_of_col( TABLE_NAME, ORDERINDEX );
			// The trigger runs after the new row exists with the default order_index 0, so the
			// maximum counts that row too: with existing tasks up to 4 the new one gets 5, and in
			// an empty table it gets 1.
			sql = FkSqlUtil.Update.row( TABLE_NAME, NEW(ID), new String[]{ (ORDERINDEX + "=" + takeMaxValueOfColumn + " + " + 1) } );
			create_trigger( db, "on_insert_task", "AFTER INSERT", TABLE_NAME, null, sql );

			// taskMain　の任意のエントリーの order_indexを N -> M に変更する時、
			// M < N の場合 index がMからN-1 までを 1増し N を M、M > N の場合 index がN+1からMまでを -1 し Mを N にして、
			// 逆にindexが 非一意になるのを防ぐ（このためだけに ordering 終了フラグを利用
			create_on_reorder_trigger( db, TRIGGER_REORDER_DESCEND, "<", "+1", NEW(ORDERINDEX), OLD(ORDERINDEX) );
			// Worked example with tasks at 2, 3, 4 and 5: moving the task at 5 to 2 fires the
			// descending trigger and raises the others in 2..5 to 3, 4 and 5; moving the task at 2
			// to 5 fires the ascending trigger and lowers the others in 2..5 to 2, 3 and 4.
			create_on_reorder_trigger( db, TRIGGER_REORDER_ASCEND,  ">", "-1", OLD(ORDERINDEX), NEW(ORDERINDEX) );
		}
		private static void create_on_reorder_trigger(
			SQLiteDatabase db,
			String  triggerName,
			String  sign,
			String  dest_update_delta,
			String  dest_update_range_begin,
			String  dest_update_range_end
		)
		{
			String ne0   = is_exists(TABLE_NAME,
							FkSqlUtil.Pred.not_equal(ORDERING,0));
			// No shift is needed when no other row holds the new index, e.g. when a task is moved
			// past the last position.
			String exest = is_exists(TABLE_NAME,
							FkSqlUtil.List.and(
								FkSqlUtil.Pred.not_equal(ID, NEW(ID)),
								FkSqlUtil.Pred.equal(ORDERINDEX, NEW(ORDERINDEX))));
			// The flag test stops the shift from firing these triggers again, since the shift
			// itself updates order_index on other rows.
			String when = FkSqlUtil.List.and(
							"not " + ne0, // ordering frag
							exest,
							NEW(ORDERINDEX) + sign + OLD(ORDERINDEX) );
			
			// The flag updates touch only ordering, so they do not fire the triggers defined here,
			// which watch order_index.
			String qlist[] =
			{
				// ordering フラグを ON
				FkSqlUtil.Update.row( TABLE_NAME, NEW(ID), new String[]{ ORDERING + "=" + 1 } ),
				
				// order_index の範囲のレコードを＋１（または-1）
				FkSqlUtil.Update.set_where( TABLE_NAME,
					ORDERINDEX + "=" + ORDERINDEX + dest_update_delta,
					FkSqlUtil.List.and(
						FkSqlUtil.Pred.not_equal(ID, NEW(ID)),
						FkSqlUtil.Range.range(
							dest_update_range_begin,
							"<=",
							ORDERINDEX,
							"<=",
							dest_update_range_end )
						)
				),
				// ordering フラグを OFF
				FkSqlUtil.Update.row( TABLE_NAME, NEW(ID), new String[]{ ORDERING + "=" + 0 } )
			};

			create_trigger( db, triggerName, "AFTER UPDATE OF " + ORDERINDEX, TABLE_NAME, when, qlist );
		}
	}
	
	
	/////////////////////////////////////
	// Operation to TDL table
	/////////////////////////////////////
	public static class Editor
	{
		public static ContentValues values()
		{
			return empty_content_values();
		}
		
		public static void delete(ContentResolver resolver, long id) {
			FkSqlUtil.Resolver.delete( resolver, URI, id );
		}
		
		public static void delete_all_finished(ContentResolver resolver) {
			resolver.delete(URI, FkSqlUtil.Pred.equal(STATE, STATE_FINISHED), null);
		}
		
		private static long insert(ContentResolver resolver, int taskColorTag) {
			ContentValues values = values();
			values.put( TaskMainTableTDL.COLORTAG, taskColorTag );
			Uri insertedItemUri = resolver.insert( URI, values );
			// The new id is parsed from the URI the provider returns for the insert.
			return ContentUris.parseId(insertedItemUri);
		}
		public static long insert(
				ContentResolver resolver,
				String task_body,
				int taskColorTag
		)
		{
			// These are two separate resolver calls, so the main row is visible before its body is
			// written.
			long id = insert( resolver, taskColorTag );
			TaskBodyTableTDL.TableOpe.update_body( resolver, id, task_body );
			return id;
		}
		public static void reorder(
				ContentResolver resolver,
				long id,
				long new_index)
		{
			ContentValues values = new ContentValues();
			values.put( ORDERINDEX, new_index);
			FkSqlUtil.Resolver.update( resolver, URI, id, values );
		}
		public static void set_finished(
				ContentResolver resolver,
				long id,
				boolean is_finished
		)
		{
			ContentValues values = new ContentValues();
			// true is stored as 1 and false as 0.
			values.put( STATE, is_finished? STATE_FINISHED: STATE_ACTIVE );
			FkSqlUtil.Resolver.update( resolver, URI, id, values );
		}
		public static void set_color_tag(
				ContentResolver resolver,
				long id,
				int colortag
		)
		{
			ContentValues values = new ContentValues();
			values.put( COLORTAG, colortag );
			FkSqlUtil.Resolver.update( resolver, URI, id, values );
		}
	}
	
	
	//////////////////////////////////
	// Query to TDL table
	//////////////////////////////////
	public static class Queryer
	{
		public static boolean exists_finished(ContentResolver resolver) {
			return
				FkSqlUtil.Resolver.query_exists(resolver, URI,
				FkSqlUtil.Pred.equal(STATE, STATE_FINISHED));
		}
	}
}
