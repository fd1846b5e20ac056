/*
 * Launches the target with a long ID and a text, each stored under a key the subclass supplies.
 */
package com.talbera.fkandroid.fragment;

public abstract class ActivityStarter_Id_Text extends ActivityStarter<ActivityStarter_Id_Text> {

	protected abstract String get_key_text();

	protected abstract String get_key_id();

	public void start( long id, String text ) {
		get_intent()
		.putExtra( get_key_text(), text )
		.putExtra( get_key_id(), id )
		;
		invoke();
	}

}
