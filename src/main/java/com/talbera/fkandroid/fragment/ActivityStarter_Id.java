/*
 * Launches the target with a long ID stored under a key chosen by the subclass constructor.
 */
package com.talbera.fkandroid.fragment;

public abstract class ActivityStarter_Id extends ActivityStarter<ActivityStarter_Id> {

	private String m_keyId;
	public ActivityStarter_Id( String key_id ) {
		m_keyId = key_id;
	}
	public void start( long id ) {
		get_intent().putExtra( m_keyId, id );
		invoke();
	}

}
