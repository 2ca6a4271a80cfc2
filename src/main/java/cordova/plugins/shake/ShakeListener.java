package cordova.plugins.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from its construction until stop(): a reading whose acceleration,
 * gravity taken off, passes SHAKE_THRESHOLD is a shake and calls the OnShakeListener.
 */
public class ShakeListener implements SensorEventListener {
	/** m/s² beyond gravity that a shake must reach. */
	private static final float SHAKE_THRESHOLD = 12f;

	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;

	public interface OnShakeListener {
		void onShake();
	}

	/** Throws when the phone has no accelerometer, so that the caller can report the failure. */
	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null || !sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)) {
			throw new UnsupportedOperationException("no accelerometer");
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (force > SHAKE_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
