/*
 * Activity whose frame shows table fragments. A button opens a list dialog of labelled URIs, and
 * picking one replaces the current fragment with a table fragment for that URI.
 */
package com.talbera.fkandroid.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.talbera.fkandroid.R;
import com.talbera.fkandroid.dialog.FkCommandListDialog;

public abstract class TableViewActivity extends FkFragmentContainerActivity {
	protected TableViewFragment create_table_view_fragment() {
		// Subclasses override this to supply their own table fragment; both the startup fragment
		// and every chosen one come from here.
		return new TableFragment();
	}
	/**
	 * Default table fragment, which binds the library's debug layout and its web view, paging
	 * buttons and header label.
	 */
	public static class TableFragment extends TableViewFragment {
		@Override
		protected int get_fragment_layout_id() {
			return R.layout.debug_table_view_fragment;
		}

		@Override
		protected int get_web_view_id() {
			return R.id.webView1;
		}

		@Override
		protected int get_next_button_id() {
			return R.id.table_view_but_next;
		}

		@Override
		protected int get_prev_button_id() {
			return R.id.table_view_but_prev;
		}

		@Override
		protected int get_table_name_label_id() {
			return R.id.header_label;
		}
		
	}
	@Override
	protected FkFragment create_startup_fragment( Bundle savedInstanceState ) {
		// The startup fragment gets a null URI and a fixed label.
		return create_table_view_fragment().set_args( null, "テーブル" );
	}
	protected void show_table( Uri uri, String labelName ) {
		// Requires a fragment in the frame; if get_current_fragment() returns null, this call
		// throws.
		get_current_fragment().replace_fragment( create_table_view_fragment().set_args( uri, labelName ) );
	}
	/**
	 * Immutable label and URI for one dialog entry.
	 */
	protected static class Pair {
		public final String label;
		public final Uri uri;
		public Pair( String label_, Uri uri_ ) {
			label = label_;
			uri = uri_;
		}
	}
	protected void init_table_choose_button( int buttonId, final String dialogTitle, final Pair[] tableList ) {
		set_view_on_click_listener( buttonId, new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The dialog is built on each click, from the same title and array captured here.
				show_table_choose_dialog( dialogTitle, tableList );
			}
		});
	}
	protected void show_table_choose_dialog( String dialogTitle, Pair[] tableList ) {
		FkCommandListDialog.Builder<TableViewActivity> builder =
			FkCommandListDialog.builder( this );
		builder.title( dialogTitle );
		// Adds one command per pair. p is final, so each command keeps its own pair, and choosing
		// it calls show_table() on the activity passed to do_it().
		for ( final Pair p : tableList ) {
			builder.add_command( new FkCommandListDialog.Command<TableViewActivity>( p.label ) {
				@Override
				public void do_it( TableViewActivity caller ) {
					caller.show_table( p.uri, p.label );
				}
			} );
		}
		builder.show_dialog();
	}
}
