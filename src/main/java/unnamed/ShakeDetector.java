/*
 * Turns raw accelerometer readings into shake callbacks. Each event is scaled to units of gravity
 * and its magnitude is compared with the threshold. shakeTimestamp holds the time of the last
 * reported shake and suppresses repeats that come too soon after it.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake when the accelerometer's force passes SHAKE_THRESHOLD_GRAVITY, at most once
 * every SHAKE_SLOP_TIME_MS.
 */
public class ShakeDetector implements SensorEventListener {
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
	private static final int SHAKE_SLOP_TIME_MS = 500;
	private OnShakeListener listener;
	private long shakeTimestamp;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener == null) {
			return;
		}
		// Dividing by GRAVITY_EARTH gives g per axis; a reading of 30, 0, 9.81 becomes about 3.06,
		// 0, 1, so gForce is about 3.22, above 2.7.
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// Close to 1 when the phone lies still, whatever way it points.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = System.currentTimeMillis();
			// shakeTimestamp starts at 0, so the first strong reading passes; later ones within
			// 500 ms of the last reported shake return silently.
			if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
				return;
			}
			shakeTimestamp = now;
			listener.onShake();
		}
	}
}
