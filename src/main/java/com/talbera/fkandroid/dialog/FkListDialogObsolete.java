/*
 * AlertDialog-based list dialog with an optional title, positive and negative buttons, and a list
 * of strings, all configured through Builder and carried in the fragment arguments. onCreateDialog
 * adds each part only when its key is present, which relies on put_arg leaving null values out.
 * The positive button fires the listener stored under the positive key. The negative button goes
 * through onCancel, so pressing it and cancelling the dialog both fire the negative listener.
 * Tapping a row fires the list listener with the caller, the index and the label.
 */
package com.talbera.fkandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.talbera.fkandroid.R;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.view.FkViewUtil;

import java.util.ArrayList;

/**
 * なんか使い難い。
 * @param <T>
 * @deprecated このクラスは使わず、代わりに、FkCommandListDialog もしくは、FkListDialog を使用するべき。
 */
@Deprecated
public class FkListDialogObsolete<T> extends FkDialogFragment<T> {
	
	
	// ---------------------------------------------------
	// Constants
	// ---------------------------------------------------
	
	private static final String KEY_TITLE 						= "title";
	private static final String KEY_POSITIVE_LABEL 				= "onOkLabel";
	private static final String KEY_NEGATIVE_LABEL 				= "onCancelLabel";

	private static final String KEY_ON_POSITIVE_LISTENER		= "onOkListener";
	private static final String KEY_ON_NEGATIVE_LISTENER		= "onCancelListener";

	private static final String KEY_LIST_ITEM 					= "listItem";
	private static final String KEY_ON_LIST_ITEM_CLICK_LISTENER	= "listItemClickListner";
	
	
	// ---------------------------------------------------
	// Method
	// ---------------------------------------------------
	
	public static <T extends FkRootForm> Builder<T> builder(T caller){
		// bind_caller records the caller's fragment manager and fragment for show_dialog; the cast
		// restores the builder type.
		return (Builder<T>) new Builder<T>().bind_caller(caller, new FkListDialogObsolete<T>() );
	}
	
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		final Bundle args = getArguments();
		
	    if(args.containsKey(KEY_TITLE)){
	        TextView view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_title, null);
	        view.setText(args.getCharSequence(KEY_TITLE));
	        builder.setCustomTitle(view);
	        
		}
		
		if(args.containsKey(KEY_POSITIVE_LABEL)) {
			builder.setPositiveButton(args.getCharSequence(KEY_POSITIVE_LABEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Passes no Bundle; the AlertDialog closes itself after a button press.
					call_on_event_listener(KEY_ON_POSITIVE_LISTENER, null);
				}
			});
		}
		
		if(args.containsKey(KEY_NEGATIVE_LABEL)) {
			builder.setNegativeButton(args.getCharSequence(KEY_NEGATIVE_LABEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Routes the button through onCancel, so one path fires the negative listener
					// for both the button and a back-press or outside-touch cancel.
					onCancel(dialog);
				}
			});
		}
		
		if(args.containsKey(KEY_LIST_ITEM)) {
			
			// list is captured once and used both for the adapter and for the label passed to the
			// listener, so which always refers to a displayed row.
			final ArrayList<String> list = args.getStringArrayList(KEY_LIST_ITEM);
			
			builder.setAdapter(new FkListDialogAdapterArrayList<String>(getActivity(), list), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Looked up on every tap. When there is no listener, or it came back as a
					// plain Intent, the result is null and the tap does nothing beyond the
					// AlertDialog's own dismiss.
					FkDialogOnListItemClickListener<T> listener = FkListDialogObsolete.this.<FkDialogOnListItemClickListener<T>>get_parceable_arg(KEY_ON_LIST_ITEM_CLICK_LISTENER);
					
					if(listener!=null){
						listener.on_item_click(get_caller(), which, list.get(which));
					}
					
					
				}
			});
		}
		
		
		return builder.create();
    }
	
	
	@Override public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		call_on_event_listener(KEY_ON_NEGATIVE_LISTENER, null);
	}
	
	
	// ---------------------------------------------------
	// Inner Classes
	// ---------------------------------------------------

	public static class Builder<T> extends DialogBuilderHelper{
	
        private CharSequence 				m_listTitle;
        private ArrayList<String>			m_listItems;
        private FkDialogOnListItemClickListener<T> m_onListItemClickListener;
        
        private CharSequence				m_positiveLabel;
        private CharSequence				m_negativeLabel;
        private FkDialogEventListener<T>	m_onPositiveListener;
        private FkDialogEventListener<T>	m_onNegativeListener;
        
        
        public Builder<T> title(CharSequence title){
        	m_listTitle = FkViewUtil.sublines_ellipsize(title.toString(), 1);
        	return this;
        }
        
		/**
		 * The label and the listener are stored together; a null label omits the button even when
		 * a listener is given.
		 */
		public Builder<T> on_positive_button(CharSequence label, FkDialogEventListener<T> listener) {
        	m_positiveLabel=label;
        	m_onPositiveListener=listener;
        	return this; // For Chaining.
        }
		
		
		public Builder<T> on_negative_button(CharSequence label, FkDialogEventListener<T> listener) {
        	m_negativeLabel=label;
        	m_onNegativeListener=listener;
        	return this; // For Chaining.
        }
		
		/**
		 * Setting items turns on the list part of the dialog; a null list leaves the key out and
		 * no list is shown.
		 */
		public Builder<T> list_items(ArrayList<String> items, FkDialogOnListItemClickListener<T> on_click_listener){
			m_listItems=items;
			m_onListItemClickListener=on_click_listener;
			return this; // For Chaining.
		}
        
        
        public void show_dialog(){
    	
        	// Every field goes through put_arg, so any unset option is simply absent and
        	// onCreateDialog skips that part.
        	put_arg(KEY_TITLE 						,m_listTitle);
        	
        	put_arg(KEY_POSITIVE_LABEL 				,m_positiveLabel);
        	put_arg(KEY_ON_POSITIVE_LISTENER		,m_onPositiveListener);
        	
        	put_arg(KEY_NEGATIVE_LABEL 				,m_negativeLabel);
        	put_arg(KEY_ON_NEGATIVE_LISTENER		,m_onNegativeListener);
        	
        	put_arg(KEY_LIST_ITEM 						,m_listItems);
        	put_arg(KEY_ON_LIST_ITEM_CLICK_LISTENER 	,m_onListItemClickListener);
        	
        	show_dialog("listdlg");
        }
	}
	
	
	/**
	 * リスト項目がクリックされた時に呼ばれるリスナー
	 *
	 * @param <T>
	 */
	public static abstract class FkDialogOnListItemClickListener<T> extends Intent {
		/**
		 * Extends Intent so it can sit in the argument Bundle as a Parcelable.
		 */
		abstract public void  on_item_click(T caller, int which, String item_label);
	}
}
