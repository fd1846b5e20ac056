/*
 * Routes debug commands to a content provider through a special DEBUG_CMD URI. The public helpers
 * build that URI with a "cmd" query parameter and send it as a delete call, with the SQL text or
 * table name carried in the where argument. try_debug_uri matches a received URI and then runs the
 * raw SQL, clears all records through the helper, or logs a table's rows. init_static must run
 * before any other method, because it sets the shared URI and matcher that both sides read.
 */
package com.talbera.fkandroid.db;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talbera.fkcommon.FkLog;

public class FkDataProviderDebugger {
    // DEBUG
	private static final String PATH_DEBUG_CMD = "DEBUG_CMD";
	/**
	 * Set only by init_static and null until then, so invoke_debug_command would throw
	 * NullPointerException if called before init.
	 */
	private static Uri DEBUG_URI;
	private static final int DEBUG_CMD_URI_MATCH = 1;
	
	
	// CMD
	private static final String DEBUG_COMMAND_KEY = "cmd";
    private static final int CMD_EXEC_SQL = 1;
    private static final int CMD_CLEAR_ALL_RECORDS = 2;
    private static final int CMD_PRINT_TABLE = 3;
    
    
	// 構築
	// 初期化
    protected static void init_static(final String AUTHORITY){
        DEBUG_URI = FkDataProviderContract.content_uri(PATH_DEBUG_CMD);

		// Only AUTHORITY/DEBUG_CMD maps to code 1, and every other URI yields NO_MATCH (-1).
		m_uriPattern = new UriMatcher(UriMatcher.NO_MATCH);
		m_uriPattern.addURI(AUTHORITY, 	PATH_DEBUG_CMD, 	DEBUG_CMD_URI_MATCH);
        
    }
    
    
    
	// URI PATTERN
	private static UriMatcher m_uriPattern;
	
	// 実行
	// URIのチェック
	protected static boolean
	try_debug_uri(ContentResolver resolver, Uri uri, String where, SQLiteDatabase db, FkDbHelper dbHelper){
		boolean uri_match = false;
		
		// A URI that does not match leaves uri_match false and runs nothing.
		if(m_uriPattern.match(uri) == DEBUG_CMD_URI_MATCH){
			uri_match = true;
			try{
				// A missing or non-numeric cmd makes parseInt throw, and the catch below wraps
				// that. A number with no case runs nothing but still returns true.
				int cmd = Integer.parseInt(uri.getQueryParameter(DEBUG_COMMAND_KEY));
				switch(cmd){
				case CMD_EXEC_SQL:		
					// WHEREに入ったものをそのままSQLとして実行する
					db.execSQL(where);
					break;
				case CMD_CLEAR_ALL_RECORDS:
					dbHelper.clear_all_records(resolver, db);
					break;
				case CMD_PRINT_TABLE:
					// Here the where argument holds the table name, not a condition.
					print_table_impl(db, where);
				}
			}catch(Exception ex){
				// The caller learns of a bad command or a failing SQL, as from any provider call.
				throw new IllegalArgumentException(ex);
			}
		}
		return uri_match;
	}
    
    
    // インタフェース
    protected static void invoke_debug_command(ContentResolver resolver, int cmd, String where){
    	// For example, cmd 3 gives the debug URI with "?cmd=3" appended.
    	Uri uri = DEBUG_URI.buildUpon().appendQueryParameter(DEBUG_COMMAND_KEY, String.valueOf(cmd)).build();
        // The delete call only carries the command, and its returned row count is ignored.
        resolver.delete(uri, where, null);
    }
    public static void exec_sql(ContentResolver resolver, String sql){
    	invoke_debug_command(resolver, CMD_EXEC_SQL, sql);
    }    
    public static void exec_cmd(ContentResolver resolver, int cmd){
    	// The where argument is null, so this fits commands that take no argument, such as
    	// clearing records.
    	invoke_debug_command(resolver, cmd, null);
    }
    public static void clear_all_records(ContentResolver resolver){
    	exec_cmd(resolver, CMD_CLEAR_ALL_RECORDS);
    }
    public static void print_table(ContentResolver resolver, String tableName){
    	invoke_debug_command(resolver, CMD_PRINT_TABLE, tableName);
    }
   
    
    // INTERNAL実装
    private static void print_table_impl(SQLiteDatabase db, String tableName){
        // A null column list selects every column, and the finally block closes the cursor even if
        // logging throws.
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        try {
            FkLog.info("*** print table %s ***", tableName);
            print_cursor(c);
        } finally {
            c.close();
        }
    }
    
    /**
     * The caller owns the cursor and must close it. After a non-empty print, the cursor sits past
     * the last row.
     */
    public static void print_cursor(Cursor c){
    	// An empty cursor returns before moveToFirst, so the do-while below always has a current
    	// row.
    	if(c.getCount() == 0){
    		FkLog.info("EMPTY!.");
    		return;
    	}
    	
    	StringBuilder sb = new StringBuilder();
    	
    	// カラム名
    	c.moveToFirst();
    	// The header line looks like "_id | name | ", with a trailing separator.
    	for(int i = 0; i < c.getColumnCount(); ++i){
    		sb.append(c.getColumnName(i));
    		sb.append(" | ");
    	}
    	FkLog.info(sb.toString());
    	
    	// データ
    	do{
    		// One builder is reused and cleared before each row.
    		sb.delete(0, sb.length());
    		for(int i = 0; i < c.getColumnCount(); ++i){
        		// A null returned by getString is appended as the text "null".
        		sb.append(c.getString(i));
        		sb.append(" | ");
        	}
        	FkLog.info(sb.toString());
    	}while(c.moveToNext()); 	
    }
}
