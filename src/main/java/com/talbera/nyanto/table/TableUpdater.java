/*
 * Upgrades the schema one version at a time: the entry at position k-1 moves version k to k+1, so
 * going from 1 to 3 runs both steps in turn.
 */
package com.talbera.nyanto.table;

import android.database.sqlite.SQLiteDatabase;

import com.talbera.fkcommon.FkLog;

public class TableUpdater
{
	interface Updater {
		void update( SQLiteDatabase db );
	}
	
	
	private static Updater[] updaters()
	{
		Updater[] updaters =
		{
			// 1 --> 2
			new Updater()
			{
				@Override public void update( SQLiteDatabase db ) {
					// Existing rows get 0 through the column default.
					db.execSQL( "ALTER TABLE " + TaskMainTableTDL.TABLE_NAME  +
							" ADD " + TaskMainTableTDL.COLORTAG + " INTEGER DEFAULT 0 NOT NULL" );
				}
			},

			// 2 --> 3
			new Updater()
			{
				@Override public void update( SQLiteDatabase db ) {
					TaskAlarmTable.Creator.create( db, TaskMainTableTDL.TABLE_NAME );
				}
			}
		};
		
		return updaters;
	}
	
	
	static public void update( SQLiteDatabase db, int old_version, int new_version )
	{
		FkLog.verbose( "upgrade-db %d to %d", old_version, new_version );
		Updater[] updaters = updaters();
		
		for( int i=old_version; i < new_version; ++i )
		{
			// Each step needs an entry; for old 2 and new 3, only updaters[1] runs.
			updaters[i-1].update( db );
		}
	}
}
