/*
 * Fades an ARGB color between two endpoints, with timing driven by FaderBase. Endpoints are held
 * as FkColor channel floats. FaderBase.start triggers on_start, which copies the start color into
 * the current color. Each FaderBase.update then supplies progress t to on_update, which writes the
 * per-channel blend of start and target into the current color. get_current_color packs the
 * current color back into an int.
 */
package com.talbera.fkandroid.anim;

import com.talbera.fkcommon.FkMisc;

public class ColorFader extends FaderBase<ColorFader> {

	private FkColor m_currentColor = new FkColor();
	private FkColor m_startColor = new FkColor();
	private FkColor m_targetColor = new FkColor();
	
	public ColorFader() {
	}

	// フェードパラメータセット(スタートせず)
	public void set_fade_param(int fromARGB, int toARGB, long duration, long delay) {
		set_fade_duration(duration, delay);
		m_startColor.set_argb(fromARGB);
		m_targetColor.set_argb(toARGB);
	}

	// フェード即時スタート
	public void start(int fromARGB, int toARGB, long duration, long delay) {
		set_fade_param(fromARGB, toARGB, duration, delay);
		start();
	}

	public void start(int fromARGB, int toARGB, long duration) {
		start(fromARGB, toARGB, duration, 0L);
	}

	// 現在値からフェード即時スタート
	public void start_from_current_color(int toARGB, long duration, long delay) {
		// Begins from the color last produced, so a fade interrupted midway restarts from where it
		// visibly is rather than jumping back to its old start color.
		start(m_currentColor.to_argb(), toARGB, duration, delay);
	}

	public void start_from_current_color(int toARGB, long duration) {
		start_from_current_color(toARGB, duration, 0L);
	}

	// フェード状態をターゲットカラーにリセット
	public void reset() {
		// Snaps to the last target without running a fade; the base reset marks the fader finished
		// and notifies the callback.
		reset(m_targetColor.to_argb());
	}

	// フェード状態を指定カラーにリセット
	public void reset(int colorARGB) {
		m_currentColor.set_argb(colorARGB);
		reset_base_fader();
	}
	
	// 現在の色を取得
	public int get_current_color() {
		return m_currentColor.to_argb();
	}
	
	// フェード開始イベント
	protected void on_start() {
		// Copies through a packed ARGB int, so the current color starts as the start color rounded
		// to byte precision.
		m_currentColor.set_argb(m_startColor.to_argb());
	}
	
	// フェード更新イベント
	protected void on_update(float t) {
		t = FkMisc.clamp(t, 0.0f, 1.0f);
		FkColor.lerp(m_currentColor, m_startColor, m_targetColor, t);
	}

}
