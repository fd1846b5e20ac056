/*
 * Lets a caller read a table's entry in SQLite's sqlite_sequence, the largest AUTOINCREMENT rowid
 * used, through the ContentResolver. The client side builds a FK_SPECIAL_QUERY URI with cmd=1 and
 * filters on name=tableName. try_special_query matches that URI and queries SQLITE_SEQUENCE with
 * the given projection and selection. init_static must run first to set the shared URI and
 * matcher.
 */
package com.talbera.fkandroid.db;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talbera.fkcommon.FkLog;

/**
 * DataProviderが許容していない、特殊型のクエリ
 */
public class FkDataProviderSpecialQuery {
	// コマンドID
    private static final int CMD_LAST_INSERTED_ROWID = 1;
    
	// パス文字列
	private static final String PATH_SPECIAL_QUERY = "FK_SPECIAL_QUERY";

	// QueryのURI
    private static Uri SPECIAL_QUERY_URI;
	
	// URIパターンの表現
	private static final int CODE_URI_MATCH = 1;
	private static UriMatcher m_uriPattern;
	
	// パラメータキー
	static private String PARAM_KEY = "cmd";
    
    // 全体の初期化
	protected static void init_static(final String AUTHORITY){
		SPECIAL_QUERY_URI = FkDataProviderContract.content_uri(PATH_SPECIAL_QUERY);
		
		m_uriPattern = new UriMatcher(UriMatcher.NO_MATCH);
		m_uriPattern.addURI(AUTHORITY, PATH_SPECIAL_QUERY, CODE_URI_MATCH);
	}
	
	
	// 直近のROW_IDを問い合わせる
    private static Cursor query_sqlite_sequence(ContentResolver resolver, String tableName){    	
    	// Selects all columns, with the table name bound to the "name=?" placeholder.
    	return resolver.query(
    			SPECIAL_QUERY_URI.buildUpon().appendQueryParameter(PARAM_KEY, String.valueOf(CMD_LAST_INSERTED_ROWID)).build(), 
    			new String[]{"*"}, "name=?", new String[]{tableName}, null);    
    }    
    
    public static long query_last_inserted_rowid(ContentResolver resolver, String tableName){
        Cursor cursor = query_sqlite_sequence(resolver, tableName);
        // The result stays 0 when there is no cursor or no row, as for a table that has never had
        // an insert.
        long id = 0;
        if(cursor != null && cursor.moveToFirst()){
            // The seq column holds the largest rowid handed out for that table.
            id = cursor.getLong(cursor.getColumnIndex("seq"));
        }
        
        if(cursor != null){
            cursor.close();
        }
        return id;
    }
	
	// 処理
	protected static boolean is_uri_match(Uri uri){
		return m_uriPattern.match(uri) == CODE_URI_MATCH;
	}
    
    // uriをパースして、ユニーククエリとして実行する
    protected static Cursor try_special_query(
    		SQLiteDatabase db, Uri uri, 
    		String[] projection,
            String selection, 	String[] selectionArgs,
            String sortOrder){

    	Cursor cursor = null;
    	
    	if(is_uri_match(uri)){
            // A missing or non-numeric cmd makes parseInt throw NumberFormatException, which is
            // not caught here.
            int cmd = Integer.parseInt(uri.getQueryParameter(PARAM_KEY));
            switch(cmd){
            case CMD_LAST_INSERTED_ROWID:
                FkLog.verbose("special-query");
                cursor = db.query("SQLITE_SEQUENCE", projection, selection, selectionArgs, null, null, null);
                break;
            }
        }
    	
    	
    	
    	// Returns null for a URI that does not match or an unknown command number.
    	return cursor;
    	
    }
}
