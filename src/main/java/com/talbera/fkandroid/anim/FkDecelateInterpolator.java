/*
 * Eases progress out as 1 - (1 - x)^(2*factor); with the default factor 1, x = 0.5 gives 1 - 0.25
 * = 0.75.
 */
package com.talbera.fkandroid.anim;

/*
 * DecelateInterpolator的なもの
 */
public class FkDecelateInterpolator implements FkTimeInterpolator {

	private float m_factor;
	
	public FkDecelateInterpolator() {
		this(1.0f);
	}
	
	public FkDecelateInterpolator(float factor) {
		m_factor = factor;
	}
	
	public float get_interpolation(float x) {
		return 1.0f - (float)Math.pow(1.0 - x, 2.0 * m_factor);
	}

}
