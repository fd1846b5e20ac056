/*
 * Shared listener wiring for ClickableListItem views, used by both list item layout classes. Each
 * setter takes the item's clickable view and either installs a platform listener that forwards the
 * item and its id to a ListItemEventListener, or, for a null listener, removes the handler and
 * turns that interaction off.
 */
package com.talbera.fkandroid.view.list;

import android.view.View;

/**
 * ListItemインターフェイスの実装ヘルパークラス
 *
 */
class ListItemImplementHelper {

	/* クリック可能 */

	public static <T extends ClickableListItem<?>> void set_item_click_listener(T view, final ListItemEventListener<T> listener) {
		// get_item_clickable_view is read once, at this call, so it must already return the final
		// non-null view.
		ListItemImplementHelper.set_item_click_listener_impl(view, listener, view.get_item_clickable_view());
	}

	protected static <T extends ClickableListItem<?>> void set_item_click_listener_impl(final T item_view, final ListItemEventListener<T> listener, View clickable_view) {

		if (listener != null) {
			clickable_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is read at click time, so a recycled row reports the id most recently
					// set on it.
					listener.on_list_item_event(item_view, item_view.get_item_id());
				}
			});
		} else {
			clickable_view.setOnClickListener(null);
			// Setting a null listener would leave the view clickable, so clickability is switched
			// off afterwards.
			clickable_view.setClickable(false);
		}
	}


	public static <T extends ClickableListItem<?>> void set_item_long_click_listener(T view, final ListItemEventListener<T> listener) {
		ListItemImplementHelper.set_item_long_click_listener_impl(view, listener, view.get_item_clickable_view());
	}

	protected static <T extends ClickableListItem<?>> void set_item_long_click_listener_impl(final T item_view, final ListItemEventListener<T> listener, View clickable_view) {

		if (listener != null) {
			clickable_view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					listener.on_list_item_event(item_view, item_view.get_item_id());
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
		} else {
			clickable_view.setOnLongClickListener(null);
			// As with clicks, the long-click flag is cleared explicitly after removing the
			// listener.
			clickable_view.setLongClickable(false);
		}
	}
}
