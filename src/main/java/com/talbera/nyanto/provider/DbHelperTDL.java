/*
 * Builds the task schema when the database is first created and hands version upgrades to
 * TableUpdater. init_db creates the main table inside one transaction, and that table in turn
 * creates its body and alarm sub tables. clear_all_records empties the main table, and the three
 * insert, update and delete notify hooks do nothing.
 */
package com.talbera.nyanto.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talbera.fkandroid.db.FkDbHelper;
import com.talbera.fkandroid.db.FkSqlUtil;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.table.TableUpdater;
import com.talbera.nyanto.table.TaskMainTableTDL;

public class DbHelperTDL extends FkDbHelper
{
	protected DbHelperTDL(
			Context context,
			String name,
			SQLiteDatabase.CursorFactory factory,
			int version
	)
	{
		super( context, name, factory, version );
	}


	@Override protected void on_notify_insert( String query, ContentResolver resolver ) {}
	@Override protected void on_notify_update( String query, ContentResolver resolver ) {}
	@Override protected void on_notify_delete( String query, ContentResolver resolver ) {}

	@Override protected void init_db( SQLiteDatabase db )
	{
		FkLog.verbose( "begin-init-db-TDL" );
		// Without setTransactionSuccessful, endTransaction rolls back, so a failure partway leaves
		// no half-built schema.
		db.beginTransaction();
		try
		{
			TaskMainTableTDL.Creator.create( db );
				
			db.setTransactionSuccessful();
			FkLog.verbose( "end-init-db-TDL" );
		}
		finally {
			db.endTransaction();
		}
	}

	@Override protected void clear_all_records( ContentResolver resolver, SQLiteDatabase db )
	{
		db.beginTransaction();
		try
		{
			db.execSQL( FkSqlUtil.Delete.where(TaskMainTableTDL.TABLE_NAME, null) );
			db.setTransactionSuccessful();
			resolver.notifyChange( TaskMainTableTDL.URI, null );
		}
		finally {
			db.endTransaction();
		}
	}


	@Override
	public void onUpgrade(
			SQLiteDatabase db,
			int oldVersion,
			int newVersion
	)
	{
		 // Each version step from oldVersion up to newVersion runs in order.
		 TableUpdater.update( db, oldVersion, newVersion );
	}
}
