/*
 * Fluent builder that collects the arguments of a ContentResolver query. Each setter stores its
 * value and returns the same object, and do_it passes all five values to resolver.query. Parts
 * left unset stay null, which query takes as its defaults (all columns, all rows, default order).
 * Example: new FkQuery(uri).where("a=?").where_args("1").do_it(r).
 */
package com.talbera.fkandroid.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class FkQuery {
    private Uri    m_uri;
    private String[]  m_projection;
    private String 	  m_where;
    private String[]  m_whereArgs;
    private String 	  m_sortOrder;
    
    public FkQuery(Uri uri){
        this.m_uri = uri;
    }
    
    public FkQuery    projection(String... projection){ this.m_projection = projection; return this; }
    public FkQuery    where(String where){              this.m_where = where;           return this; }
    public FkQuery    where_args(String...args){        this.m_whereArgs = args;        return this; }
    public FkQuery    sort_order(String sort){          this.m_sortOrder = sort ;       return this; }
    
    public Cursor do_it(ContentResolver resolver){
        return resolver.query(m_uri, m_projection, m_where, m_whereArgs, m_sortOrder);
    }
}
