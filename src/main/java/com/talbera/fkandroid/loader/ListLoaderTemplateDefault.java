/*
 * Template that swaps each loaded cursor straight into the list and clears it on reset; subclasses
 * still supply the adapter and the loader.
 */
package com.talbera.fkandroid.loader;

import android.database.Cursor;
import android.support.v4.content.Loader;

/**
 * FkListLoader.ListLoaderテンプレート（変換不要、Cursorをスワップするだけの実装）
 */
public abstract class ListLoaderTemplateDefault implements FkListLoader.ListLoaderTemplate
{
	@Override
	public void on_load_finished(FkListLoader fkLoader, Loader<Cursor> cursorLoader, Cursor cursor)
	{
		fkLoader.swap_cursor(cursor);
	}

	@Override
	public void on_loader_reset(FkListLoader fkLoader, Loader<Cursor> cursorLoader)
	{
		fkLoader.swap_cursor(null);
	}


	@Override
	public Cursor on_convert_list_cursor(Cursor cursor)
	{
		return cursor;
	}

}
