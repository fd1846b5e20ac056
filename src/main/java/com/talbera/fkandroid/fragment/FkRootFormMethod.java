/*
 * Static helpers that take an FkRootForm, resolve it to its activity, and delegate to FkViewUtil,
 * FkSqlUtil or the activity's views.
 */
package com.talbera.fkandroid.fragment;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.talbera.fkandroid.db.FkSqlUtil;
import com.talbera.fkandroid.view.FkViewUtil;

public class FkRootFormMethod {
	public static void show_toast( FkRootForm rootForm, CharSequence message ) {
		FkViewUtil.show_toast( rootForm.get_activity(), message );
	}
	public static void vibrate( FkRootForm rootForm, long milliseconds ) {
		FkViewUtil.vibrate( rootForm.get_activity(), milliseconds );
	}
	public static void hide_keyboard( FkRootForm rootForm, View view ) {
		// rootForm is not used here; only the view is passed on.
		FkViewUtil.hide_keyboard( view );
	}
	public static void set_activity_transition( FkRootForm rootForm, int enterAnim, int exitAnim ) {
		rootForm.get_activity().overridePendingTransition( enterAnim, exitAnim );
	}

	static <T extends View> T find_view_by_id( FkRootForm rootForm, int id ) {
		// Searches the whole activity view hierarchy, so a fragment's lookup can find a view
		// outside its own layout. T is chosen by the caller, and a mismatched type fails with
		// ClassCastException where the value is assigned.
		return (T)rootForm.get_activity().findViewById( id );
	}
	static <T extends View> T set_view_on_click_listener( FkRootForm rootForm, int id, View.OnClickListener onClickListener ) {
		// The ID must exist in the activity's views, as the result is used directly.
		T v = (T)find_view_by_id( rootForm, id );
		v.setOnClickListener( onClickListener );
		return v;
	}
	static <T extends TextView> T set_view_text( FkRootForm rootForm, int id, CharSequence text ) {
		T v = (T)find_view_by_id( rootForm, id );
		v.setText( text );
		return v;
	}
	
	public static void content_delete( FkRootForm rootForm, final Uri uri, long id ) {
		// Delegates with the activity's content resolver, the uri and the id.
		FkSqlUtil.Resolver.delete( rootForm.get_activity().getContentResolver(), uri, id );
	}
	public static void content_update( FkRootForm rootForm, final Uri uri, long id, final ContentValues values ) {
		// Passes the values through together with the same resolver, uri and id as
		// content_delete().
		FkSqlUtil.Resolver.update( rootForm.get_activity().getContentResolver(), uri, id, values );
	}
}
