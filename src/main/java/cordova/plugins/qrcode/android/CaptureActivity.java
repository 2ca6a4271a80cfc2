package cordova.plugins.qrcode.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * The camera screen that QRCodePlugin's scan starts: it shows the camera's preview and decodes its
 * frames with ZXing, one at a time, until one holds a code (a QR code or any other format that
 * ZXing reads). It then answers RESULT_OK with the text in the extra "codedContent"; back, or a
 * camera that can't be opened, answers RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String DECODED_CONTENT_KEY = "codedContent";

	private SurfaceView surfaceView;
	private Camera camera;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surfaceView = createView();
	}

	/** Lays out the screen; returns the surface that shows the preview. */
	protected SurfaceView createView() {
		SurfaceView view = new SurfaceView(this);
		setContentView(view);
		return view;
	}

	/** The text of a code was found. */
	protected void onDecoded(String text) {
		setResult(RESULT_OK, new Intent().putExtra(DECODED_CONTENT_KEY, text));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera();
		} else {
			surfaceView.getHolder().addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera() {
		if (camera != null || isFinishing()) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// no camera, or another app holds it
			finish();
		}
	}

	/** Decodes the frame off the main thread; asks for the next frame until a code is found. */
	@Override
	public void onPreviewFrame(final byte[] data, final Camera frameCamera) {
		final Camera.Size size = frameCamera.getParameters().getPreviewSize();
		new Thread("decode") {
			@Override
			public void run() {
				final String text = decode(data, size.width, size.height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							onDecoded(text);
						} else if (camera == frameCamera) {
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		}.start();
	}

	/** The text of the code in a preview frame (NV21: its first width x height bytes are the luminance), or null. */
	static String decode(byte[] frame, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
