/*
 * Abstract RelativeLayout that inflates a layout resource into itself and exposes typed child
 * lookups. A subclass constructor calls inflate, which adds the children and then runs
 * on_init_view except in the editor preview.
 */
package com.talbera.fkandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

//############################################################################
/**
 * layoutのXMLを自身に取り込み、IDでViewを引用可能とするRelativeLayoutの汎用ViewContainer
 *
 * [note]
 *  派生クラスでinflate()を呼び、on_init_view()を必ずoverrideする。
 *  on_init_view()はエディタのpreview時には呼ばれない。
 */
public abstract class FkViewContainerRelativeLayout extends RelativeLayout implements FkViewContainer {	

	public FkViewContainerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FkViewContainerRelativeLayout(Context context) {
		super(context);
	}

	protected void inflate( int layout_res_id, AttributeSet attrs ) {

		// With this as root the inflated views attach as children here, so lookups work only after
		// this call.
		LayoutInflater.from( getContext() ).inflate( layout_res_id, this );	// layoutのxmlを自身に取り込む
		if ( !isInEditMode() ) { 	// エディタのpreview時は初期化しない
			on_init_view(attrs);
		}
	}

	protected abstract void on_init_view( AttributeSet attrs );		// Viewの初期化


	public <V extends View> V find_view_by_id( int res_id ) {
		// The cast is unchecked; a wrong expected type throws ClassCastException at the caller's
		// assignment, and an unknown id gives null.
		return (V)findViewById( res_id );
	}

	public <V extends View> V set_view_on_click_listener( int res_id, View.OnClickListener listener ) {
		V v = find_view_by_id( res_id );
		// The result is used without a null check, so an id missing from the hierarchy throws
		// NullPointerException.
		v.setOnClickListener( listener );
		return v;
	}

	/**
	 * テキスト設定(findViewByIdのテキスト設定)
	 */
	public <V extends TextView> V set_view_text( int res_id, CharSequence text ) {
		V v = (V)find_view_by_id( res_id );
		v.setText( text );
		return v;
	}

}
//############################################################################
