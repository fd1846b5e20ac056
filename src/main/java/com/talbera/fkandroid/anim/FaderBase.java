/*
 * Timing and state machine shared by the faders. Subclasses store their endpoints and call
 * set_fade_duration; the caller invokes start once and then calls update repeatedly, for example
 * once per frame. update turns the time elapsed since start plus delay into progress t in 0..1,
 * optionally reshapes t with the interpolator, and hands it to on_update and then to the callback.
 * The fade is marked finished once t reaches 1. Before start is called the fader is in the
 * finished state, and update does nothing.
 */
package com.talbera.fkandroid.anim;

import android.view.animation.AnimationUtils;

import com.talbera.fkcommon.FkMisc;

/**
 * The self-type parameter lets callbacks receive the concrete fader; the casts of this to T rely
 * on each subclass naming itself as T, as AlphaFader and ColorFader do.
 */
public abstract class FaderBase<T extends FaderBase<T>> {
	private static final int STATE_ON_FADE = 1;
	private static final int STATE_FINISHED = 2;
	private int m_fadeState = STATE_FINISHED;
	
	private long m_startDelay = 0L;
	private long m_startTime;
	private long m_duration = 0L;
	
	private FkTimeInterpolator m_interpolator;
	private FaderCallback<T> m_callback;
	
	// 補間器をセット
	public void set_interpolator(FkTimeInterpolator interpolator) {
		m_interpolator = interpolator;
	}
	
	protected void set_fade_duration(long duration, long startDelay) {
		m_duration = duration;
		m_startDelay = startDelay;
	}	

	protected void reset_base_fader() {
		m_fadeState = STATE_FINISHED;
		if (m_callback != null) {
			m_callback.on_fade_reset((T)this);
		}
	}
	
	// フェードスタート
	public void start() {
		// The start time is pushed forward by the delay, so during the delay elapsed time is
		// negative and update reports t = 0.
		m_startTime = AnimationUtils.currentAnimationTimeMillis() + m_startDelay;
		m_fadeState = STATE_ON_FADE;
		on_start();
		if (m_callback != null) {
			m_callback.on_fade_start((T)this);
		}
	}
	
	// フェード終了しているか
	public boolean is_finished() {
		return m_fadeState == STATE_FINISHED;
	}
	
	// フェード更新
	public void update() {
		if (m_fadeState == STATE_FINISHED) return;
		float t = 1.0f;
		// A zero or negative duration skips timing, so t stays 1 and the first update completes
		// the fade at the target.
		if(m_duration > 0L) {
			long current_time = AnimationUtils.currentAnimationTimeMillis();
			long elapsed_time = current_time - m_startTime;
			
			if(elapsed_time >= 0L) {
				t = FkMisc.clamp((float)elapsed_time / (float)m_duration, 0.0f, 1.0f);
				if (m_interpolator != null) {
					// The finish test below uses the interpolated t, so an interpolator must
					// return at least 1 for input 1 or the fade never finishes;
					// FkDecelateInterpolator with a positive factor maps 1 to 1.
					t = m_interpolator.get_interpolation(t);
				}
			} else {
				t = 0.0f;
			}
		}
		
		on_update(t);
		if(m_callback != null) {
			m_callback.on_fade_update((T)this);
		}
		
		// After the final update has been delivered, the state flips to finished and
		// on_fade_finish fires once; later updates return early.
		if(t >= 1.0f) {
			m_fadeState = STATE_FINISHED;
			if(m_callback != null) {
				m_callback.on_fade_finish((T)this);
			}
		}
	}
	
	protected abstract void on_start();
	protected abstract void on_update(float t);

}
