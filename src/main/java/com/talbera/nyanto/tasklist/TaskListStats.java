/*
 * Tracks whether any task is finished by running a single EXISTS query through the form's
 * LoaderManager and caching the boolean from each delivered cursor. exists_finished_task returns
 * false until a load finishes. If a later cursor has no row, the previous value is kept.
 */
package com.talbera.nyanto.tasklist;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.talbera.fkandroid.db.FkDataProviderContract;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.loader.FkCursorLoaderBuilder;
import com.talbera.nyanto.table.TaskMainTableTDL;

public class TaskListStats
{
	private boolean m_finishedTaskExists;

	/**
	 * The projection opens an EXISTS subquery, and the where text closes it and names the column
	 * existsFinishedTask. onLoadFinished reads the column back under that name.
	 */
	public void init_loader(FkRootForm viewRoot, int loaderID)
	{
		final Context context = viewRoot.get_activity();
		viewRoot.get_loader_manager().initLoader(
			loaderID,
			null,
			new LoaderManager.LoaderCallbacks<Cursor>()
			{
				final String EXISTS_FINISHED_TASK = "existsFinishedTask";

				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args)
				{
					return new FkCursorLoaderBuilder(
						context,
						TaskMainTableTDL.URI
					).
					projection("EXISTS(SELECT * ").
					where(
						TaskMainTableTDL.sql_is_finished() + ") as " + EXISTS_FINISHED_TASK
					).
					build();
				}
				
				@Override
				public void onLoadFinished(Loader<Cursor> loader, Cursor c)
				{
					// An empty cursor leaves the cached value unchanged.
					if (c.moveToFirst())
					{
						m_finishedTaskExists = FkDataProviderContract.CursorCol.get_boolean(c, EXISTS_FINISHED_TASK);
					}
				}

				@Override
				public void onLoaderReset(Loader<Cursor> arg0) {}
			}
		);
	}


	public boolean exists_finished_task()
	{
		return m_finishedTaskExists;
	}
}
