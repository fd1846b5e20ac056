/*
 * Test applied to the cursor's current row by FkListLoader's search methods.
 */
package com.talbera.fkandroid.loader;

import android.database.Cursor;

public interface CursorCond 
{
	boolean eval(Cursor cursor);
}
