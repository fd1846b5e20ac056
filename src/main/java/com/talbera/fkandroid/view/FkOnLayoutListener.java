/*
 * Pair of callbacks each receiving a value of type T; the interface fixes no order between them.
 */
package com.talbera.fkandroid.view;

//############################################################################
/**
 * レイアウト共用（解像度補正処理などの）
 */
public interface FkOnLayoutListener<T> {
	public void begin_on_layout( T data );
	public void end_on_layout( T data );
}
//############################################################################
