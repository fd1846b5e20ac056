/*
 * Receives the lifecycle events of a FaderBase, each of which passes along the fader that raised
 * it.
 */
package com.talbera.fkandroid.anim;

public interface FaderCallback<T> {
	void on_fade_reset(T fader);
	void on_fade_start(T fader);
	// T fader = this はフェード終了しているかもしれないので注意
	void on_fade_update(T fader); 
	void on_fade_finish(T fader);
}
