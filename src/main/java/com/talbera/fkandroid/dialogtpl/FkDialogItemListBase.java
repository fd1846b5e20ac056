/*
 * Base class for list dialogs whose rows are built by subclasses; the inner Generator class
 * forwards each row request to on_get_item_view. When the view is created, it finds the list and
 * title views by ids the subclass supplies. It then sets up the list with the choice mode and row
 * selector, and either fills in the title or hides it.
 */
package com.talbera.fkandroid.dialogtpl;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.fkandroid.dialog.FkListDialog;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.view.list.ListAdapterItemViewGenerator;

/**
 * リストにアイテム一覧を表示する項目をもつダイアログ用の基底クラスです
 */
public abstract class FkDialogItemListBase<T> extends FkListDialog<T>{
	/**
	 * Binds the caller and the dialog instance into a new FkListDialog.Builder, so subclasses can
	 * add arguments before the dialog is shown.
	 */
	protected static <T extends FkRootForm,D extends DialogFragment> FkListDialog.Builder<T> create_builder( T caller_, D dialog_){
		return (FkListDialog.Builder<T>) new FkListDialog.Builder<T>().bind_caller( caller_, dialog_);
	}
	@Override
	protected ListAdapterItemViewGenerator get_item_view_generator() {
		return new Generator();
	}
	private class Generator implements ListAdapterItemViewGenerator{
		@Override
		public View get_item_view( String label_, int index_, View holder_, ViewGroup parent_) {
			return FkDialogItemListBase.this.on_get_item_view( label_, index_, holder_, parent_);
		}
	}
	abstract protected View on_get_item_view(final String label_, int index_, View holder_, ViewGroup parent_);

	/**
	 * Single choice unless a subclass overrides this; the option list hides check marks when this
	 * returns CHOICE_MODE_NONE.
	 */
	protected int get_list_choice_mode(){
		return AbsListView.CHOICE_MODE_SINGLE;
	}
	
	abstract protected Drawable get_list_item_selector();
	// ダイアログレイアウトリソース中のリストビュー項目のIDを取得します
	abstract protected int get_dialog_list_view_id();
	// ダイアログレイアウトリソース中のタイトルビュー項目のIDを取得します
	abstract protected int get_dialog_title_label_view_id();

	@Override
	protected void on_create_view( View view_, Bundle saved_instance_state_ )
	{
		ListView listView = (ListView)view_.findViewById( get_dialog_list_view_id());
		init_list_view( listView, get_list_choice_mode());
		listView.setSelector( get_list_item_selector());

		TextView v = (TextView)view_.findViewById(get_dialog_title_label_view_id());
		CharSequence s = get_title_label_text();
		// A null title hides the label with GONE, so the label takes no space.
		if( s != null)
			v.setText(s);
		else
			v.setVisibility( View.GONE);
	}
}
