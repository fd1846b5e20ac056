/*
 * Abstract ContentProvider that maps content URIs onto SQLite tables held by an FkDbHelper from
 * the subclass. onCreate must run first: it publishes the authority to the contract class, builds
 * the URI matcher and creates the helper. Besides plain table and row access, delete and query
 * also carry raw SQL, debug hooks and subclass user commands, picked by matching the URI before
 * any table work. Each successful change notifies the URI's observers and then the helper, which
 * can notify related tables.
 */
package com.talbera.fkandroid.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talbera.fkcommon.FkLog;

import java.util.ArrayList;

abstract public class FkDataProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
	FkLog.verbose("create-data-provider");
	// The authority is stored statically, so content_uri and the debugger and special-query
	// classes can build URIs from it.
	String authority = get_provider_authority();
	FkDataProviderContract.set_provider_authority(authority);
	
	//ユーザコマンドuri取得
	m_userCmdUri = FkDataProviderContract.content_uri(PATH_USER_CMD);
	init_uri_pattern(authority);
	m_dbHelper = create_db_helper();
	return true;
    }

    abstract protected String get_provider_authority();
    abstract protected FkDbHelper create_db_helper();
    
    private void init_uri_pattern(String authority) {
	// UriMatcher checks patterns in the order they were added, so the fixed command paths go
	// before the "*" pattern, which would otherwise take them as table names.
	m_uriPattern = new UriMatcher(UriMatcher.NO_MATCH);
	m_uriPattern.addURI(authority, FkDataProviderContract.PATH_EXEC_SQL, URI_ID_EXEC_SQL);	
	m_uriPattern.addURI(authority, FkDataProviderContract.PATH_EXEC_MULTI_SQL, URI_ID_EXEC_MULTI_SQL);	
	m_uriPattern.addURI(authority, PATH_USER_CMD, URI_ID_USER_CMD);	
	
	// Two segments with a numeric second one, as in notes/5, is a row; a single segment such as
	// notes is a whole table.
	m_uriPattern.addURI(authority,"*/#",URI_ID_ROW);
	m_uriPattern.addURI(authority,"*",URI_ID_TABLE);
    }

    private String uri_to_where_clause(Uri uri, String select) {
	switch(m_uriPattern.match(uri)) {
	case URI_ID_ROW:
	    return "_id = " + uri.getLastPathSegment() + ((select == null) ? "" : " AND ("+select+")");
	case URI_ID_TABLE:
	    return select;
	}
	return select;
    }


    private static String content_uri_to_table_name(Uri uri) {
	// The first path segment is taken as the table name, and for a row URI the id segment is
	// ignored here.
	return uri.getPathSegments().get(0);
    }
    
    @Override
    public String getType(Uri uri) {
	// Stays null for command URIs and for anything that is neither a table nor a row URI.
	String r = null;
	switch(m_uriPattern.match(uri)) {
	case URI_ID_ROW:
	    r = FkDataProviderContract.mime_type("item",content_uri_to_table_name(uri));
	    break;
	case URI_ID_TABLE:
	    r = FkDataProviderContract.mime_type("dir",content_uri_to_table_name(uri));
	    break;
	}
	return r;
    }

    /**
     * Called from delete, where selection carries the SQL and selectionArgs carry the table names
     * to notify.
     */
    private boolean try_exec_sql(Uri uri, String sql, String[] notify_tables, SQLiteDatabase db) {
	if (m_uriPattern.match(uri) != URI_ID_EXEC_SQL) {
	    return false;
	}
	db.execSQL(sql);
	m_dbHelper.on_notify_after_exec_sql(notify_tables,getContext().getContentResolver());
	return true;
    }
    
    private boolean try_exec_multi_sql(Uri uri, String[] sqls, String[] notify_tables, SQLiteDatabase db) {
	if (m_uriPattern.match(uri) != URI_ID_EXEC_MULTI_SQL) {
	    return false;
	}
	// All statements run in one transaction. A null entry ends the list early, so a fixed-size
	// array may be only partly filled. If any statement throws, endTransaction rolls them all back
	// and no notification is sent.
	db.beginTransaction();
	try {
	    int i = 0;
	    while (i<sqls.length) {
		if (sqls[i] == null) {
		    break;
		}
		db.execSQL(sqls[i]);
		++i;
	    }
	    db.setTransactionSuccessful();
	    m_dbHelper.on_notify_after_exec_sql(notify_tables,getContext().getContentResolver());
	} finally {
	    db.endTransaction();
	}
	return true;
    }
    
    private boolean try_user_cmd(Uri uri, SQLiteDatabase db) {
	if (m_uriPattern.match(uri) != URI_ID_USER_CMD) {
	    return false;
	}
	invoke_user_cmd(uri, db, m_dbHelper);
	return true;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
	int r = 0;
	SQLiteDatabase db = m_dbHelper.getWritableDatabase();
	ContentResolver resolver = getContext().getContentResolver();
	
	// Special URIs are tried in turn (debug, single SQL, user command), and each returns 0. Only
	// plain table or row deletes reach db.delete.
	if (FkDataProviderDebugger.try_debug_uri(resolver,uri, selection, db, m_dbHelper)) {
	    return r;	    
	}
	if (try_exec_sql(uri, selection,selectionArgs, db)) {
	    return r;
	}
	if (try_user_cmd(uri,db)) {
	    return r;
	}

	r = db.delete(content_uri_to_table_name(uri), uri_to_where_clause(uri, selection), selectionArgs);
	// When no rows are deleted, no notification is sent.
	if (r > 0) {
	    resolver.notifyChange(uri, null);
	    m_dbHelper.on_notify_delete(content_uri_to_table_name(uri), resolver);
	}
	return r;
    }

    
    public static Uri build_insert_uri(Uri base, int on_conflict) {
	// The conflict algorithm travels as a query parameter, for example ?conflict=5 for
	// CONFLICT_REPLACE, and insert reads it back.
	return base.buildUpon().appendQueryParameter(CONFLICT_ALGORITHM_KEY, String.valueOf(on_conflict)).build();
    }
    
    public static void insert_with_on_conflict(ContentResolver resolver, Uri uri, ContentValues cv, int on_conflict) {
	resolver.insert(build_insert_uri(uri,on_conflict), cv);
    }
    
    public static void insert_or_replace(ContentResolver resolver, Uri uri, ContentValues cv) {
	insert_with_on_conflict(resolver,uri,cv,SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
	SQLiteDatabase db;
	Uri r;
	db = m_dbHelper.getWritableDatabase();
	
	// A missing or non-numeric parameter makes parseInt throw; the exception is caught, so
	// CONFLICT_ABORT stays.
	int conflict = SQLiteDatabase.CONFLICT_ABORT;
	try {
	    conflict = Integer.parseInt(uri.getQueryParameter(CONFLICT_ALGORITHM_KEY));
	} catch (Exception ex) {
	}
	
	// The table name comes from the last segment, so the URI must be a table URI. The returned URI
	// appends the new id to it.
	long row_id = db.insertWithOnConflict(uri.getLastPathSegment(),null, values, conflict);
	// insertWithOnConflict returns -1 on failure, which becomes a null result.
	if (row_id >= 0) {
	    r = ContentUris.withAppendedId(uri, row_id);
	    getContext().getContentResolver().notifyChange(r,null);
	    m_dbHelper.on_notify_insert(content_uri_to_table_name(uri), getContext().getContentResolver());
	} else {
	    FkLog.verbose("insert failed");
	    r = null;
	}
	return r;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String select, String[] selection_args, String sort_order) {
	Cursor r = null;
	SQLiteDatabase db;
	db = m_dbHelper.getWritableDatabase();

	// For the multi-SQL path, projection carries the statements and selection_args the tables to
	// notify, and the result is a null cursor.
	if (try_exec_multi_sql(uri, projection, selection_args, db)) {
	    return r;
	}
	
	if (FkDataProviderSpecialQuery.is_uri_match(uri)) {
	    r = FkDataProviderSpecialQuery.try_special_query(db, uri, projection, select, selection_args, sort_order);
	} else {
	    r = db.query(content_uri_to_table_name(uri), projection, uri_to_where_clause(uri, select), selection_args, null, null, sort_order);
	    // The cursor watches the queried URI, so notifyChange from delete, insert or update can
	    // refresh the observers.
	    r.setNotificationUri(getContext().getContentResolver(), uri);
	}
	return r;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
	    String[] where_args) {
	SQLiteDatabase db = m_dbHelper.getWritableDatabase();
	int r;
	
	// Update has no command routing; a row URI is narrowed to its id by uri_to_where_clause.
	r = db.update(content_uri_to_table_name(uri), values, uri_to_where_clause(uri, where), where_args);
	if (r > 0) {
	    getContext().getContentResolver().notifyChange(uri, null);
	    m_dbHelper.on_notify_update(content_uri_to_table_name(uri), getContext().getContentResolver());
	}
	return r;
    }
    
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
	SQLiteDatabase db = m_dbHelper.getWritableDatabase();
	// super.applyBatch calls this provider's insert, update and delete for each operation. If one
	// throws, the transaction is never marked successful, so endTransaction rolls back the whole
	// batch.
	db.beginTransaction();
	try {
	    ContentProviderResult[] r = super.applyBatch(operations);
	    db.setTransactionSuccessful();
	    return r;
	} finally {
	    db.endTransaction();
	}
    }
    
    protected static Uri get_user_cmd_uri() { return m_userCmdUri; }

    protected static Uri build_user_cmd_uri(String key, int value) {
	return get_user_cmd_uri().buildUpon().appendQueryParameter(key,String.valueOf(value)).build();
    }

    /**
     * Reached only from delete, when the URI matches the USER_CMD path.
     */
    abstract protected void invoke_user_cmd(Uri uri, SQLiteDatabase db, FkDbHelper dbhelper);
    
    private static final int URI_ID_TABLE = 1, URI_ID_ROW = 2, URI_ID_EXEC_SQL = 3, URI_ID_EXEC_MULTI_SQL = 4, URI_ID_USER_CMD = 5;
    private FkDbHelper m_dbHelper;
    private UriMatcher m_uriPattern;
    /**
     * Static and set in onCreate, so it is null before the provider is created.
     */
    private static Uri m_userCmdUri;
    private static final String PATH_USER_CMD = "USER_CMD";
    
    private static final String CONFLICT_ALGORITHM_KEY = "conflict";

}
