/*
 * Abstract FrameLayout that inflates a layout resource into itself and offers typed lookups of its
 * children. Subclasses call inflate from their constructors, which adds the children and then runs
 * on_init_view outside the editor preview.
 */
package com.talbera.fkandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

//############################################################################
/**
 * layoutのXMLを自身に取り込み、IDでViewを引用可能とするFrameLayoutの汎用ViewContainer
 *
 * [note]
 *  派生クラスでinflate()を呼び、on_init_view()を必ずoverrideする。
 *  on_init_view()はエディタのpreview時には呼ばれない。
 */
public abstract class FkViewContainerFrameLayout extends FrameLayout implements FkViewContainer {	

	public FkViewContainerFrameLayout(Context context) {
		super(context);
	}
	public FkViewContainerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void inflate( int layout_res_id, AttributeSet attrs ) {

		// Passing this as root makes the inflated views direct children, so lookups work only
		// after this call.
		LayoutInflater.from(getContext()).inflate( layout_res_id, this );	// layoutのxmlを自身に取り込む
		if ( !isInEditMode() ) { 	// エディタのpreview時は初期化しない
			on_init_view(attrs);
		}
	}

	protected abstract void on_init_view( AttributeSet attrs );		// Viewの初期化


	public <T extends View> T find_view_by_id( int res_id ) {
		// The unchecked cast is checked at the caller's assignment, so a wrong type throws
		// ClassCastException there; an unknown id returns null.
		return (T)findViewById( res_id );
	}

	public <T extends View> T set_view_on_click_listener( int res_id, View.OnClickListener listener ) {
		T t = find_view_by_id( res_id );
		// An id absent from the hierarchy throws NullPointerException here.
		t.setOnClickListener( listener );
		return t;
	}

	/**
	 * テキスト設定(findViewByIdのテキスト設定)
	 */
	public <T extends TextView> T set_view_text( int res_id, CharSequence text ) {
		T t = (T)find_view_by_id( res_id );
		t.setText( text );
		return t;
	}

}
//############################################################################
