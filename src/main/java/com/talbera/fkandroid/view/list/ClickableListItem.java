/*
 * Extends the list item contract with click and long-click listener setters and the view that
 * receives those clicks.
 */
package com.talbera.fkandroid.view.list;

import android.view.View;

/**
 * リストアイテムがクリック可能な場合に実装するインターフェイス
 *
 */
public interface ClickableListItem<T> extends FkListItemView {

	void set_item_click_listener(ListItemEventListener<T> listener);

	void set_item_long_click_listener(ListItemEventListener<T> listener);

	View get_item_clickable_view();
}
