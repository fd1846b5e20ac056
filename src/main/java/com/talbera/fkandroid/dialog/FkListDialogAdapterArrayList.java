/*
 * Adapter that shows each ArrayList element as a plain TextView labelled with the element's
 * toString; item ids equal positions.
 */
package com.talbera.fkandroid.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ListView用の、ArrayListを扱うアダプタ
 */
public class FkListDialogAdapterArrayList<T> extends BaseAdapter {
	
	
	private ArrayList<T> m_arrayList;
	private Context m_context;

    public FkListDialogAdapterArrayList(Context context, ArrayList<T> _arrayList) {

    	m_context = context;
        m_arrayList=_arrayList;
    }
    
    
    // ---------------------------------------------------
	// Methods
	// ---------------------------------------------------
    
    protected String get_item_label(int position){
    	// Row text comes from toString, which FkCommandListDialog.Command overrides to return its
    	// label.
    	return m_arrayList.get(position).toString();
    }
    
    
    // ---------------------------------------------------
	// Override Methods
	// ---------------------------------------------------
    
    @Override
    public int getCount() {
        return m_arrayList.size();
    }
    
    @Override
    public Object getItem(int position) {
    	return m_arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	
        // Styling is applied only when a new TextView is created; a recycled convertView keeps the
        // style it got then, and only its text is replaced.
        boolean init = (convertView==null);
    	TextView itemView = (init) ? new TextView(m_context) :  (TextView) convertView;
    	
    	if(init) {
            // The one-argument setTextSize uses scaled pixels, while the padding is in plain
            // pixels and the text colour is fixed black.
            itemView.setTextSize(22);
            itemView.setPadding(12, 12, 12, 12);
    		itemView.setTextColor(Color.BLACK);
    	}
    	
    	itemView.setText(get_item_label(position));
        return itemView;
    }
    
}
