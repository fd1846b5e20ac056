/*
 * Contract for list item views that also hold a checked state, written and read through a pair of
 * methods.
 */
package com.talbera.fkandroid.view.list;

/**
 * リストアイテムがチェック状態を持つ場合実装するインターフェース
 *
 */
public interface CheckableListItem extends FkListItemView {

	void set_checked(boolean checked);

	boolean is_checked();
}
