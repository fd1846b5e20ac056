/*
 * Adapter that reports an effectively endless count and wraps each position onto a fixed number of
 * items with a modulo, so a list can scroll in either direction without end. Subclasses supply
 * get_item for a position; set_size fixes the item count and the virtual top where item 0 sits;
 * getView hands the item's text to the view generator.
 */
package com.talbera.fkandroid.view.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * サイクリックリストを構築するためのアダプタ
 *
 * @note
 *  通常のAdapterViewと同じように使用できるが、
 *  利用側でfor文を使うことで周期的にループ出来ます
 */
public abstract class CircularListAdapter<T> extends BaseAdapter {

	/** 仮想的にループを作っている最上部posをセットするためAdapterViewから参照出来るように */
	public int m_virtualTopPosition;

	private ListAdapterItemViewGenerator m_itemViewGenerator;
	private int m_size;


	public CircularListAdapter(int size, ListAdapterItemViewGenerator itemViewGenerator) {
		m_itemViewGenerator = itemViewGenerator;

		set_size(size);
	}

	/** サイズを変更する */
	public void set_size(int size) {

		m_size = size;

		// 負のスクロールの為に、INT_MAX/2からループスタートする
		int listTopPos = Integer.MAX_VALUE / 2;
		// Rounds down to a multiple of size so the top position maps to index 0; size 10 gives
		// 1073741823 - 3 = 1073741820. Size must be at least 1 for the modulo.
		m_virtualTopPosition = listTopPos - listTopPos % size;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE makes the list look endless, and starting near the middle leaves room
		// to scroll upward.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return get_item(position);
	}

	@Override
	public long getItemId(int position) {
		return (long)position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return m_itemViewGenerator.get_item_view(get_item(position).toString(),
				position, convertView, parent);
	}


	/**
	 * サブクラスでオーバーライドする
	 */
	public abstract T get_item(int position);

	/**
	 * アイテムIDからアダプター上のポジションを取得する
	 */
	public int get_item_position(int item_id) {
		// item_id is expected in 0..size-1; item 0 lands on the virtual top.
		int pos = m_virtualTopPosition + item_id;
		return pos;
	}

	/**
	 * アイテムインデックスを計算する
	 */
	protected int get_item_index(int position) {
		// For non-negative positions the index is in 0..size-1.
		int item_index = position % m_size;
		return item_index;
	}

}
