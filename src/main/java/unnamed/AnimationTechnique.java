/*
 * Names the available animations; each constant adds its animators to the AnimatorSet it is given,
 * and BaseAnimator then sets the timing and starts the set.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public enum AnimationTechnique {
	/**
	 * Scales the view up a little and back.
	 */
	Pulse {
		@Override
		void prepare(AnimatorSet animatorSet, View target) {
			// Both axes run together from 1 to 1.1 and back to 1, so the view ends at its normal
			// size.
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.1f, 1f),
					ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.1f, 1f));
		}
	};

	abstract void prepare(AnimatorSet animatorSet, View target);
}
