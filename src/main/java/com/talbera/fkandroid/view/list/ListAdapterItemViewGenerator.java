/*
 * Callback that builds or reuses a row view from display text and position, as called by
 * CircularListAdapter.getView.
 */
package com.talbera.fkandroid.view.list;

import android.view.View;
import android.view.ViewGroup;

/**
 * ListAdapterの要素ビューを生成するためのインターフェイス
 *
 */
public interface ListAdapterItemViewGenerator {

	public View get_item_view(String text, int position, View convertView,
			ViewGroup parent);
}
