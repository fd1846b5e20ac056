/*
 * CursorAdapter that starts with no cursor and no auto-requery, and hands view creation and
 * binding to typed subclass methods.
 */
package com.talbera.fkandroid.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FkCursorAdapter<T extends View> extends CursorAdapter 
{	
	public FkCursorAdapter(Context context) 
	{
		super(context, null, false);
	}

	protected abstract T on_create_view(Context context, Cursor cursor, ViewGroup parent);
	protected abstract void on_bind_view(T view, Context context, Cursor cursor);
	
	@SuppressWarnings("unchecked")
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
        // The cast holds as long as every view passed in came from on_create_view.
        on_bind_view((T)view, context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return on_create_view(context, cursor, parent);
	}
}
