/*
 * Static helpers shared by the provider and table classes: the stored authority and the URIs and
 * MIME types built from it, cursor column readers, and TableDef, which writes CREATE TABLE, index
 * and trigger SQL. Links between tables are enforced by triggers rather than by foreign key
 * clauses. create_references_triggers aborts writes that point at a missing parent, and on parent
 * delete it cascades, sets a default or blocks. create_bijective_table adds an insert trigger and
 * a backfill so that each main row has a sub row. set_provider_authority must run before any URI
 * helper.
 */
package com.talbera.fkandroid.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talbera.fkandroid.loader.FkCursorLoaderBuilder;

public class FkDataProviderContract extends FkSqlUtil {
    protected static class TableDef {
        public static final int ON_DELETE_NONE=0, ON_DELETE_CASCADE=1, ON_DELETE_SET=2;

        static String sql_create_table_impl(String name, boolean auto_increment, String ... col_def) {
            // For example, ("t", true, "a TEXT") gives "CREATE TABLE t(_id INTEGER PRIMARY KEY
            // AUTOINCREMENT,a TEXT)". Without auto_increment, _id is still an INTEGER PRIMARY KEY,
            // so SQLite fills it when NULL is inserted.
            String r =
                    "CREATE TABLE " + name +
                            "(" +
                            ID_COLUMN + " INTEGER PRIMARY KEY"
                            + (auto_increment ? " AUTOINCREMENT" : "")
                    ;
            for (int i=0; i<col_def.length; ++i) {
                r += "," + col_def[i];
            }
            return r + ")";
        }

        public static String field(String name, String ... options) {
            // For example, field("n","TEXT","NOT NULL") gives "n TEXT NOT NULL".
            String r = name;
            for (String s : options) {
                r += " " + s;
            }
            return r;
        }

        public static String defvalue(int v) { return " DEFAULT " + String.valueOf(v); }
        public static String defvalue(long v) { return " DEFAULT " + String.valueOf(v); }
        public static String references(String ref_table, String ref_col, String on_delete) {
            // on_delete is placed into the SQL as given, for example "CASCADE", unlike the int
            // codes that create_references_triggers takes.
            return " REFERENCES "+ref_table+"("+ref_col+") ON DELETE "+on_delete+" ON UPDATE CASCADE ";
        }
        public static String check(String predicate) {
            return " CHECK("+predicate+")";
        }

        //table, name ...
        public static void create_unique_index(SQLiteDatabase db, String table, String name, String ... col_def) {
            create_index(db, table, name, true, col_def);
        }
        public static void create_index(SQLiteDatabase db, String table, String name, String ... col_def) {
            create_index(db, table, name, false, col_def);
        }
        public static void create_index(SQLiteDatabase db, String table, String name, boolean is_unique, String ... col_def) {
            // Columns are comma-joined into the index. execSQL throws if an index with this name
            // already exists.
            String sql = "CREATE " + (is_unique ? "UNIQUE " : "") + "INDEX " + name + " ON " + table + "(" + FkSqlUtil.List.comma(col_def) + ")";
            db.execSQL(sql);
        }

        public static void create_table(SQLiteDatabase db, String name, String ... col_def) {
            db.execSQL(sql_create_table_impl(name, true, col_def));
        }

        //主テーブルで連番を生成する。sub_tableには連番は生成しない。
        public static void create_injective_table(SQLiteDatabase db, String sub_table, String main_table, String ... col_def) {
            // Sub-table ids come from the main table, so there is no AUTOINCREMENT. The triggers
            // require every sub id to exist in main and delete sub rows along with their main row,
            // but they do not create sub rows.
            db.execSQL(sql_create_table_impl(sub_table, false, col_def));
            create_references_triggers(db, sub_table, ID_COLUMN, main_table, ID_COLUMN, ON_DELETE_CASCADE,null,null);
        }

        public static void create_bijective_table(SQLiteDatabase db, String sub_table, String main_table, String ... col_def) {
            // Builds on the injective setup by adding an AFTER INSERT trigger on the main table
            // and then backfilling rows for the existing main ids. Other sub columns take their
            // defaults.
            db.execSQL(sql_create_table_impl(sub_table, false, col_def));
            create_references_triggers(db, sub_table, ID_COLUMN, main_table, ID_COLUMN, ON_DELETE_CASCADE,null,null);
            {
                String trigger="on_insert_"+main_table+"_auto_insert_"+sub_table;
                // The triggered insert sets off the sub table's BEFORE INSERT check, which passes
                // because the main row already exists.
                db.execSQL(build_sql_create_trigger(trigger, "AFTER INSERT",main_table,null,
                        "INSERT INTO "+sub_table+"("+ID_COLUMN+")Values("+NEW(ID_COLUMN)+")"));
            }
            {	//dstに存在してsrcに存在しないIDと値で埋める(初期実行用)
                //subがmainのサブテーブルでIDが共通の場合のみ存在しうる
                db.execSQL("INSERT INTO "+sub_table+sql_parenthesize(ID_COLUMN)+" SELECT "+ID_COLUMN+" FROM "+main_table);
            }
        }

        public static String trigger_raise_abort(String msg) {
            // msg sits inside single quotes, so it must not contain a quote.
            return " SELECT RAISE( ABORT, '" + msg + "')";
        }


        public static String build_sql_create_trigger(String trigger_name, String type_sql, String table, String when, String ... content_sql) {
            // For example, ("t","AFTER INSERT","x",null,"S1","S2") gives "CREATE TRIGGER t AFTER
            // INSERT ON x  BEGIN S1;S2; END;". A non-null when adds " WHEN ..." before BEGIN.
            String r =
                    "CREATE TRIGGER " + trigger_name + " " + type_sql +
                            " ON " + table +
                            ((when != null) ? (" WHEN " + when) : (" ")) +
                            " BEGIN ";
            for (int i=0; i<content_sql.length; ++i) {
                r += content_sql[i] + ";";
            }
            r += " END;";
            return r;
        }
        public static void create_trigger(SQLiteDatabase db, String trigger_name, String type_sql, String table, String when, String ... content_sql) {
            db.execSQL(build_sql_create_trigger(trigger_name, type_sql, table, when, content_sql));
        }

        //table.col in (ref_table.ref_col) -> integrityed
        //col->ref_col of rel is proper definition
        public static void create_references_triggers(SQLiteDatabase db, String table, String col, String ref_table, String ref_col, int on_delete, String on_delete_decline, String on_delete_default)
        {
            // Trigger names are built from this tag, for example "_memo__id_references_item__id",
            // so each table/column/reference set can be created only once.
            String rel_str = "_"+table+"_"+col+"_references_"+ref_table+"_"+ref_col;
            // The condition is true when the new value is non-null and no ref_table row holds it,
            // so NULL references are allowed.
            String not_exists = FkSqlUtil.List.and(
                    FkSqlUtil.Pred.is(NEW(col), NOT_NULL),
                    is_not_exists(ref_table, FkSqlUtil.TableCol.equals(ref_table, ref_col, NEW(col)))
            );
            //insert,update -> ref_table.ref_col exists
            {	//When entered col, must have the ref-value on another table as ref_col
                db.execSQL(build_sql_create_trigger("insert" + rel_str, "BEFORE INSERT", table, not_exists, TableDef.trigger_raise_abort("constraint failed insert" + rel_str)));
            }
            {	//Same as above, but for foreign key update 				
                // The check runs after the update, but RAISE(ABORT) still undoes the whole
                // statement.
                db.execSQL(build_sql_create_trigger("update" + rel_str, "AFTER UPDATE OF "+col, table, not_exists, TableDef.trigger_raise_abort("constraint failed update" + rel_str)));
            }

            //delete,update -> table.col
            //table.col <-> ref_table.ref_col
            rel_str = "_ref_target"+rel_str;	//col(x)ref_col -> col <- ref_col

            // Picks the child rows that match the parent row being deleted or updated.
            String where_ref = col + "=" + OLD(ref_col);
            {	//When deleting ref_col, must have .col references.
                // CASCADE deletes the children and SET writes on_delete_default into col; both are
                // gated by on_delete_decline as a WHEN clause, and run every time when it is null.
                // Any other code aborts the parent delete while children still refer to it.
                switch (on_delete) {
                    case TableDef.ON_DELETE_CASCADE:
                        db.execSQL(build_sql_create_trigger("delete" + rel_str, "AFTER DELETE", ref_table, on_delete_decline,FkSqlUtil.Delete.where(table, where_ref)));
                        break;
                    case TableDef.ON_DELETE_SET:
                        db.execSQL(build_sql_create_trigger("delete" + rel_str, "AFTER DELETE", ref_table, on_delete_decline,FkSqlUtil.Update.set_where(table, col+"="+on_delete_default, where_ref)));
                        break;
                    default:
                        String table_value_exists = is_exists(table,FkSqlUtil.TableCol.equals(table, col, OLD(ref_col)));
                        //等しい(ref)テーブルの方の値を削除する(infoのDELETE)ためには、表の方(info)には該当の値が存在していてはいけない。
                        db.execSQL(build_sql_create_trigger("delete" + rel_str, "AFTER DELETE", ref_table, table_value_exists,TableDef.trigger_raise_abort("constraint failed insert" + rel_str)));
                        break;
                }
            }
            {	//Same as delete, but for update
                // Changing the key in the parent rewrites col in its children, so they follow the
                // new value.
                db.execSQL(build_sql_create_trigger("update" + rel_str, "AFTER UPDATE OF "+ref_col, ref_table, null,FkSqlUtil.Update.set_where(table, col+"="+NEW(ref_col), where_ref)));
            }
        }
    }


    /**
     * These are SQL keywords for building predicates, not Java null.
     */
    protected static final String NULL = "NULL", NOT_NULL = "NOT NULL";

    public static final String ID_COLUMN = "_id";


    /**
     * FkDataProvider.onCreate calls this; content_uri, mime_type and the debugger and
     * special-query helpers need it set first.
     */
    static public void set_provider_authority(String authority) {
        AUTHORITY = authority;
        FkDataProviderDebugger.init_static(AUTHORITY);
        FkDataProviderSpecialQuery.init_static(AUTHORITY);
    }

    /**
     * Booleans are stored as 1 or 0, and CursorCol.get_boolean reads any nonzero value as true.
     */
    static protected final int TRUE = 1;
    static protected final int FALSE = 0;

    //general
    static public class CursorCol {
        /**
         * getColumnIndex returns -1 for a column that is missing, so each reader needs the column
         * in the cursor's projection.
         */
        static public int get_int(Cursor c, String name) { return c.getInt(c.getColumnIndex(name)); }
        static public long get_long(Cursor c,  String name) { return c.getLong(c.getColumnIndex(name)); }
        static public boolean get_boolean(Cursor c, String name) { return c.getInt(c.getColumnIndex(name)) != 0; }
        static public String get_string(Cursor c, String name) { return c.getString(c.getColumnIndex(name)); }
        static public boolean is_null(Cursor c, String name) { return c.isNull(c.getColumnIndex(name)); }
    }


    static protected void notify_change_if_match(ContentResolver resolver, Uri target_uri, String modified_table, String ... table) {
        // Notifies target_uri at most once, and only when modified_table is in the list.
        for(int i=0; i<table.length; ++i) {
            if (modified_table.equals(table[i])) {
                resolver.notifyChange(target_uri,null);
                break;
            }
        }
    }

    static public FkCursorLoaderBuilder create_multi_table_cursor_loader_builder(Context context, String ... table) {
        // Projects the first table's id as _id and joins each later table on an equal _id. The
        // table array must have at least one element.
        FkCursorLoaderBuilder r = new FkCursorLoaderBuilder(context, multi_table_uri(table));
        String first_table_id = TableCol.name(table[0], ID_COLUMN);
        r.projection(first_table_id+" AS _id");
        String where = "";
        if (table.length >= 2) {
            where = TableCol.equals(table[1],ID_COLUMN, first_table_id);
        }
        for (int i=2; i<table.length; ++i) {
            where += "AND"+TableCol.equals(table[i],ID_COLUMN, first_table_id);
        }
        r.where(where);
        return r;
    }

    /**
     * For example, ("dir","notes") gives "vnd.android.cursor.dir/vnd.<authority>.notes".
     */
    protected static String mime_type(String type,String table) { return String.format("vnd.android.cursor.%s/vnd.%s.%s",type,AUTHORITY,table); }
    protected static Uri content_uri(String table) { return Uri.parse(String.format("content://%s/%s",AUTHORITY,table)); }

    /**
     * Raw SQL goes through resolver.delete or query on the reserved paths, where FkDataProvider's
     * try_exec_sql and try_exec_multi_sql pick it up.
     */
    static public void exec_sql_direct(ContentResolver resolver, String sql, String ... notify_tables) {resolver.delete(content_uri(PATH_EXEC_SQL), sql, notify_tables);}
    static public void exec_multi_sql_direct(ContentResolver resolver, String[] sql, String ... notify_tables) {resolver.query(content_uri(PATH_EXEC_MULTI_SQL), sql, null, notify_tables,null);}

    static public long get_id(Cursor cursor) { return CursorCol.get_long(cursor, ID_COLUMN); }

    public static String sql_id_is(String id_str) { return FkSqlUtil.Pred.equal(ID_COLUMN, id_str); }
    public static String sql_id_is(long id_value) { return FkSqlUtil.Pred.equal(ID_COLUMN, String.valueOf(id_value)); }


    static protected final int to_bool(boolean b) { return b ? TRUE : FALSE; }

    /**
     * The whole table list becomes a single path segment, which FkDataProvider reads as the table
     * name.
     */
    static public Uri multi_table_uri(String ... table) { return content_uri(FkSqlUtil.List.comma(table)); }

    static public ContentValues empty_content_values() {
        ContentValues cv = new ContentValues();
        // The NULL _id gives the insert at least one column, which matters because
        // FkDataProvider.insert passes no null-column hack; SQLite then assigns the id.
        cv.putNull(ID_COLUMN);
        return cv;
    }

    protected static ContentValues id_content_values(long id) {
        ContentValues cv = new ContentValues();
        cv.put(ID_COLUMN, id);
        return cv;
    }

    /**
     * Padded with spaces so the result can be joined straight into trigger SQL.
     */
    protected static String OLD(String col_name) { return " OLD." + col_name + " "; }
    protected static String NEW(String col_name) { return " NEW." + col_name + " "; }

    protected static final String PATH_EXEC_SQL = "PATH_EXEC_SQL";
    protected static final String PATH_EXEC_MULTI_SQL = "PATH_EXEC_MULTI_SQL";

    protected static String sql_parenthesize(String sql) { return "("+sql+")"; }
    /**
     * Used in trigger WHEN clauses to test whether a column changed.
     */
    protected static String sql_is_modified(String col_name) { return FkSqlUtil.Pred.not_equal(OLD(col_name), NEW(col_name)); }
    protected static String sql_is_not_modified(String col_name) { return FkSqlUtil.Pred.equal(OLD(col_name), NEW(col_name)); }

    /**
     * Null until set_provider_authority runs.
     */
    private static String AUTHORITY;
}
