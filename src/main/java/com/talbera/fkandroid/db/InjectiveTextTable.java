/*
 * Describes a side table of text keyed by the _id of a main table. create_table_impl has the
 * shared TableDef helper create it with one TEXT column. The static helpers read that column from
 * a cursor, build an owner-match condition, and assemble ContentValues for a row.
 */
package com.talbera.fkandroid.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class InjectiveTextTable extends FkDataProviderContract {
    /**
     * The owner key is the table's own _id column.
     */
    protected static final String OWNER = "_id";
    public static final String TEXT_DATA = "textdata";

    protected static void create_table_impl(SQLiteDatabase db, String tableName, String mainTableName){
        FkDataProviderContract.TableDef.create_injective_table(db, 
                                                               tableName, 
                                                               mainTableName, 
                                                               TEXT_DATA + " TEXT"
                                                               );
    }
    


// Data access
    public static String
    get_text(Cursor c){
        return FkDataProviderContract.CursorCol.get_string(c, TEXT_DATA);
    }

// Search condition
    public static String
    sql_owner_is(final long id){
        // sql_owner_is(5) gives " _id=5 ".
        return FkSqlUtil.Pred.equal(OWNER, id);
    }

// Values    
    public static ContentValues
    values(final long owner, String data){
        ContentValues values = new ContentValues();
        // values(5, "abc") holds _id=5 and textdata="abc", so the owner id becomes the row's _id.
        values.put(OWNER, owner);
        values.put(TEXT_DATA, data);
        return values;
    }
}
