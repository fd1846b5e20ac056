/*
 * Helpers that drive a View's opacity through Android AlphaAnimation. One builds a near-instant
 * animation that pins a view to a fixed alpha, one reads the alpha an Animation produces at the
 * current animation clock, and others start linear fades. start_fade_from_current_alpha chains the
 * sampler into start_fade, so a fade that replaces a running one begins from the sampled alpha
 * instead of jumping.
 */
package com.talbera.fkandroid.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class FadeAnimationUtil {
	/**
	 * Scratch Transformation reused by every sample to avoid allocating; being static and
	 * unsynchronized, concurrent calls from several threads would share it.
	 */
	private static Transformation m_transformationWork = new Transformation();
	
	// アルファアニメ値リセットアニメ作成
	public static AlphaAnimation create_reset_animation(float alpha) {
		// Start and end alpha are equal, with a 1 ms duration and fill both before and after, so
		// the view shows this alpha right away and keeps it after the animation ends.
		AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
		alphaAnim.setDuration(1);
		alphaAnim.setFillAfter(true);
		alphaAnim.setFillBefore(true);
		alphaAnim.setFillEnabled(true);
		return alphaAnim;
	}
	
	public static float get_current_alpha(Animation animation, float defaultValue) {
		float alpha = defaultValue;
		if (animation != null) {
			long cur_time = AnimationUtils.currentAnimationTimeMillis();
			// Writes the animation's state at the current clock into the shared work object, from
			// which the alpha is then read.
			animation.getTransformation(cur_time, m_transformationWork);
		    alpha = m_transformationWork.getAlpha();
		}
	    return alpha;
	}
	
	// 現在アルファ値からアルファフェードアニメ開始
	public static void start_fade_from_current_alpha(View targetview,
				float defaultAlpha, float targetAlpha, long duration, Animation.AnimationListener onAnimationEnd) {
		Animation anim = targetview.getAnimation();
		float current_alpha = defaultAlpha;
		if (anim != null) {
		    current_alpha = get_current_alpha(anim, defaultAlpha);
		}
		start_fade(targetview, current_alpha, targetAlpha, duration, onAnimationEnd);
	}
	
	// アルファフェードアニメ開始
	public static void start_fade(View targetView,
			float sourceAlpha, float targetAlpha, long duration, Animation.AnimationListener onAnimationEnd) {
		AlphaAnimation anim = new AlphaAnimation(sourceAlpha, targetAlpha);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(duration);
		// Fill after keeps the target alpha applied once the animation ends, instead of letting
		// the view revert to its unanimated alpha.
		anim.setFillAfter(true);
		if (onAnimationEnd != null) {
			anim.setAnimationListener(onAnimationEnd);
		}
		targetView.startAnimation(anim);
	}
}
