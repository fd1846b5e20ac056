/*
 * Shows the rows of a content URI as an HTML table in a WebView, fifty rows per page, with
 * previous and next buttons. The arguments from set_args supply the URI and the label.
 * onActivityCreated binds the views, restores the page offset and the last HTML, and then starts a
 * loader whose cursor drives update_table_view. Each page turn moves m_offset, clamps it to the
 * cursor, updates the buttons and rebuilds the page through create_html, which escapes every
 * header and cell.
 */
package com.talbera.fkandroid.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talbera.fkandroid.loader.FkCursorLoaderBuilder;

import java.nio.charset.Charset;

/**
 * Cursor の内容を HTML テーブルとして WebView にページ単位で表示するフラグメント. <br>
 * 使用するビューの ID はサブクラスが返す.
 */
public abstract class TableViewFragment extends FkFragment {

	private static final String KEY_LABEL = "label";
	private static final String KEY_URI = "uri";
	private static final String KEY_OFFSET = "offset";
	private static final String KEY_TABLE_DATA = "tableData";
	
	/**
	 * Page size, and also the step each button moves m_offset.
	 */
	private static final int ROW_LIMIT = 50;

	// variables -----------------------------------
	
	private Uri m_uri;
	
	private Cursor m_cursor;
	private int m_tableSize;
	/**
	 * Row index of the first row on the page; the buttons and the clamp in update_table_view keep
	 * it a multiple of ROW_LIMIT.
	 */
	private int m_offset;

	/**
	 * Last page handed to set_html, possibly null; saved so a recreated fragment can show it
	 * before the loader delivers again.
	 */
	private String m_html;
	
	private WebView m_webView;
	private Button m_prevButton;
	private Button m_nextButton;

	/**
	 * ビューID（getWebViewId）
	 */
	protected abstract int get_web_view_id();

	/**
	 * ビューID（getPrevButtonId）
	 */
	protected abstract int get_prev_button_id();

	/**
	 * ビューID（getNextButtonId）
	 */
	protected abstract int get_next_button_id();

	/**
	 * ビューID（getTableNameLabelId）
	 */
	protected abstract int get_table_name_label_id();
	
	/**
	 * These arguments must be in place before onActivityCreated, which reads both; returns this so
	 * it can be chained after construction.
	 */
	public TableViewFragment set_args(Uri uri, String tableName) {
		Bundle args = new Bundle();
		args.putParcelable(KEY_URI, uri);
		args.putString(KEY_LABEL, tableName);
		setArguments(args);
		return this;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views come first because restoring the saved HTML below loads it into m_webView.
		init_view();
		
		m_offset = 0;
		m_uri = getArguments().getParcelable(KEY_URI);
		
		// The restored offset keeps the same page once the cursor arrives, and the saved HTML
		// shows that page meanwhile.
		if (savedInstanceState != null) {
			m_offset = savedInstanceState.getInt(KEY_OFFSET, 0);
			
			if (savedInstanceState.containsKey(KEY_TABLE_DATA)) {
				set_html(savedInstanceState.getString(KEY_TABLE_DATA));
			}
		}

		// Without a URI nothing is loaded and both buttons stay disabled.
		if (m_uri != null) {
			init_loader();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (m_html != null) {
			outState.putString(KEY_TABLE_DATA, m_html);
		}

		outState.putInt(KEY_OFFSET, m_offset);
	}
	
	// init ---------------------------------------

	private void init_view() {
		m_webView = (WebView)find_view_by_id(get_web_view_id());
		m_prevButton = (Button)find_view_by_id(get_prev_button_id());
		m_nextButton = (Button)find_view_by_id(get_next_button_id());

		// Disabled until a cursor arrives and update_table_view decides which pages exist.
		m_prevButton.setEnabled(false);
		m_nextButton.setEnabled(false);
		
		TextView label = (TextView)find_view_by_id(get_table_name_label_id());
		label.setText(getArguments().getString(KEY_LABEL));
		
		m_nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_offset += ROW_LIMIT;
				update_table_view();
			}
		});

		m_prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_offset -= ROW_LIMIT;
				update_table_view();
			}
		});
	}

	private void init_loader() {
		// Loader id 0: on recreation initLoader reconnects to the existing loader instead of
		// creating one, and its cursor arrives through onLoadFinished.
		getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				return new FkCursorLoaderBuilder(getActivity(), m_uri).build();
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
				m_cursor = cursor;
				update_table_view();
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				// Forgets the cursor the loader is releasing.
				m_cursor = null;
			}
		});
	}

	// HTML --------------------------------------------

	private void update_table_view() {
		m_tableSize = m_cursor.getCount();

		m_offset = Math.max(m_offset, 0);
		
		// 範囲外なら最終ページの先頭に合わせる
		if (m_offset >= m_tableSize) {
			// With 120 rows and offset 150, max(119, 0) / 50 = 2, so the offset becomes 100, the
			// start of the last page; with 0 rows it becomes 0.
			m_offset = (Math.max(m_tableSize - 1, 0) / ROW_LIMIT) * ROW_LIMIT;
		}
		
		m_prevButton.setEnabled(m_offset > 0);
		// On the last page, 120 rows at offset 100 give 120 > 150, which is false, so next is off.
		m_nextButton.setEnabled(m_tableSize > m_offset + ROW_LIMIT);
		
		set_html(create_html(m_cursor, m_offset, ROW_LIMIT));
	}

	private void set_html(String html) {
		m_html = html;
		if (html == null) {
			// m_html stays null so nothing is saved, but the WebView still gets an empty page.
			html = "";
		} 
		// Base64, so that a '#' (the header colour) or '%' in the page is not read as part of the
		// data URI.
		m_webView.loadData(Base64.encodeToString(html.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP),
				"text/html; charset=utf-8", "base64");
		m_webView.reload();
	}
	
	private static String create_html(Cursor cursor, int offset, int limit) {
		String r = null;
		if (cursor != null) {
			StringBuilder sb = new StringBuilder();
			html_open(sb);
			create_table_from_cursor(cursor, sb, offset, limit);
			html_close(sb);
			r = sb.toString();
		}
		return r;
	}

	/**
	 * Writes the header row, then up to limit rows starting at offset; a limit of zero or less
	 * means every remaining row.
	 */
	private static void create_table_from_cursor(Cursor cursor, StringBuilder sb, int offset, int limit) {
		sb.append("<table border=\"1\" cellpadding = \"8\" cellspacing=\"0\">");

		int c = cursor.getColumnCount();
		String th = "<tr style=\"background:#D0D0D0\">";
		for (int i = 0; i < c; i++) {
			th += "<th>";
			th += replace_html_special_chars(cursor.getColumnName(i));
			th += "</th>";
		}
		th += "</tr>";
		sb.append(th);

		int count = 0;
		// One position before offset, so the first moveToNext lands on row offset; with offset 0
		// this is position -1, before the first row.
		cursor.moveToPosition(offset - 1);
		
		while (cursor.moveToNext() && (limit <= 0 || count < limit)) {
			sb.append("<tr>");
			for (int i = 0; i < c; i++) {
				sb.append("<td nowrap>");
				sb.append(replace_html_special_chars(cursor.getString(i)));
				sb.append("</td>");
			}
			sb.append("</tr>");

			count++;
			// 10 行ごとに見出し行を繰り返す
			if (count % 10 == 0) {
				// On a full page of 50 rows the header is also appended after the 50th row, so the
				// table ends with a header row.
				sb.append(th);
			}
		}

		sb.append("</table>");
	}

	private static void html_open(StringBuilder sb) {
		sb.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html\"; charset=\"utf-8\"/></head><body>");
	}

	private static void html_close(StringBuilder sb) {
		sb.append("</body></html>");
	}

	/**
	 * A null cell returns null, which StringBuilder.append writes as the text "null".
	 */
	private static String replace_html_special_chars(String src) {
		// & is replaced first so the & of the entities added after it is not escaped again; "a<b"
		// becomes "a&lt;b".
		return src != null ? 
					src.replace("&", "&amp;")
						.replace("\"", "&quot;")
						.replace("<", "&lt;")
						.replace(">", "&gt;")
						.replace("\n", "<br/>")
					: null;
	}

}
