/*
 * Collects query parts through chained calls and turns them into a CursorLoader via build, or into
 * an immediate ContentResolver query via query. Projection columns and sort orders accumulate
 * across calls, while where, where_args, group_by and limit replace earlier values. GROUP BY is
 * appended to the selection string and LIMIT to the sort order string.
 */
package com.talbera.fkandroid.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.talbera.fkandroid.db.FkSqlUtil;

import java.util.ArrayList;

/**
 * CursorLoader のビルダ
 */
public class FkCursorLoaderBuilder 
{
	private Context m_context;
	private Uri m_uri;
	private String m_where;
	private String[] m_whereArgs;
	private String[] m_groupBy;
	private ArrayList<String> m_projection;
	private ArrayList<String> m_sortOrders;
	/**
	 * A value of 0 or less means no limit.
	 */
	private int m_limit = 0;
	private String m_primaryTableId;
	
	
	/**
	 * コンストラクタ
	 * @param context	Context
	 * @param uri		CusorLoader に渡す URI
	 */
	public FkCursorLoaderBuilder(Context context, Uri uri)
	{
		m_context = context;
		m_uri = uri;
		// select_col で、テーブル名 . _id で取得するので、
		// プライマリテーブルIDを控えておく
		m_primaryTableId = uri.getPathSegments().get(0) + "." + BaseColumns._ID;
	}
	
	
	/**
	 * プロジェクションを登録
	 */
	public FkCursorLoaderBuilder projection(String... projection)
	{
		if (m_projection == null) m_projection = new ArrayList<String>();
		for(String c : projection)
		{
			// Duplicate columns are kept as given.
			m_projection.add(c);
		}
		return this;
	}
	
	
	/**
	 * カラムを取得(AS = カラム名) 
	 * @param table	テーブル
	 * @param col	カラム
	 */
	public FkCursorLoaderBuilder select_col(String table, String col)
	{
		// Passes the primary table id as the row, and col as both the column and its alias.
		projection(FkSqlUtil.Select.col_of_row_as(table, m_primaryTableId, col, col));
		return this;
	}
	
	/**
	 * 複数カラムを取得
	 * @copydetails select_col
	 */
	public FkCursorLoaderBuilder select_columns(String table, String... cols)
	{
		for(int n=0; n<cols.length; n++)
		{
			select_col(table, cols[n]);
		}
		return this;
	}
	
	/**
	 * プライマリ以外のある行カラムを取得し、カラム名で別名をつける
	 * @copydetails select_col
	 */
	public FkCursorLoaderBuilder select_columns_of_row(String table, long row, String... cols)
	{
		for(int n=0; n<cols.length; n++)
		{
			select_col_of_row(table, row, cols[n]);
		}
		return this;
	}
	
	/**
	 * プライマリ以外のある行カラムを取得し、カラム名で別名をつける
	 * @copydetails select_col
	 */
	public FkCursorLoaderBuilder select_col_of_row(String table, String row, String col)
	{
		return select_col_of_row_as(table, row, col, col);
	}
	
	/**
	 * プライマリ以外のある行カラムを取得
	 * @param table	テーブル
	 * @param row	行指定
	 * @param col	カラム
	 * @param as	別名を付けるカラム名
	 */
	public FkCursorLoaderBuilder select_col_of_row_as(String table, String row, String col, String as)
	{
		projection(FkSqlUtil.Select.col_of_row_as(table, row, col, as));
		return this;
	}
	
	/**
	 * プライマリ以外のある行カラムを取得し、カラム名で別名をつける
	 * @param table	対象テーブル
	 * @param rowId	行ID
	 * @param col	取得カラム
	 */
	public FkCursorLoaderBuilder select_col_of_row(String table, long rowId, String col)
	{
		// The numeric row id becomes its decimal string and is used as the row expression.
		return select_col_of_row(table, String.valueOf(rowId), col);
	}

	/**
	 * 問い合わせに使う WHERE 文を登録
	 */
	public FkCursorLoaderBuilder where(String where)
	{
		m_where = where;
		return this;
	}
	
	
	/**
	 * 問い合わせに使う WHERE 文を登録(書式指定)
	 */
	public FkCursorLoaderBuilder where_format(String format, Object... args)
	{
		// Values are formatted straight into the SQL text; where_args stays separate for ?
		// placeholders.
		m_where = String.format(format, args);
		return this;
	}
	
	
	/**
	 * 問い合わせに使う WHERE の引数を登録
	 */
	public FkCursorLoaderBuilder where_args(String... args)
	{
		m_whereArgs = args;
		return this;
	}
	
	
	/**
	 * グルーピングを設定
	 */
	public FkCursorLoaderBuilder group_by(String... cols)
	{
		m_groupBy = cols;
		return this;
	}
	
	
	/**
	 * ソート順を登録(昇順)
	 */
	public FkCursorLoaderBuilder sort_order_asc(String col)
	{
		return sort_order(col + " ASC");
	}


	/**
	 * ソート順を登録(降順)
	 */
	public FkCursorLoaderBuilder sort_order_desc(String col)
	{
		return sort_order(col + " DESC");
	}
	
	
	/**
	 * ソート順を登録
	 * @param order	ソート順
	 */
	private FkCursorLoaderBuilder sort_order(String order)
	{
		if (m_sortOrders == null) m_sortOrders = new ArrayList<String>();
		m_sortOrders.add(order);
		return this;
	}
	
	
	/**
	 * 取得数制限をつける
	 */
	public FkCursorLoaderBuilder limit(int limit)
	{
		m_limit = limit;
		return this;
	}
	
	
	/**
	 * プロジェクション文字列を得る
	 */
	private String[] get_projection()
	{
		String[] result = null;
		if (m_projection != null)
		{
			result = new String[m_projection.size()];
			// Returns null when projection was never called, which asks the provider for all
			// columns.
			result = m_projection.toArray(result);
		}
		return result;
	}
	
	
	/**
	 * GROUP BYを得る
	 */
	private String get_group_by()
	{
		if (m_groupBy == null || m_groupBy.length == 0) return null;
		
		// Example: group_by("a", "b") yields " GROUP BY a,b ".
		String result = " GROUP BY " + m_groupBy[0];
		for(int n=1; n<m_groupBy.length; n++)
		{
			result += "," + m_groupBy[n];
		}
		return result + " ";
	}
	
	
	/**
	 * ソート順文字列を得る
	 */
	private String get_sort_order()
	{
		String result = null;
		if (m_sortOrders != null)
		{
			// Orders are joined in the order added: sort_order_desc("d") then sort_order_asc("n")
			// gives "d DESC,n ASC".
			result = m_sortOrders.get(0);
			for(int n=1; n<m_sortOrders.size(); n++)
			{
				result += "," + m_sortOrders.get(n);
			}
		}
		
		// LIMIT is only appended when at least one sort order exists; a limit with no sort order
		// is dropped.
		if (m_limit > 0 && result != null)
		{
			result += " LIMIT " + String.valueOf(m_limit);
		}
		
		return result;
	}
	
	
	/**
	 * where文を得る
	 */
	private String get_where()
	{
		String where = m_where;
		String g = get_group_by();
		if (g != null)
		{
			// With no where clause the constant 1 stands in as the condition, so group_by("a")
			// alone gives "1 GROUP BY a ".
			if (where != null)
			{
				where += g; 
			}
			else
			{
				where = "1" + g;
			}
		}
		
		return where;
	}
	
	
	/**
	 * CursorLoader を構築
	 */
	public CursorLoader build()
	{
		String[] projection = get_projection();
		String sortOrder = get_sort_order();
		
		return new CursorLoader(m_context, m_uri, projection, get_where(), m_whereArgs, sortOrder);
	}
	

	/**
	 * Cursor を構築
	 */
	public Cursor query()
	{
		String[] projection = get_projection();
		String sortOrder = get_sort_order();
		
		// Runs synchronously on the calling thread, unlike build, which leaves the query to the
		// loader.
		return m_context.getContentResolver().query(m_uri, projection, get_where(), m_whereArgs, sortOrder);
	}
	
	
}
