package com.talbera.fkandroid.view.list;

import android.view.View;
import android.widget.ListView;

/**
 * リストアイテムとして利用する場合に実装するインターフェイス
 * ListViewのコンテキストで利用される
 *
 */
public interface FkListItemView {

	/* アイテムIDを指定する */
	void set_item_id(long id);

	/* アイテムIDを取得する */
	long get_item_id();

	/* アイテムのポジションを指定する */
	void set_position(int pos);

	/* アイテムのポジションを取得する */
	int get_position();

	/** リストのベースとなるルートViewを取得する */
	View get_list_item_root_view();

	/** 自身を内包しているListViewを取得する */
	ListView get_list_view();
}
