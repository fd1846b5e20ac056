/*
 * Builds and launches an Intent for another activity on behalf of an FkRootForm through a fluent
 * chain. from() sets the caller, target class and request code, the optional anim_start() and
 * anim_end() add transitions, and a subclass's start method adds extras and then calls invoke(). T
 * is the concrete subclass, so each chained call returns that type. The end animation travels
 * inside the Intent, and the launched activity reads it back in set_acitivty_finish_transition()
 * after it finishes.
 */
package com.talbera.fkandroid.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;

public abstract class ActivityStarter<T> {
	private final Intent m_intent = new Intent();
	private FkRootForm m_caller;
	private int m_requestCode;
	protected Intent get_intent() {
		return m_intent;
	}
	/**
	 * Launches only when the caller is not already marked paused, and marks it paused before
	 * starting. A second tap before the result returns or the caller resumes therefore does
	 * nothing. from() must run first, because it sets m_caller.
	 */
	protected void invoke() {
		if ( m_caller.is_root_form_paused() == false ) {
			m_caller.set_root_form_paused( true );
			m_caller.on_start_other_activity( m_requestCode );
			m_caller.start_activity( m_intent, m_requestCode );
			// アニメーション指定
			if ( m_startAnimSpecified ) {
				m_caller.get_activity().overridePendingTransition( m_animStartEnter, m_animStartExit );
			}
		}
	}
	protected ContentResolver get_content_resolver() {
		return m_caller.get_activity().getContentResolver();
	}
	/**
	 * 起動先のActivityクラスを返します。
	 * @return 起動先Activityクラス
	 */
	protected abstract Class<?> get_activity_class();
	/**
	 * 呼び出し元と遷移先を設定します。
	 * @param caller 呼び出し元
	 * @param requestCode request id
	 * @return this
	 */
	public T from( FkRootForm caller, int requestCode ) {
		m_caller = caller;
		// The target is resolved against the caller's activity; calling from() again replaces the
		// caller, the target and the request code.
		m_intent.setClass( m_caller.get_activity(), get_activity_class() );
		m_requestCode = requestCode;
		return (T)this;
	}
	private int m_animStartEnter, m_animStartExit;
	private boolean m_startAnimSpecified;
	private final static String KEY_FINISH_TRANSITION_ANIM_ENTER = "fkikfinishtransitionanimenter";
	private final static String KEY_FINISH_TRANSITION_ANIM_EXIT = "fkikfinishtransitionanimexit";
	/**
	 * 開始画面遷移アニメーションを指定します。
	 * 呼び出し側でのみ有効です。
	 * @param enterAnim
	 * @param exitAnim
	 * @return this
	 */
	 public T anim_start( int enterAnim, int exitAnim ) {
		// Kept as fields, so the start transition only affects the caller's side; the launched
		// activity never sees it.
		m_animStartEnter = enterAnim;
		m_animStartExit = exitAnim;
		m_startAnimSpecified = true;
		return (T)this;
	}
	/**
	 * 画面遷移アニメーションを指定します。呼び出し先にも渡します。
	 *　呼び出し先でset_acitivty_finish_transition()でこの値を使用します。
	 * @param enterAnim
	 * @param exitAnim
	 * @return this
	 */
	 public T anim_end( int enterAnim, int exitAnim ) {
		// Stored as Intent extras rather than fields, so the values reach the launched activity
		// rather than this starter.
		m_intent.putExtra( KEY_FINISH_TRANSITION_ANIM_ENTER, enterAnim );
		m_intent.putExtra( KEY_FINISH_TRANSITION_ANIM_EXIT, exitAnim );
		return (T)this;
	 }
	 /**
	  * 呼び出し先のActivity#finish()の後に呼びます。
	  * anim_end()で指定された値を使用して画面遷移アニメーションが設定されます。
	  * @param activity
	  */
	 protected static void set_acitivty_finish_transition( Activity activity ) {
		// Both keys must be present; if anim_end() was never called, the default finish transition
		// is kept.
		Intent i = activity.getIntent();
		if ( i.hasExtra( KEY_FINISH_TRANSITION_ANIM_ENTER ) &&
				i.hasExtra( KEY_FINISH_TRANSITION_ANIM_EXIT ) )
		{
			int enterAnim = i.getIntExtra( KEY_FINISH_TRANSITION_ANIM_ENTER, 0 );
			int exitAnim = i.getIntExtra( KEY_FINISH_TRANSITION_ANIM_EXIT, 0 );
			activity.overridePendingTransition( enterAnim, exitAnim );
		}
	 }
}
