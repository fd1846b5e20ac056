/*
 * Keeps one text column per main-table row, in a sub table whose _id is the main table's _id.
 * TableDef.create_bijective_table adds triggers and a backfill so that every main row gets a
 * matching row here. values builds the ContentValues to write the column, and get_text reads it
 * back from a cursor.
 */
package com.talbera.fkandroid.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 全単射：Bijective Injectiveで、かつSurjective（全射：定義・値域が一致する）
 * 全ての値が必ずどこかとリンクしている事 */

public class BijectiveTextTable extends FkDataProviderContract {
    public static final String OWNER = "_id";
    public static final String TEXT_DATA = "textdata";
    
    /**
     * The column has no default, so a row created automatically for a new main row holds NULL
     * until it is updated.
     */
    protected static void create_table_impl(SQLiteDatabase db,String table, String main_table) {
        TableDef.create_bijective_table(db,table,main_table, TEXT_DATA + " TEXT ");
    }

    /**
     * Builds the same table, but auto-created rows start with an empty string instead of NULL.
     */
    protected static void create_table_impl_default_empty(SQLiteDatabase db,String table, String main_table) {
        TableDef.create_bijective_table(db,table,main_table, TEXT_DATA + " TEXT DEFAULT \"\"");
    }

    public static ContentValues values(String text) {
        ContentValues cv = new ContentValues();
        cv.put(TEXT_DATA, text);
        return cv;
    }

    public static String get_text(Cursor cursor) {
        return CursorCol.get_string(cursor, TEXT_DATA);
    }

}
