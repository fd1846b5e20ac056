package com.talbera.fkandroid.view.list;

/**
 * リストアイテムのイベントをハンドリングするするリスナーインターフェース
 *
 * @note
 *   View#OnClickListenerと違い、ClickableListItem用に追加引数を渡します
 */
public interface ListItemEventListener<T> {

	/**
	 * リストアイテムのイベントをハンドリングする
	 *
	 * @param item_view
	 *  ItemViewの実装クラス
	 * @param item_id
	 *  アイテムID
	 */
	public void on_list_item_event(T item_view, long item_id);
}
