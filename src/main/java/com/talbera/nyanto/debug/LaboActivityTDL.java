package com.talbera.nyanto.debug;

import android.os.Bundle;
import android.widget.TextView;

import com.talbera.nyanto.ActivityCommon;

/**
 * Debug screen for trying things out; it shows only its name.
 */
public class LaboActivityTDL extends ActivityCommon {
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		TextView label = new TextView( this );
		label.setText( "Labo" );
		setContentView( label );
	}
}
