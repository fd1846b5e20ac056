/*
 * Launches the target with a file path extra; get_file_path() reads it back from the received
 * Intent under the same key.
 */
package com.talbera.fkandroid.fragment;

import android.content.Intent;

public abstract class ActivityStarter_FilePath extends ActivityStarter<ActivityStarter_FilePath> {
	private final static String KEY_FILE_PATH = "starter_filepath";
	public void start( String filePath ) {
		get_intent().putExtra( KEY_FILE_PATH, filePath );
		invoke();
	}
	public static String get_file_path( Intent intent ) {
		return intent.getStringExtra( KEY_FILE_PATH );
	}
}
