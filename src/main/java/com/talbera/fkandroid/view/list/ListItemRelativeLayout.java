/*
 * RelativeLayout counterpart of the linear list row base: it keeps the item id and position it is
 * given, returns itself as root and its parent as the ListView, and routes click and long-click
 * listener setup through ListItemImplementHelper. Declaring a subclass with itself as T lets
 * listeners get the concrete row type; the clickable view is left to subclasses.
 */
package com.talbera.fkandroid.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.talbera.fkandroid.view.FkViewContainerRelativeLayout;

/**
 * ListViewに配置するアイテムのベースクラス
 */
public abstract class ListItemRelativeLayout<T extends ListItemRelativeLayout<T>> extends FkViewContainerRelativeLayout implements ClickableListItem<T> {

	private long m_itemId;
	private int m_pos;

	public ListItemRelativeLayout(Context context) {
		this(context, null);
	}

	public ListItemRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void set_item_id(long id) {
		m_itemId = id;
	}

	@Override
	public long get_item_id() {
		return m_itemId;
	}

	@Override
	public void set_position(int pos) {
		m_pos = pos;
	}

	@Override
	public int get_position() {
		return m_pos;
	}

	@Override
	public View get_list_item_root_view() {
		return this;
	}

	@Override
	public ListView get_list_view() {
		// Valid only while the row's direct parent is a ListView; any other parent type makes the
		// cast fail.
		return (ListView)getParent();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void set_item_click_listener(ListItemEventListener<T> listener) {
		// The unchecked cast is correct only when the subclass declares itself as T.
		ListItemImplementHelper.set_item_click_listener((T)this, listener);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void set_item_long_click_listener(ListItemEventListener<T> listener) {
		ListItemImplementHelper.set_item_long_click_listener((T)this, listener);
	}
}
