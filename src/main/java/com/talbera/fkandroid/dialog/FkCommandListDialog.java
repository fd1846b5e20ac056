/*
 * Shows a list dialog whose rows are Command objects. The builder collects commands in the order
 * they are added, plus an optional one-line title, stores them in the fragment arguments and shows
 * the dialog; onCreateDialog rebuilds the list from those arguments. Tapping a row runs that
 * command's do_it with the caller, which is the target fragment or else the activity, and then
 * dismisses the dialog. Commands extend Intent so they can travel in the argument Bundle as
 * Parcelables, and each row displays the command's label.
 */
package com.talbera.fkandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.talbera.fkandroid.R;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.view.FkViewUtil;

import java.util.ArrayList;

/**
 * Commandパターンを使用した汎用的なダイアログ。
 * Fk_DialogがListの機能を持ったものと考えても良い。
 *
 * @param <T>
 */
public class FkCommandListDialog<T> extends FkDialogFragment<T> {
	
	
	// ---------------------------------------------------
	// Constants
	// ---------------------------------------------------
	
	public final static String KEY_COMMANDS 	= "commands";
	public final static String KEY_TITLE 		= "title";

	
	// ---------------------------------------------------
	// Method
	// ---------------------------------------------------
	
	public static <C extends FkRootForm> Builder<C> builder(C caller){
		// bind_caller ties a new dialog instance to the caller's fragment manager and fragment;
		// the cast restores the builder type.
		return (Builder<C>) new Builder<C>().bind_caller(caller, new FkCommandListDialog<C>() );
	}
	
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		
		final ArrayList<FkCommandListDialog.Command<T>> commands = getArguments().<FkCommandListDialog.Command<T>>getParcelableArrayList(KEY_COMMANDS);
		// Commands come back from a saved state as plain Intents, without their label and code, so
		// such a dialog closes at once.
		ArrayList<Parcelable> restored = getArguments().getParcelableArrayList(KEY_COMMANDS);
		if(!restored.isEmpty() && !(restored.get(0) instanceof Command)) dismiss();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setAdapter( new  FkListDialogAdapterArrayList<FkCommandListDialog.Command<T>>(getActivity(), commands), 
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row index in the same list that was given to the adapter,
						// so it picks the command shown in that row.
						commands.get(which).do_it(get_caller());
						dismiss();
					}

					
				});

        
        Bundle args = getArguments();
        // The title key is present only when the builder had a non-null title.
        if(args.containsKey(KEY_TITLE)){
        	
        	LayoutInflater inflater=LayoutInflater.from(getActivity());
            TextView view = (TextView) inflater.inflate(R.layout.view_dialog_title, null);
            view.setText(args.getString(KEY_TITLE));
            builder.setCustomTitle(view);
        }
		
 
        return builder.create();
    }

	
	// ---------------------------------------------------
	// Inner Classes
	// ---------------------------------------------------
	
	/**
	 * 順番が保証された、Commandパターンを使用したダイアログを実装する為のヘルパービルダー
	 * add_command()でコンバンドを登録していく
	 *
	 * @param <T>
	 */
	public static class Builder<T> extends DialogBuilderHelper{

        private ArrayList<Command<T>> m_commands = new ArrayList<FkCommandListDialog.Command<T>>();
        private String m_title;
        
        public Builder<T> title(String title){
        	m_title = FkViewUtil.sublines_ellipsize(title, 1);
        	return this;
        }
		
		public Builder<T> add_command(FkCommandListDialog.Command<T> cmd) {
			m_commands.add(cmd);
			return this; // Chaining.
		}
		
		public Builder<T> add_cancel_command() {
			return add_cancel_command("キャンセル");
		}
		
		public Builder<T> add_cancel_command(String cancel_label) {

			// A command whose do_it does nothing; its row still closes the dialog through the
			// shared click handler.
			add_command(new Command<T>(cancel_label) {
				@Override public void do_it(T caller) { /* 何もしない */ }
			});
			
			return this; // Chaining.
		}
		
		public void show_dialog(){
			
			get_args().putParcelableArrayList(KEY_COMMANDS, m_commands);
	    	// put_arg leaves a null title out, so the dialog shows no title bar.
	    	put_arg(KEY_TITLE, m_title);
	    	
			show_dialog("listdlg");
		}
		
	}
	
	
	
	
	
	// ---------------------------------------------------
	// Inner Classes
	// ---------------------------------------------------
	
	/**
	 * Commandパターンを実装する為に使用する、インターフェイス。
	 *
	 * @param <T>
	 */
	@SuppressWarnings("serial")
	public abstract static class Command<T> extends Intent {
		
		private String m_label;
		
		public Command(String label) {
			m_label=label;
		}

		public String get_label() {
			return m_label;
		}
		
		@Override
		public String toString(){ // For Adapter.
			// The list adapter builds each row's text by calling toString on the item, so the row
			// shows this label.
			return get_label(); 
		}
		
		abstract public void do_it(T caller); // arg0: FkRootForm 
	}
	
	
	
}
