/*
 * Base adapter over a fixed array: the count is the array length, each item's id is its position,
 * and getView is left to subclasses.
 */
package com.talbera.fkandroid.dialog;

import android.widget.BaseAdapter;

/**
 * 注意：継承したクラスはstaticにしないとleakの可能性があるらしい
 *
 */
public abstract class FkListDialogAdapterArray<T> extends BaseAdapter {

	private T[] m_array;
	
	public FkListDialogAdapterArray(T[] _array) {
        m_array = _array;
    }

	public T get_item(int i){
		return m_array[i];
	}
	
	@Override
	public int getCount() {
		return m_array.length;
	}

	@Override public Object getItem(int position) { return m_array[position]; }
	@Override public long getItemId(int position) { return position; }
	
}
