/*
 * Starts the a3_bounce animation on a view with its interpolator replaced by a damped bounce
 * (amplitude 0.2, frequency 20).
 */
package app.animation;

import com.melsaro.finddiffv1.R;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;


public class BounceAnimator {

	public static void startBounce(View view) {
		Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.a3_bounce);
		a.setInterpolator(new BounceInterpolator(0.2, 20));
		view.startAnimation(a);
	}
}
