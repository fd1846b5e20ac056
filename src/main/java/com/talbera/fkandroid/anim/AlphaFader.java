/*
 * Fades a single float, such as an alpha multiplier, from a start value to a target value using
 * FaderBase for timing. set_fade_param or start stores the range and timing. FaderBase.start then
 * calls on_start to seed the current value, and each FaderBase.update passes a progress t to
 * on_update, which blends start and target with FkMisc.lerp. get_multiplied_color scales a color's
 * alpha by that current value.
 */
package com.talbera.fkandroid.anim;

import com.talbera.fkcommon.FkMisc;

public class AlphaFader extends FaderBase<AlphaFader> {

	private float m_startValue;
	private float m_targetValue;
	private float m_currentValue;
	
	public AlphaFader() {
		super();
	}
	
	// フェードパラメータセット(スタートせず)
	public void set_fade_param(float start, float target, long duration, long startDelay) {
		set_fade_duration(duration, startDelay);
		m_startValue = start;
		m_targetValue = target;
	}

	// フェード即時スタート
	public void start(float start, float target, long duration, long startDelay) {
		set_fade_param(start, target, duration, startDelay);
		start();
	}
	
	public void start(float start, float target, long duration) {
		start(start, target, duration, 0L);
	}

	// フェード状態を指定値にリセット
	public void reset(float value) {
		m_currentValue = value;
		reset_base_fader();
	}
	
	// アルファ値取得
	public float get_current_value() {
		return m_currentValue;
	}
	
	// ARGB値にアルファ値を適用
	public int get_multiplied_color(int colorARGB) {
		// Turns the top byte into alpha in 0..1, multiplies it by the current value and rounds
		// back to a byte. For example, alpha 0x80 (128/255) times 0.5 is about 0.251, and
		// 0.251*255+0.5 = 64.5 truncates to 64, so alpha becomes 0x40 while RGB is unchanged.
		float oldAlpha = (float)((colorARGB >> 24) & 255) / 255.0f;
		float newAlpha = FkMisc.clamp(oldAlpha * get_current_value(), 0.0f, 1.0f);
		int newValue = (int)(newAlpha * 255.0f + 0.5f);
		int newColor = (colorARGB & 0x00ffffff) | (newValue << 24);
		return newColor;
	}
	
	// フェード開始イベント
	protected void on_start() {
		m_currentValue = m_startValue;
	}
	
	// フェード更新イベント
	protected void on_update(float t) {
		// Progress is passed through FkMisc.clamp with bounds 0 and 1 before blending.
		t = FkMisc.clamp(t, 0.0f, 1.0f);
		m_currentValue = FkMisc.lerp(m_startValue, m_targetValue, t);
	}

}
