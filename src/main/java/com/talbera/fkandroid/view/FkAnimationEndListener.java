/*
 * Abstract adapter for Animation.AnimationListener. A subclass must implement only onAnimationEnd,
 * and the start and repeat callbacks do nothing.
 */
package com.talbera.fkandroid.view;

import android.view.animation.Animation;

//############################################################################
/**
 * シンプルなアニメーションリスナー
 *
 * 機能
 * 　Animation.AnimationListenerインターフェースを隠蔽する
 * 　アニメーション終了のイベントのみを取り出す
 *
 * [note]
 * 　各種アニメーションにコールバック機能を簡便に追加する
 * 　animation.setAnimationListener( new FkAnimationEndListener() {
 * 　・・・overrideしたonAnimationEnd等の処理・・・
 * 　} );
 */
public abstract class FkAnimationEndListener implements Animation.AnimationListener {

	/**
	 * No state is needed, so anonymous subclasses built inline for setAnimationListener use this
	 * no-argument constructor.
	 */
	public FkAnimationEndListener() {
	}


	/**
	 * アニメーション終了時の処理
	 */
	@Override
	public abstract void onAnimationEnd(Animation animation);

	/**
	 * アニメーション開始時の処理
	 */
	@Override
	public void onAnimationStart( Animation animation ) {
		// ·無視
	}

	/**
	 * アニメーションリピート時の処理
	 */
	@Override
	public void onAnimationRepeat( Animation animation ) {
		// ·無視
	}
}
//############################################################################
