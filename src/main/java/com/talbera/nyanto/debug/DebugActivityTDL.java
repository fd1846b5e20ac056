package com.talbera.nyanto.debug;

import android.os.Bundle;
import android.view.View;

import com.talbera.fkandroid.db.FkDataProviderDebugger;
import com.talbera.nyanto.ActivityCommon;
import com.talbera.nyanto.R;
import com.talbera.nyanto.provider.DataProviderTDL;

/**
 * Debug screen: export and import of the database, and clearing all records.
 */
public class DebugActivityTDL extends ActivityCommon implements View.OnClickListener {
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_debug );
		set_view_on_click_listener( R.id.debug_export, this );
		set_view_on_click_listener( R.id.debug_import, this );
		set_view_on_click_listener( R.id.debug_clear_all, this );
	}
	
	@Override
	public void onClick( View v ) {
		switch( v.getId() ) {
		case R.id.debug_export: DataProviderTDL.user_cmd_export( getContentResolver() ); break;
		case R.id.debug_import: DataProviderTDL.user_cmd_import( getContentResolver() ); break;
		case R.id.debug_clear_all: FkDataProviderDebugger.clear_all_records( getContentResolver() ); break;
		}
	}
}
