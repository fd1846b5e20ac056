/*
 * Maps linear fade progress to reshaped progress inside FaderBase.update.
 */
package com.talbera.fkandroid.anim;

public interface FkTimeInterpolator {
	float get_interpolation(float t);
}
