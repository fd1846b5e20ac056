/*
 * Contract for the layout containers: find a child by resource id typed to the caller's
 * expectation, attach a click listener, or set text, each returning the view.
 */
package com.talbera.fkandroid.view;

import android.view.View;
import android.widget.TextView;

//############################################################################
public interface FkViewContainer {

	public <T extends View> T find_view_by_id( int res_id );
	public <T extends View> T set_view_on_click_listener( int res_id, View.OnClickListener listener );
	public <T extends TextView> T set_view_text( int res_id, CharSequence text );

}
//############################################################################
