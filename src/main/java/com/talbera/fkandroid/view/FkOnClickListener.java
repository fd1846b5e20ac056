/*
 * Single-method callback that hands the receiver a value of type T tied to the click, not the
 * clicked View.
 */
package com.talbera.fkandroid.view;

//############################################################################
/**
 * (インターフェース)クリックリスナー
 *
 * [note]
 *  callbackにオブジェクト付きで発生させたい場合に使う汎用クリックリスナー
 */
public interface FkOnClickListener<T> {
	public void on_click( T data );
}
//############################################################################
