/*
 * Tests the CTID and ID camera plugins through PageCalls, with a shadowed camera whose takePicture
 * returns a fixed-size JPEG, so saved images have known sizes. Each test execs an action, finds
 * the screen the plugin started with started(), builds that screen from its intent, and hands its
 * result back to the host before reading the answer with app.result. start() registers one
 * back-facing camera before every test so the camera screens can open one. The tests cover the
 * camera permission prompt, a cancelled liveness check, cropping to the on-screen frame as JPEG,
 * scaling to maxSize as PNG, and the liveness note screen's start button.
 */
package cordova.plugins.ctid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;

import com.fenreren.tianyi.R;
import com.sensetime.stlivenesslibrary.ui.LivenessActivity;
import com.sensetime.stlivenesslibrary.ui.LivenessNoteActivity;

import cordova.plugins.PageCalls;

import host.Phone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * Registers PictureCamera for every test in the class, so each camera screen gets the fixed
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdentityChecksTest.PictureCamera.class)
public class IdentityChecksTest {
	/**
	 * The expected sizes come from these two numbers. At 1000 by 600 the ratio is 5:3, so scaling
	 * the width to 500 gives 500 by 300.
	 */
	static final int PICTURE_WIDTH = 1000;
	static final int PICTURE_HEIGHT = 600;

	/** The camera's sensor: each picture is a JPEG of PICTURE_WIDTH x PICTURE_HEIGHT. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// The bitmap is blank because only its size matters. Only the jpeg callback is called,
			// synchronously, with a null Camera.
			Bitmap picture = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	private PageCalls app;

	@Before
	public void start() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// A fresh host is created for each test, so results and started intents never carry over.
		app = new PageCalls();
	}

	/** The next intent the host started for a result that is the activity or action named. */
	private ShadowActivity.IntentForResult started(String name) {
		ShadowActivity.IntentForResult started;
		// Drains the host's queue of started-for-result intents, skipping any whose action and
		// component class both differ from name, such as a permission request. Matching intents
		// are consumed, and the test fails if the queue runs out first.
		do {
			started = shadowOf(app.activity).getNextStartedActivityForResult();
		} while (started != null && !name.equals(started.intent.getAction()) && (started.intent.getComponent() == null
				|| !name.equals(started.intent.getComponent().getClassName())));
		assertTrue(name, started != null);
		return started;
	}

	/** Runs the liveness screen that the plugin started and hands its result back. */
	private Activity runLiveness(boolean cancel) {
		ShadowActivity.IntentForResult started = started(LivenessActivity.class.getName());
		ActivityController<LivenessActivity> liveness = Robolectric.buildActivity(LivenessActivity.class,
				started.intent).setup();
		if (cancel) {
			// Without a cancel, the screen is expected to finish on its own once the looper has
			// advanced 10 seconds.
			liveness.get().onBackPressed();
		}
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(liveness.get().isFinishing());
		// Forwards the screen's result code and intent to the host, as Android would when the
		// screen closes.
		shadowOf(app.activity).receiveResult(started.intent, shadowOf(liveness.get()).getResultCode(),
				shadowOf(liveness.get()).getResultIntent());
		return liveness.get();
	}

	@Test
	public void liveDetectAsksForTheCameraThenAnswersTheImagePath() throws Exception {
		Phone.answerPermissions(app.activity, PackageManager.PERMISSION_DENIED);
		app.exec("CTIDPlugin", "liveDetect", "CTID0", "[]");
		// Denying the camera makes the first call answer with code -1 on the error callback.
		Phone.answerPermissions(app.activity, PackageManager.PERMISSION_DENIED);
		assertEquals("-1", ((JSONObject) app.result("CTID0", false)).getString("code"));
		app.exec("CTIDPlugin", "liveDetect", "CTID1", "[]");
		// The second call asks for the camera again instead of remembering the earlier denial. The
		// first permission it requests is CAMERA.
		assertEquals(Manifest.permission.CAMERA, Phone.answerPermissions(app.activity, PackageManager.PERMISSION_GRANTED)[0]);

		runLiveness(false);
		JSONObject answer = (JSONObject) app.result("CTID1", true);
		assertEquals("0", answer.getString("code"));
		File image = new File(URI.create(answer.getJSONObject("data").getString("imgPath").replace("file://", "file:")));
		assertTrue(BitmapFactory.decodeFile(image.getPath()).getWidth() > 0);
	}

	@Test
	public void cancelledLiveDetectAnswersMinusOne() throws Exception {
		// Granting the camera up front means no permission prompt comes before the liveness
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		app.exec("CTIDPlugin", "liveDetect", "CTID1", "[]");

		runLiveness(true);
		assertEquals("-1", ((JSONObject) app.result("CTID1", false)).getString("code"));
	}

	/** Takes the picture on the screen the plugin started; returns the screen's frame view. */
	private View takePicture(Class<? extends Activity> screen) {
		ShadowActivity.IntentForResult started = started(screen.getName());
		Activity camera = Robolectric.buildActivity(screen, started.intent).setup().get();
		// The shutter button calls the shadowed takePicture, and the screen finishes once the
		// picture is saved.
		camera.findViewById(R.id.idc_paizhaoBtn).performClick();
		assertTrue(camera.isFinishing());
		// Callers compare the saved picture with this frame view, and its root view also holds the
		// camera preview.
		return camera.findViewById(R.id.kuangImage);
	}

	/** The saved picture, after checking that the file starts as the format's files do. */
	private static Bitmap saved(Object path, int... magic) throws Exception {
		String file = ((String) path).substring("file://".length());
		byte[] bytes = Files.readAllBytes(Paths.get(file));
		for (int i = 0; i < magic.length; i++) {
			// The & 0xff reads each byte as unsigned, so a stored byte of -1 compares equal to
			// 0xff.
			assertEquals(magic[i], bytes[i] & 0xff);
		}
		return BitmapFactory.decodeFile(file);
	}

	@Test
	public void getPictureOnTheOldScreenCropsToTheFrameAsJpeg() throws Exception {
		// No isNew key is given, so the older IDCameraActivity opens. With cut 1 the picture is
		// cropped to the frame, and the checks below expect JPEG.
		app.exec("IDCameraPlugin", "getPicture", "IDCamera1", "[{\"type\":0,\"encodeType\":0,\"cut\":1,\"maxSize\":0}]");
		View frame = takePicture(IDCameraActivity.class);

		View preview = frame.getRootView().findViewById(R.id.camera_surfaceview);
		Bitmap picture = saved(app.result("IDCamera1", true), 0xff, 0xd8);
		// Maps the frame's width from preview pixels to picture pixels. For example, a 400-pixel
		// frame on an 800-pixel preview gives 400*1000/800 = 500, give or take 1 pixel.
		assertEquals(frame.getWidth() * (float) PICTURE_WIDTH / preview.getWidth(), picture.getWidth(), 1);
		assertEquals(frame.getHeight() * (float) PICTURE_HEIGHT / preview.getHeight(), picture.getHeight(), 1);
	}

	@Test
	public void getPictureOnTheNewScreenScalesToMaxSizeAsPng() throws Exception {
		app.exec("IDCameraPlugin", "getPicture", "IDCamera1",
				"[{\"type\":1,\"encodeType\":1,\"cut\":0,\"maxSize\":500,\"isNew\":\"1\"}]");
		takePicture(IDCameraNewActivity.class);

		Bitmap picture = saved(app.result("IDCamera1", true), 0x89, 'P', 'N', 'G');
		assertEquals(500, picture.getWidth());
		assertEquals(300, picture.getHeight());
	}

	@Test
	public void livenessNoteStartsTheLivenessScreenFromItsButton() {
		String sequence = "{\"sequence\":[{\"action\":\"BLINK\"}]}";
		// The note screen is built straight from an intent holding the sequence, not through a
		// plugin.
		Activity note = Robolectric.buildActivity(LivenessNoteActivity.class,
				new Intent().putExtra("sequence_json", sequence)).setup().get();
		note.findViewById(com.sensetime.stlivenesslibrary.R.id.start_button).performClick();
		// The button first asks for a permission, and the test grants it by replaying the
		// request's own code and permissions.
		ShadowActivity.PermissionsRequest asked = shadowOf(note).getLastRequestedPermission();
		note.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });

		Intent started = shadowOf(note).getNextStartedActivityForResult().intent;
		assertEquals(LivenessActivity.class.getName(), started.getComponent().getClassName());
		// The sequence JSON reaches the liveness screen unchanged under SEQUENCE_JSON.
		assertEquals(sequence, started.getStringExtra(LivenessActivity.SEQUENCE_JSON));
	}
}
