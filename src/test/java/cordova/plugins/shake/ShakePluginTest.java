/*
 * Drives the shake plugin through a Robolectric activity and its page bridge, from start to a
 * detected shake. The first start runs with no accelerometer registered. An accelerometer is then
 * added to the shadow sensor manager and fed a resting reading and a strong one. The test checks
 * the script sent to the page, the vibration pattern and the removed listener before calling stop.
 */
package cordova.plugins.shake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Calls;
import host.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ShakePluginTest {

	@Test
	public void aShakeVibratesAndReachesThePage() throws Exception {
		// This static flag outlives each test in the same process, so it is set before every
		// activity is built rather than relying on an earlier value.
		BaiduApplication.isFirstCreate = true;
		CrossPlatformActivity activity = Robolectric.buildActivity(CrossPlatformActivity.class).setup().get();
		Page page = Page.attach(activity, null);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);

		// a phone without an accelerometer can't listen
		String answer = Calls.call(activity, page, "ShakePlugin", "start", "Shake1", "[]");
		// The answer carries the plugin's success flag and status code; with no sensor, start
		// reports false with code 9.
		assertTrue(answer, answer.contains("false,9,[\"打开失败\"]"));

		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		answer = Calls.call(activity, page, "ShakePlugin", "start", "Shake2", "[]");
		assertTrue(answer, answer.contains("true,1,[\"打开成功\"]"));
		// A successful start registers exactly one listener with the shadow sensor manager.
		assertEquals(1, shadowSensors.getListeners().size());

		// lying still is no shake
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.1f, 0.2f, 9.8f }).build());
		// A reading of about 9.8 m/s² on z, near gravity alone, must not reach the page.
		assertFalse(page.scripts().contains("navigator.shake"));
		// Components 19, 8 and 12 give a magnitude of sqrt(569) ≈ 23.9, far above the resting 9.8,
		// so this reading counts as a shake.
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 19f, 8f, 12f }).build());
		assertTrue(page.scripts(), page.scripts().contains("navigator.shake.executeCallback(0,'成功');"));
		assertArrayEquals(new long[] { 500, 200, 500, 200 }, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		// After reporting one shake the plugin has unregistered its listener, so another shake
		// needs another start.
		assertTrue(shadowSensors.getListeners().isEmpty());

		// stop still answers success though the listener is already gone.
		answer = Calls.call(activity, page, "ShakePlugin", "stop", "Shake3", "[]");
		assertTrue(answer, answer.contains("true,1,[\"停止成功\"]"));
	}
}
