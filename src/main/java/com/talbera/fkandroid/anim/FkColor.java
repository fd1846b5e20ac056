/*
 * Mutable color held as four float channels, nominally in 0..1. It converts to and from packed
 * ARGB ints and blends channel by channel with FkMisc.lerp. Setters and the instance lerp return
 * this for chaining, while the static lerp writes into a result object supplied by the caller.
 */
package com.talbera.fkandroid.anim;

import com.talbera.fkcommon.FkMisc;

public class FkColor {
	private float m_red = 0.0f;
	private float m_green = 0.0f;
	private float m_blue = 0.0f;
	/**
	 * A new instance is opaque black.
	 */
	private float m_alpha = 1.0f;
	
	public FkColor() {
	}
	
	public FkColor set(FkColor src) {
		return set(src.m_red, src.m_green, src.m_blue, src.m_alpha);
	}
	
	public FkColor set(float red, float green, float blue, float alpha) {
		m_alpha = alpha;
		m_red = red;
		m_green = green;
		m_blue = blue;
		return this;
	}
	
	public FkColor set_argb(int argb) {
		// Each byte is divided by 255, so 0xFF maps to 1.0 and 0x80 to about 0.502.
		float alpha = (float)((argb >> 24) & 255) / 255.0f;
		float red = (float)((argb >> 16) & 255) / 255.0f;
		float green = (float)((argb >> 8) & 255) / 255.0f;
		float blue = (float)((argb >> 0) & 255) / 255.0f;
		return set(red, green, blue, alpha);
	}
	
	private static int float_to_byte(float src, int shift) {
		// Rounds to nearest, then masks to 8 bits, so out-of-range floats wrap rather than clamp:
		// 1.0 gives 255, but 1.01 gives 258 & 0xff = 2.
		return ((int)(src * 255.0f + 0.5f) & 0xff) << shift;
	}
	
	public int to_argb() {
		return (float_to_byte(m_alpha, 24) |
				float_to_byte(m_red, 16) |
				float_to_byte(m_green, 8) |
				float_to_byte(m_blue, 0));
	}

	public float alpha() { return m_alpha; }
	public float red() { return m_red; }
	public float green() { return m_green; }
	public float blue() { return m_blue; }
	
	/**
	 * Moves this color toward rhs by t in place, overwriting its own channels.
	 */
	public FkColor lerp(FkColor rhs, float t) {
		m_alpha = FkMisc.lerp(m_alpha, rhs.m_alpha, t);
		m_red = FkMisc.lerp(m_red, rhs.m_red, t);
		m_green = FkMisc.lerp(m_green, rhs.m_green, t);
		m_blue = FkMisc.lerp(m_blue, rhs.m_blue, t);
		return this;
	}
	
	/**
	 * Reads both inputs into locals before writing, so result may be lhs or rhs itself.
	 */
	public static FkColor lerp(FkColor result, FkColor lhs, FkColor rhs, float t) {
		float r = FkMisc.lerp(lhs.m_red, rhs.m_red, t);
		float g = FkMisc.lerp(lhs.m_green, rhs.m_green, t);
		float b = FkMisc.lerp(lhs.m_blue, rhs.m_blue, t);
		float a = FkMisc.lerp(lhs.m_alpha, rhs.m_alpha, t);
		result.set(r, g, b, a);
		return result;
	}
}
