/*
 * Text table holding one body per taskMain row, built on BijectiveTextTable.
 * TaskMainTableTDL.Creator.create calls create_table with its own table name. Its Editor.insert
 * calls update_body with the new row's id right after inserting that row.
 */
package com.talbera.nyanto.table;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talbera.fkandroid.db.BijectiveTextTable;
import com.talbera.fkandroid.db.FkSqlUtil;

public class TaskBodyTableTDL extends BijectiveTextTable
{
	public static final String TABLE_NAME	= "taskBody";
	public static final Uri URI = content_uri(TABLE_NAME);
	
	
	//////////////////////////////////
	// create this table
	//////////////////////////////////
	protected static void create_table( SQLiteDatabase db, String ownerTableName )
	{
		create_table_impl( db, TABLE_NAME, ownerTableName );
	}
	
	
	//////////////////////////////////
	// operation for this table
	//////////////////////////////////
	public static class TableOpe
	{
		public static void update_body( ContentResolver resolver, long taskMainTableId, String body )
		{
			// The row is chosen by the id of the task's main row.
			FkSqlUtil.Resolver.update( resolver, URI, taskMainTableId, values(body) );
		}
	}
}
