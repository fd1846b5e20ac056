/*
 * Base SQLite open helper. It hands schema creation to subclasses, turns on foreign keys and
 * recursive triggers on each writable open, and broadcasts change notices for the tables that a
 * statement touched. Subclasses supply init_db, the three per-table notify hooks, and
 * clear_all_records, which the debug command path calls.
 */
package com.talbera.fkandroid.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbera.fkcommon.FkLog;

public abstract class FkDbHelper extends SQLiteOpenHelper {
	protected FkDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	
    protected abstract void init_db(SQLiteDatabase db);
    protected abstract void on_notify_insert(String table, ContentResolver rsolver);
    protected abstract void on_notify_update(String table, ContentResolver rsolver);
    protected abstract void on_notify_delete(String table, ContentResolver rsolver);
    protected abstract void clear_all_records(ContentResolver resolver, SQLiteDatabase db);
    
    
    public void onCreate(SQLiteDatabase db){
        FkLog.verbose("create DB");
        init_db(db);
    }
	
	
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        if(db.isReadOnly() == false){
            FkLog.verbose("trun on foreign_keys.");
            db.execSQL("PRAGMA foreign_keys=on");
            db.execSQL("PRAGMA recursive_triggers=on");
        }
    }
    
    // クエリ実行後にテーブル名を取得して、内容に変更があったことを通知するためのもの    
    protected void on_notify_after_exec_sql(String[] tables, ContentResolver resolver){
		// A null array notifies nothing.
		if(tables != null){
			// Only table names are passed, so for each one the URI observers get notified and then
			// all three hooks run, whatever kind of change it was.
			for(String x:tables){		            
    			resolver.notifyChange(
	                FkDataProviderContract.content_uri(x), null);
    			
    			on_notify_insert(x, resolver);
    			on_notify_update(x, resolver);
    			on_notify_delete(x, resolver);
            }
		}
    }
}
