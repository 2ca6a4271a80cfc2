/*
 * Runs a QR scan through QRCodePlugin's scan on CaptureActivity, and a barcode scan through
 * BrowserManager's scanZebra on ZebraCaptureActivity, in both CrossPlatformActivity and StandAlone
 * hosts. The scan helper executes the action and, for CaptureActivity, grants the camera. It waits
 * for the scan screen's request with a component and builds the screen, fires surfaceCreated, and
 * paints a ZXing-encoded code into a preview frame handed to the screen's camera. Once the screen
 * finishes, its result goes back to the host and the page's answer for the callback is read. A
 * denied or dismissed permission request ends in the same error.
 */
package cordova.plugins.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import com.fenreren.tianyi.R;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;
import cordova.plugins.qrcode.android.CaptureActivity;

import host.Calls;
import host.Page;
import host.Phone;

import java.util.Collections;

import org.apache.cordova.StandAlone;
import org.apache.cordova.ZebraCaptureActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	private CrossPlatformActivity activity;
	private Page page;

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		activity = Robolectric.buildActivity(CrossPlatformActivity.class).setup().get();
		page = Page.attach(activity, null);
		// Denies the permission request the host makes at launch, so later requests are the scan's
		// own.
		Phone.answerPermissions(activity, PackageManager.PERMISSION_DENIED); // the host's own, at its start
	}

	/**
	 * Scans as the page does: the scan screen that the host starts for result comes up, the camera
	 * shows the code (ZXing encodes the text in format), and the screen's result goes back to the
	 * host. Answers what reaches the page for callbackId.
	 */
	private static String scan(Activity host, Page page, Class<? extends Activity> screen, int surfaceId,
			BarcodeFormat format, String text, String callbackId) throws Exception {
		// The screen class picks the feature and action: QRCodePlugin.scan for CaptureActivity,
		// BrowserManager.scanZebra otherwise.
		Page.webView(host).getPluginManager().exec(screen == CaptureActivity.class ? "QRCodePlugin" : "BrowserManager",
				screen == CaptureActivity.class ? "scan" : "scanZebra", callbackId, "[]");
		if (screen == CaptureActivity.class) {
			permit((CrossPlatformActivity) host, PackageManager.PERMISSION_GRANTED);
		}
		ShadowActivity.IntentForResult request = null;
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
				&& (request == null || request.intent.getComponent() == null);) {
			ShadowLooper.idleMainLooper();
			request = shadowOf(host).getNextStartedActivityForResult(); // after the permission dialogs
		}
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		Activity capture = Robolectric.buildActivity(screen, request.intent).setup().get();
		// surfaceId 0 means the preview SurfaceView is the first child of the content root, as
		// CaptureActivity's is; otherwise it is found by id.
		SurfaceView surface = (SurfaceView) (surfaceId == 0
				? ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0) : capture.findViewById(surfaceId));
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Reads the screen's private camera to learn its preview size and to feed it the frame.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// width × height × 3/2 is the size of a YUV 4:2:0 frame; a 640×480 preview gives 460800
		// bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xff);
		// A QR code is square, with the shorter side; a linear code spans the full width and is
		// that side tall.
		int side = Math.min(size.width, size.height);
		BitMatrix code = new MultiFormatWriter().encode(text, format, format == BarcodeFormat.QR_CODE ? side : size.width, side,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Writes only the luma plane, one row of width bytes per pixel row: dark modules 0
				// and light 0xff.
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 0xff;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Waits up to five seconds for the screen to decode and finish.
		for (long end = System.currentTimeMillis() + 5000; !capture.isFinishing() && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		shadowOf(host).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return Calls.answer(page, callbackId, 5000);
	}

	/** The user answers the camera permission dialog. */
	private static void permit(CrossPlatformActivity activity, int result) {
		// The first permission the dialog asks for is the camera.
		assertEquals(Manifest.permission.CAMERA, Phone.answerPermissions(activity, result)[0]);
	}

	@Test
	public void qrScanAsksForTheCameraAndReturnsTheDecodedText() throws Exception {
		Page.webView(activity).getPluginManager().exec("QRCodePlugin", "scan", "QR1", "[]");
		permit(activity, PackageManager.PERMISSION_DENIED);
		String answer = Calls.answer(page, "QR1", 5000);
		assertTrue(answer, answer.contains("false,9,[\"未授权，扫描失败\"]"));
		// A dialog closed before the user answers brings no results.
		Page.webView(activity).getPluginManager().exec("QRCodePlugin", "scan", "QR0", "[]");
		// Cancels the permission request with no answer, which the plugin treats like a denial.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		answer = Calls.answer(page, "QR0", 5000);
		assertTrue(answer, answer.contains("false,9,[\"未授权，扫描失败\"]"));

		answer = scan(activity, page, CaptureActivity.class, 0, BarcodeFormat.QR_CODE, "http://m.example.cn/flow?id=天翼", "QR2");
		// The answer's JSON escapes each slash as \/.
		assertTrue(answer, answer.contains("true,1,[\"http:\\/\\/m.example.cn\\/flow?id=天翼\"]"));
	}

	@Test
	public void scanZebraReturnsTheScannedTextInEitherHost() throws Exception {
		// no host has filled resourceMap: the scan screen takes its own layout and ids
		String answer = scan(activity, page, ZebraCaptureActivity.class, R.id.preview_view, BarcodeFormat.CODE_128,
				"6901234567892", "Zebra1");
		assertTrue(answer, answer.contains("'Zebra1',true,1,[\"6901234567892\"]"));

		// StandAlone maps them
		StandAlone host = Robolectric.buildActivity(StandAlone.class).setup().get();
		answer = scan(host, Page.attach(host, null), ZebraCaptureActivity.class, R.id.preview_view, BarcodeFormat.EAN_13,
				"6901234567892", "Zebra2");
		assertTrue(answer, answer.contains("'Zebra2',true,1,[\"6901234567892\"]"));
		answer = scan(host, Page.attach(host, null), ZebraCaptureActivity.class, R.id.preview_view, BarcodeFormat.QR_CODE,
				"天翼积分", "Zebra3");
		assertTrue(answer, answer.contains("'Zebra3',true,1,[\"天翼积分\"]"));
	}
}
