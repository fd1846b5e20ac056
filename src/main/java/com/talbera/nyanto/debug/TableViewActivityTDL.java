package com.talbera.nyanto.debug;

import android.os.Bundle;

import com.talbera.fkandroid.fragment.TableViewActivity;
import com.talbera.nyanto.R;
import com.talbera.nyanto.table.TaskAlarmTable;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

/**
 * Debug screen: browses the rows of the app's three tables.
 */
public class TableViewActivityTDL extends TableViewActivity {
	
	@Override
	protected int get_activity_layout_id() {
		return R.layout.activity_debug_table_view;
	}
	
	@Override
	protected int get_fragment_frame_id() {
		return R.id.container;
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		init_table_choose_button( R.id.debug_table_choose, "Tables", new Pair[] {
			new Pair( "taskMain", TaskMainTableTDL.URI ),
			new Pair( "taskBody", TaskBodyTableTDL.URI ),
			new Pair( "taskAlarm", TaskAlarmTable.URI ),
		} );
	}
}
