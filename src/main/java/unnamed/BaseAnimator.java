/*
 * Wraps one AnimatorSet: play has the technique fill it, applies the duration and interpolator,
 * forwards the set's start, end and cancel to the Listener with this BaseAnimator as argument, and
 * starts it. AnimationPlayer creates a new BaseAnimator for every play, so listeners never pile up
 * on one set.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Runs one AnimationTechnique on a view as an AnimatorSet.
 */
public class BaseAnimator {
	private final AnimatorSet animatorSet = new AnimatorSet();

	public interface Listener {
		void onAnimationStart(BaseAnimator animator);

		void onAnimationEnd(BaseAnimator animator);

		void onAnimationCancel(BaseAnimator animator);
	}

	void play(AnimationTechnique technique, View target, long duration, Interpolator interpolator, final Listener listener) {
		technique.prepare(animatorSet, target);
		// A duration of 0, AnimationPlayer's default, makes the set finish at once.
		animatorSet.setDuration(duration);
		animatorSet.setInterpolator(interpolator);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart(BaseAnimator.this);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(BaseAnimator.this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel(BaseAnimator.this);
			}
		});
		animatorSet.start();
	}
}
