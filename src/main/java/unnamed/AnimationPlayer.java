/*
 * Collects a technique, a duration, an interpolator and a listener through chained setters; playOn
 * then hands them to a new BaseAnimator, which runs the animation once. Because every playOn makes
 * its own BaseAnimator, one player can be played on several views.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * AnimationPlayer.with(technique).duration(ms).interpolator(i).listener(l).playOn(view).
 */
public class AnimationPlayer {
	private final AnimationTechnique technique;
	/**
	 * Zero unless duration is called.
	 */
	private long duration;
	private Interpolator interpolator;
	private BaseAnimator.Listener listener;

	private AnimationPlayer(AnimationTechnique technique) {
		this.technique = technique;
	}

	public static AnimationPlayer with(AnimationTechnique technique) {
		return new AnimationPlayer(technique);
	}

	public AnimationPlayer duration(long duration) {
		this.duration = duration;
		return this;
	}

	public AnimationPlayer interpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	public AnimationPlayer listener(BaseAnimator.Listener listener) {
		this.listener = listener;
		return this;
	}

	public void playOn(View target) {
		new BaseAnimator().play(technique, target, duration, interpolator, listener);
	}
}
