/*
 * List dialog with a custom layout. The builder stores a title, item labels, a click listener and
 * a checked index in the arguments, and a subclass calls init_list_view on its ListView to display
 * them. The subclass's ListAdapterItemViewGenerator builds each row's view, reached through
 * ListDialogAdapter. A tap calls the stored OnListItemClickListener with the caller, the position
 * and the label, then dismisses the dialog. get_title_label_text reads the title and can be
 * overridden.
 */
package com.talbera.fkandroid.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkandroid.view.list.ListAdapterItemViewGenerator;

public abstract class FkListDialog<T> extends FkDialogFragmentWithCustomLayout<T> {

	
	// ---------------------------------------------------
	// Constants
	// ---------------------------------------------------
	
	private static final String ARGKEY_TITLE                = "title"; // CharSeq
	private static final String ARGKEY_ITEMS                = "items"; // String[]
	private static final String ARGKEY_ITEM_CLICK_LISTENER  = "itemclicklistener"; // OnListItemClickListener
	private static final String ARGKEY_CURRENT_ITEM		    = "current"; // int
	
	
	// ---------------------------------------------------
	// On Access
	// ---------------------------------------------------
	
	protected String[] get_listitem_string_list(){
		String[] items	= null;
    	Bundle args = getArguments();
    	// Returns null when the builder had no items, because put_arg leaves a null array out.
    	if(args.containsKey(ARGKEY_ITEMS)) items = args.getStringArray(ARGKEY_ITEMS);
    	return items;
	}
	
	
	// ---------------------------------------------------
	// Event Hooks
	// ---------------------------------------------------
	
	/** リストの各項目のViewを生成するジェネレータを返す */
	protected abstract ListAdapterItemViewGenerator get_item_view_generator();
	
	
	// ---------------------------------------------------
	// Impls
	// ---------------------------------------------------
	
	protected void init_list_view(final ListView listView, final int choice_mode){
		
		// 縦リストで overscroll edgeも不要
		FkViewUtil.disable_overscroll_edge_effect(listView);
		
		// view
		final String[] items_labels	=get_listitem_string_list();
		final ListDialogAdapter adapter = new ListDialogAdapter(this.getActivity(), items_labels, get_item_view_generator());
		listView.setAdapter(adapter);
		
		// choice mode.
		listView.setChoiceMode(choice_mode);
		
	    // This comes after setChoiceMode because setItemChecked marks a row only when the list has
	    // a choice mode. The builder always writes this value, 0 unless current_item was called;
	    // for example, current_item(2) checks the third row.
	    final int current_item = getArguments().getInt(ARGKEY_CURRENT_ITEM);
	    listView.setItemChecked(current_item, true);
		
		// item click listener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		
				// The listener is read from the arguments on every tap rather than captured in
				// advance; if none is found, the code goes straight to dismiss.
				OnListItemClickListener<T> on_item_click_listener = get_parceable_arg(ARGKEY_ITEM_CLICK_LISTENER);
	    		if(on_item_click_listener!=null) {
	    			listView.invalidate();
	    			// position indexes items_labels, the same array the adapter displays, so the
	    			// label matches the tapped row.
	    			on_item_click_listener.on_item_click(get_caller(), position, items_labels[position]);
	    		}
	    		
	    		// Dismisses on every tap, whether or not there is a listener.
	    		FkListDialog.this.dismiss();
			}
		});
	}
	
	
	/**
	 * オーバーライドすると、Dialogのタイトルを違う物にする事が出来る。
	 * @return
	 */
	protected CharSequence get_title_label_text() {
		
		CharSequence	listTitle	=null;
    	Bundle args = getArguments();
    	if(args.containsKey(ARGKEY_TITLE)) listTitle = args.getCharSequence(ARGKEY_TITLE);
    	return listTitle;
	}
	
	
    /**
     * 項目のViewの生成をListAdapterItemViewGeneratorに任せるアダプタ
     *
     */
    private static class ListDialogAdapter extends FkListDialogAdapterArray<String> {
    	
    	ListAdapterItemViewGenerator m_itemViewGenerator;
    	
		public ListDialogAdapter(Context context, String[] list_items_labels, ListAdapterItemViewGenerator itemViewGenerator) {
			super(list_items_labels);
			m_itemViewGenerator = itemViewGenerator;
		}

		
		@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// Passes the label, the index and the recyclable view to the generator, which builds
    		// or reuses the row.
    		return m_itemViewGenerator.get_item_view( get_item(position), position, convertView, parent );
	    }

    }
	
    
	// ---------------------------------------------------
	// Inner Classes
	// ---------------------------------------------------

	public static class Builder<T> extends DialogBuilderHelper{

        private CharSequence m_title;
        private String[] m_items;
        private OnListItemClickListener<T>  m_itemClickListener;
		/**
		 * Defaults to the first row when current_item is not called.
		 */
		private int m_currentItem=0;
        
        public Builder<T> title(CharSequence title){
        	m_title = FkViewUtil.sublines_ellipsize(title.toString(), 1);
        	return this;
        }
        
        public Builder<T> items(String[] items){
        	m_items=items;
        	return this;
        }
        
        public Builder<T> item_click_listener(OnListItemClickListener<T> itemClickListener){
        	m_itemClickListener=itemClickListener;
        	return this;
        }
        
        
        public Builder<T> current_item(final int current_item){
        	m_currentItem=current_item;
        	return this; // For Chaining.
        	
        }
        
        
        public void show_dialog(){
        	
        	put_arg(ARGKEY_TITLE					,m_title);
        	put_arg(ARGKEY_ITEMS					,m_items);
        	put_arg(ARGKEY_ITEM_CLICK_LISTENER	,m_itemClickListener);
        	// Uses putInt directly because put_arg has no int overload; unlike the other fields,
        	// this one is always written.
        	get_args().putInt(ARGKEY_CURRENT_ITEM	,m_currentItem);
        
        	
        	show_dialog("listdlg");
        }
	}
	
	
	/**
	 * リスト項目がクリックされた時に呼ばれるリスナー
	 *
	 * @param <T>
	 */
	public static abstract class OnListItemClickListener<T> extends Intent {
		/**
		 * Extends Intent so it can be stored as a Parcelable argument; which is the tapped
		 * position.
		 */
		abstract public void  on_item_click(T caller, int which, String item_label);
	}
	
}
