/*
 * Launches the target with only what from() and the animation calls set.
 */
package com.talbera.fkandroid.fragment;

public abstract class ActivityStarter_NoArgs extends ActivityStarter<ActivityStarter_NoArgs> {
	public void start() {
		invoke();
	}
}
