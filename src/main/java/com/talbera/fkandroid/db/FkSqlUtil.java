/*
 * Builds SQL text fragments by string concatenation, grouped into nested classes for EXISTS tests,
 * lists, ranges, table-qualified comparisons, predicates, subqueries and INSERT/UPDATE/DELETE
 * statements. A Resolver group runs small operations through a ContentResolver. Values go in
 * verbatim with no quoting or escaping, so string literals must come already quoted. Many pieces
 * pad themselves with spaces so they can be joined directly, such as Pred.equal results inside
 * List.and.
 */
package com.talbera.fkandroid.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class FkSqlUtil {
    private static String
    optional_string(String op, String s)
    {
        // optional_string("AS", "x") gives " AS x ", while null or empty gives "", so the clause
        // drops out.
        return ((s != null && !s.isEmpty()) ? (" "+op+" "+s+" ") : "");       
    }

// EXISTS/NOT EXISTS
    public static String
    is_exists(String table, String where, String asName){
        // is_exists("t", "a=1", null) gives " EXISTS (SELECT * FROM t WHERE a=1)".
        return " EXISTS "
            + "(SELECT * FROM " + table + " WHERE " + where + ")"
            + optional_string("AS", asName); 
    }
    public static String
    is_exists(String table, String where){
        return is_exists(table, where, null);
    }
    public static String
    is_not_exists(String table, String where, String asName){
        // This relies on the leading space of is_exists, producing " NOT EXISTS (...)".
        return " NOT" + is_exists(table, where, asName);
    }
    public static String
    is_not_exists(String table, String where){
        return is_not_exists(table, where, null);
    }
        

    
//////////////////////////////
// LIST
    public static class List {
        public static String
        comma(String...strings){
            return separated_list(",", strings);
        }
    
        public static String 
        comma_parenthesize(String... strings){
            // comma("a", "b") gives "(a,b)".
            return "(" + comma(strings) + ")";
        }

        public static String
        and(String...strings){
            return separated_list(" AND ", strings);
        }
    
        public static String
        or(String...strings){
            return separated_list(" OR ", strings);
        }

        public static String
        in(String col, String... strings){
            // in("id", "1", "2") gives " id IN(1,2)".
            return " " + col + " IN(" + separated_list(",", strings) + ")";
        }
        
        public static String
        not_in(String col, String... strings){
            return " " + col + " NOT IN(" + separated_list(",", strings) + ")";
        }
        
        private static String
        separated_list(String deli, String[] strings){
            // Needs at least one string, since an empty array throws
            // ArrayIndexOutOfBoundsException. The delimiter goes only between elements.
            String result = strings[0];
            for(int i = 1; i < strings.length; ++i){
                result += (deli + strings[i]);
            }
            return result;
        }

        public static String
        in(String col, long[] ids){
            // Unlike the String version, this has no leading space. in("id", {1,2,3}) gives "id
            // IN(1,2,3)", and an empty array gives "id IN()".
            return col + " IN(" + long_array_to_string(ids) + ")";      
        }

        public static String
        not_in(String col, long[] ids){
            return col + " NOT IN(" + long_array_to_string(ids) + ")";      
        }

        private static String
        long_array_to_string(long[] ids){
            StringBuilder list = new StringBuilder();
            for(int i = 0; i < ids.length; ++i){
                list.append(ids[i]);
                // A comma is added only when another element follows.
                if(i+1 < ids.length){
                    list.append(',');
                }
            }
            return list.toString();
        }
    }
    
//////////////////////////////
// RANGE
    public static class Range {
        public static String
            range(String lower, String lope, String col, String rope, String upper){
            // range("0", "<=", "x", "<", "10") gives "(0<=x and x<10)".
            return "(" + lower + lope + col 
                + " and " 
                + col + rope + upper + ")";
        }

        public static String
        close(String col, String lower, String upper){
            // Both ends are inclusive here and both exclusive in open.
            return range(lower, "<=", col, "<=", upper);
        }
        
        public static String
            open(String col, String lower, String upper){
            return range(lower, "<", col, "<", upper);
        }
    }
    
    
//////////////////////////////
// TABLE(COLUMN)
    public static class TableCol {
        public static String
        equals(String table, String col, String value){
            // equals("t", "c", "5") gives " t.c=5 ".
            return " " + table + "." + col + "=" + value + " ";
        }
        
        public static String
        equals(String table, String col, int value){ 
            return equals(table, col, String.valueOf(value)); 
        }
        
        public static String
        equals(String table, String col, long value){ 
            return equals(table, col, String.valueOf(value)); 
        }

        public static String
            not_equals(String table, String col, String value){
            return " " + table + "." + col + "!=" + value + " ";
        }
        
        public static String
        not_equals(String table, String col, long value){
            return not_equals(table, col, String.valueOf(value));
        }
        
        public static String
        is(String table, String col, String value){
            // Uses IS, which, unlike =, is true when comparing with NULL.
            return " " + table + "." + col + " IS " + value + " ";
        }
        
        public static String
        name(String table, String col){
            return " " + table + "." + col+" ";
        }

        
    }

//////////////////////////////
    public static class Pred {
        public static String 
            bin_pred(String lhs, String ope, String rhs){
            // No spaces go around ope, so equal("a", 3) gives " a=3 ", while is passes " IS " with
            // its own spaces.
            return " " + lhs + ope + rhs + " ";
        }

        public static String
        bin_pred(String lhs, String ope, final long rhs){
            return bin_pred(lhs, ope, String.valueOf(rhs));
        }
        
        public static String
        bin_pred(String lhs, String ope, final int rhs){ 
            return bin_pred(lhs, ope, String.valueOf(rhs));
        }
        
        public static String
        equal(String lhs, String rhs){ return bin_pred(lhs, "=", rhs);}
        public static String
        equal(String lhs, int rhs){    return bin_pred(lhs, "=", rhs);}
        public static String
        equal(String lhs, long rhs){   return bin_pred(lhs, "=", rhs);}

        public static String
        is(String lhs, String rhs){ return bin_pred(lhs, " IS ", rhs);}
        
        public static String
        not_equal(String lhs, String rhs){ return bin_pred(lhs, "!=", rhs);}
        public static String
        not_equal(String lhs, int rhs){    return bin_pred(lhs, "!=", rhs);}
        public static String
        not_equal(String lhs, long rhs){   return bin_pred(lhs, "!=", rhs);}
    }

//////////////////////////////
// SELECT
    public static class Select {
        public static String
        col_of_row(String table, String rowid, String col){
            // col_of_row("t", 7, "name") gives "( SELECT name FROM t WHERE _id=7)", a scalar
            // subquery on the _id column.
            return "( SELECT " + col + " FROM " + table + " WHERE " + "_id" + "=" + rowid + ")";
        }

        public static String
        col_of_row(String table, long rowid, String col){
            return col_of_row(table, String.valueOf(rowid), col);
        }

        public static String
        col_of_row_as(String table, String rowid, String col, String as){
            // The alias follows the closing parenthesis, as in "(...) AS n".
            return col_of_row(table, rowid, col) + " AS " + as;
        }

        
        public static String count_from(String table, String countCol, String condition, String as){
            // A null or empty as drops the alias, giving just the parenthesized COUNT subquery.
            return 
                "( SELECT COUNT(" + countCol + ") FROM " + table + 
                " WHERE " + condition + ")"
                + optional_string("AS", as);
        }


    
        public static String
        from_where(String table, String col, String condition){
            return "( SELECT " + col + " FROM " + table + " WHERE " + condition + ")";
        }

        public static String
        max_of_col(String table, String col){
            return "( SELECT MAX(" + col + ") FROM " + table + ")";
        }
    }
    
//////////////////////////////    
// INSERT
    public static class Insert {
        public static String
        insert(String table, String col, String values){
            // col and values are joined with no spaces, so insert("t", "(a,b)", "(1,2)") gives "
            // INSERT INTO t(a,b)VALUES(1,2)".
            return " INSERT INTO " + table 
                + col 
                + "VALUES" + values;
        }
    }
    
//////////////////////////////    
// UPDATE
    public static class Update {
        public static String
            set_where(String table, String set, String where){
            // A null or empty where yields an UPDATE with no WHERE clause, which affects every
            // row.
            return " UPDATE " + table + " SET " + set + optional_string("WHERE", where);
        }

        public static String
        row(String table, String rowID, String... sets){
            // Needs at least one set, or sets[0] throws. row("t", 3, "a=1", "b=2") gives " UPDATE
            // t SET a=1,b=2 WHERE _id=3".
            String result = " UPDATE " + table + " SET ";
            result += sets[0];
            for(int i = 1; i < sets.length; ++i){
                result += ("," + sets[i]);
            }
            result += (" WHERE " + "_id" + "=" + rowID);
            return result;
        }

        public static String
        row(String table, long rowID, String... sets){
            return row(table, String.valueOf(rowID), sets);
        }
    }
    

//////////////////////////////    
// DELETE    
    public static class Delete {
        public static String
            where(String table, String where){
            // As with set_where, a null or empty where gives a DELETE of every row.
            return " DELETE FROM " + table + optional_string("WHERE", where);
        }
    }

//////////////////////////////    
// RESOLVE
    public static class Resolver {
        public static boolean
            query_exists(ContentResolver resolver, Uri uri, String cond){
            // When the provider builds SELECT <projection> FROM <table> WHERE <selection>, these
            // pieces form SELECT EXISTS(SELECT * FROM table WHERE cond), one row holding 1 or 0.
            Cursor c = resolver.query(uri,
                                      new String[]{"EXISTS(SELECT * "},
                                      cond + ")",
                                      null, null);
            try {
                // Reads column 0 of the single row as an int, and any nonzero value means a match.
                // The finally block closes the cursor on both paths.
                c.moveToFirst();
                return c.getInt(0) != 0;
            } finally {
                c.close();
            }
        }

        public static void
        delete(ContentResolver resolver, Uri uri, long id){ resolver.delete(ContentUris.withAppendedId(uri, id), null, null); }

        public static void
        update(ContentResolver resolver, Uri uri, long id, ContentValues values){ resolver.update(ContentUris.withAppendedId(uri, id), values, null, null); }
    }
    
}
