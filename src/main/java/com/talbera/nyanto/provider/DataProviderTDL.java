/*
 * Serves the task database through a content provider and adds two commands that copy the whole
 * database file out to, or back in from, one file on external storage. user_cmd_export and
 * user_cmd_import send a delete to the user-command URI with the command number in the cmd query
 * parameter. invoke_user_cmd reads that number back from the URI it is given and dispatches on it.
 * An import closes the helper, swaps the file in and tells observers of both task tables to
 * re-query.
 */
package com.talbera.nyanto.provider;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.talbera.fkandroid.db.FkDataProvider;
import com.talbera.fkandroid.db.FkDbHelper;
import com.talbera.fkcommon.FkFileUtil;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.R;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

import java.io.File;
import java.io.IOException;

public class DataProviderTDL extends FkDataProvider
{
	private static final String DB_NAME = "nyanto.db";
	/**
	 * Schema version passed to the helper; TableUpdater holds one step per version past 1, so
	 * raising this number needs a matching new step.
	 */
	private static final int DB_VERSION = 3;
	

	private static final String CMD_KEY = "cmd";
	private static final int CMD_EXPORT = 1;
	private static final int CMD_IMPORT = 2;

	public static void user_cmd_export( ContentResolver resolver )
	{
		resolver.delete( get_user_cmd_uri().buildUpon().appendQueryParameter(CMD_KEY, String.valueOf(CMD_EXPORT)).build(), null, null );
	}
	public static void user_cmd_import( ContentResolver resolver )
	{
		resolver.delete( get_user_cmd_uri().buildUpon().appendQueryParameter(CMD_KEY, String.valueOf(CMD_IMPORT)).build(), null, null );
	}
	
	
	@Override protected String get_provider_authority() {
		return getContext().getResources().getString( R.string.data_provider_authority );
	}

	@Override protected FkDbHelper create_db_helper()
	{
		return new DbHelperTDL( getContext(), DB_NAME, null, DB_VERSION );
	}



	@Override protected void invoke_user_cmd( Uri uri, SQLiteDatabase db, FkDbHelper dbHelper )
	{
		// An absent cmd parameter makes parseInt throw, while a number other than 1 or 2 matches
		// no case and is only logged.
		int cmd = Integer.parseInt( uri.getQueryParameter( CMD_KEY ) );
		switch( cmd )
		{
		case CMD_EXPORT: export_db( dbHelper ); break;
		case CMD_IMPORT: import_db( dbHelper ); break;
		}
		FkLog.verbose( "invoke-user-cmd %d", cmd );
		FkLog.verbose( "db = %s", getContext().getDatabasePath(DB_NAME).toString() );
		FkLog.verbose( "sd = %s", Environment.getExternalStorageDirectory().toString() );
	}

	private File get_export_db_file()
	{
		// Export writes and import reads this same path, so an import restores whatever the last
		// export left there.
		return new File( Environment.getExternalStorageDirectory() + "/nyantodb" );
	}
	private void export_db( FkDbHelper dbHelper )
	{
		File srcPath = getContext().getDatabasePath(DB_NAME);
		File dstPath = get_export_db_file();
		
		try {
			FkFileUtil.copy_file(srcPath, dstPath);
		} catch (IOException e) {
			// The caller of user_cmd_export learns that no backup was written.
			throw new IllegalStateException( e );
		}
	}
	private void import_db( FkDbHelper dbHelper )
	{
		File srcPath = get_export_db_file();
		File dstPath = getContext().getDatabasePath(DB_NAME);
		// When either file is missing, the import does nothing and reports nothing.
		if( srcPath.exists() && dstPath.exists() )
		{
			// Closing the helper first means no open connection is still using the file that is
			// about to be replaced.
			dbHelper.close();
			// The copy is written beside the database and then takes its name, so a copy that
			// fails leaves the database as it was, and the caller of user_cmd_import learns of it.
			File copyPath = new File( dstPath.getPath() + ".import" );
			try {
				FkFileUtil.copy_file(srcPath, copyPath);
				if( !copyPath.renameTo( dstPath ) ) throw new IOException( "rename to " + dstPath );
			} catch (IOException e) {
				copyPath.delete();
				throw new IllegalStateException( e );
			}
			dbHelper.getWritableDatabase().close();
			ContentResolver resolver = getContext().getContentResolver();
			resolver.notifyChange( TaskMainTableTDL.URI, null );
			resolver.notifyChange( TaskBodyTableTDL.URI, null );
		}
	}
}
