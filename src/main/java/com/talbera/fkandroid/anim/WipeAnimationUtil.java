/*
 * Helpers that slide a View horizontally with TranslateAnimation. One builds a near-instant
 * animation that parks the view at a given x offset, one reads the x translation an Animation
 * applies at the current animation clock, and one starts a decelerating wipe.
 * start_wipe_animation_from_current_position chains the sampler into start_wipe_animation, so a
 * wipe redirected midway continues from where the view is currently drawn.
 */
package com.talbera.fkandroid.anim;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class WipeAnimationUtil {
	/**
	 * Shared by every wipe started here; the reset animation uses 1 ms instead.
	 */
	public static final long WIPE_ANIMATION_DURATION = 160L;
	public static final float WIPE_ANIMATION_DECELATION = 1.6f;

	/**
	 * Scratch Transformation created on first use and shared by all samples; being static and
	 * unsynchronized, concurrent calls from several threads would share it.
	 */
	private static Transformation m_transformationWork;
	
	// 位置リセットアニメ作成
	public static TranslateAnimation create_reset_animation(float x) {
		// Same start and end x, no vertical movement, a 1 ms duration and fill on both sides, so
		// once applied the view is held at x.
		TranslateAnimation transAnim = new TranslateAnimation(x, x, 0.0f, 0.0f);
		transAnim.setDuration(1);
		transAnim.setFillAfter(true);
		transAnim.setFillBefore(true);
		return transAnim;
	}
	
	// 現在のアニメ値からX位置を取得
	public static int get_anim_x(Animation animation) {
		int current_x = 0;
		if (animation == null) {
			return current_x;
		}
		if (m_transformationWork == null) {
			m_transformationWork = new Transformation();
		}
		
		long cur_time = AnimationUtils.currentAnimationTimeMillis();
		Transformation tr = m_transformationWork;
		// Writes the animation's state at the current clock into the shared work object, whose
		// matrix is read next.
		animation.getTransformation(cur_time, tr);
		
		float[] vmat = new float[9];
		Matrix mat = tr.getMatrix();
		mat.getValues(vmat);
		// Index 2 of the 3x3 Android Matrix is the x translation (MTRANS_X); the cast truncates
		// toward zero, so 12.7 becomes 12.
		current_x = (int)vmat[2];
		return current_x;
	}
	
	public static int get_anim_x(View view) {
		return get_anim_x(view.getAnimation());
	}
	
	// 表示中のアニメの座標から指定座標へアニメスタート
	public static void start_wipe_animation_from_current_position(View targetView, 
			float toX, Animation.AnimationListener onAnimationEnd) {
		Animation anim = targetView.getAnimation();
		// A view with no animation samples as 0, so the wipe then starts from the unshifted
		// position.
		float current_pos = get_anim_x(anim);
		start_wipe_animation(targetView, current_pos, toX, onAnimationEnd);
	}
	
	// アニメスタート
	public static void start_wipe_animation(View targetView, 
			float fromX, float toX, Animation.AnimationListener onAnimationEnd) {
		TranslateAnimation transAnim = new TranslateAnimation(fromX, toX, 0.0f, 0.0f);
		transAnim.setDuration(WIPE_ANIMATION_DURATION);
		transAnim.setFillAfter(true);
		transAnim.setFillBefore(true);
		// Deceleration makes the wipe fast at first and slow near toX, over the fixed 160 ms
		// duration.
		transAnim.setInterpolator(new DecelerateInterpolator(WIPE_ANIMATION_DECELATION));
	
		if (onAnimationEnd != null) {
			transAnim.setAnimationListener(onAnimationEnd);
		}
		targetView.startAnimation(transAnim);
	}	
}
