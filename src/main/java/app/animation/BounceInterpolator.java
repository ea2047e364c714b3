/*
 * Maps time t to 1 − e^(−t/amplitude)·cos(frequency·t), which is 0 at t = 0; with amplitude 0.2,
 * the swing left at t = 1 is under 0.007.
 */
package app.animation;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
	private double mAmplitude = 1;
	private double mFrequency = 10;

	public BounceInterpolator(double amplitude, double frequency) {
		mAmplitude = amplitude;
		mFrequency = frequency;
	}

	@Override
	public float getInterpolation(float time) {
		// damped cosine that settles at 1
		return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
				Math.cos(mFrequency * time) + 1);
	}
}
