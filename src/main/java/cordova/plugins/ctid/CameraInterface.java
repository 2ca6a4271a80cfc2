/*
 * Shares one instance between the camera screens and CameraSurfaceView through getInstance. A
 * screen passes itself, so the instance reads its window and finishes it; the surface passes null
 * to leave that activity in place. init opens a camera, and doStartPreview may come before or
 * after it because the holder is kept. doTakePicture shoots, and doStopPreview and doStopCamera
 * undo these steps. A taken picture goes through save, where it is decoded, rotated, optionally
 * cropped and shrunk, then written to the cache directory before answer reports it.
 */
package cordova.plugins.ctid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.cordova.CallbackContext;

/**
 * The camera of the ID-card screens (IDCameraActivity, IDCameraNewActivity), one screen at a time.
 * The screen sets what its picture becomes: cType (the card side it shows), cEncode (0 JPG, else
 * PNG), cCut (not 0: cropped to the frame over the preview) and maxSize (not 0: its longer side at
 * most that many pixels). doTakePicture saves the picture, answers IDCameraPlugin's callback with
 * its file:// path and closes the screen.
 */
public class CameraInterface {
	public static CameraInterface mCameraInterface;
	public static int cType;
	public static int cEncode;
	public static int cCut;
	public static int maxSize;

	private Activity activity;
	private Camera camera;
	private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Degrees the sensor image must turn to look upright on this display, used for the preview and
	 * again for the saved picture.
	 */
	private int rotation;
	private SurfaceHolder holder;
	View preview;

	/**
	 * Synchronized so two callers can't create two instances; a null activity leaves the stored
	 * one unchanged.
	 */
	public static synchronized CameraInterface getInstance(Activity activity) {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		if (activity != null) {
			mCameraInterface.activity = activity;
		}
		return mCameraInterface;
	}

	/** Opens the camera for the screen; the preview fills the screen whatever its rate. */
	public void init(float previewRate) {
		// Releasing any open camera first lets init run again, as changeFace does.
		doStopCamera();
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Opens the first camera facing the wanted way. If none does, camera stays null, the
		// preview stays blank and doTakePicture answers failure.
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing != facing) {
				continue;
			}
			try {
				camera = Camera.open(id);
			} catch (RuntimeException e) {
				// A camera that fails to open, for example one already in use, leaves camera null.
				return;
			}
			// getRotation gives quarter turns from 0 to 3, so this is 0, 90, 180 or 270.
			int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
			// Back sensor at 90 on a display turned 270: (90 - 270 + 360) % 360 = 180. Front
			// sensor at 270 on a display turned 90: (270 + 90) % 360 = 0.
			rotation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (info.orientation + degrees) % 360
					: (info.orientation - degrees + 360) % 360;
			// The front preview is mirrored, so its display orientation is the complement: a
			// rotation of 90 shows as 270.
			camera.setDisplayOrientation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360
					: rotation);
			// The surface may already exist, so the preview starts here without waiting for it.
			if (holder != null) {
				doStartPreview(holder);
			}
			return;
		}
	}

	public void doStartPreview(SurfaceHolder holder) {
		// The holder is kept even with no camera, so a later init can start the preview on it.
		this.holder = holder;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void doStopPreview() {
		// Clearing the holder keeps a later init from previewing to a destroyed surface.
		holder = null;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public void doStopCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void openFlash() {
		flash(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void closeFlash() {
		flash(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void flash(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/** Turns to the other camera, front or back. */
	public void changeFace() {
		facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		init(-1f);
	}

	public void doTakePicture(final ImageView frame) {
		if (camera == null) {
			// With no camera the screen is answered with failure and closed at once.
			answer(null);
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera taken) {
				answer(save(data, frame));
			}
		});
	}

	private String save(byte[] data, ImageView frame) {
		// Missing or undecodable data ends as null, which answer reports as failure.
		Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (picture == null) {
			return null;
		}
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
		}
		// Cropping needs the preview laid out, because its size sets the scale.
		if (cCut != 0 && preview != null && preview.getWidth() > 0 && preview.getHeight() > 0) {
			// The picture shows what the preview shows: the frame's place on the preview, scaled.
			int[] at = new int[2];
			int[] origin = new int[2];
			frame.getLocationInWindow(at);
			preview.getLocationInWindow(origin);
			float sx = (float) picture.getWidth() / preview.getWidth();
			float sy = (float) picture.getHeight() / preview.getHeight();
			// With a 1920x1080 picture on a 960x540 preview, sx is 2, so a frame 100 px right of
			// the preview's left edge starts the crop at 200.
			Rect cut = new Rect(Math.round((at[0] - origin[0]) * sx), Math.round((at[1] - origin[1]) * sy),
					Math.round((at[0] - origin[0] + frame.getWidth()) * sx),
					Math.round((at[1] - origin[1] + frame.getHeight()) * sy));
			// The crop is clipped to the picture; a frame lying wholly outside it leaves the
			// picture uncropped.
			if (cut.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
				picture = Bitmap.createBitmap(picture, cut.left, cut.top, cut.width(), cut.height());
			}
		}
		int longer = Math.max(picture.getWidth(), picture.getHeight());
		if (maxSize > 0 && longer > maxSize) {
			// For 4000x3000 with maxSize 1000 the scale is 0.25, giving 1000x750; Math.max keeps
			// each side at least 1 px.
			float scale = (float) maxSize / longer;
			picture = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
					Math.max(1, Math.round(picture.getHeight() * scale)), true);
		}
		// External cache when available, otherwise the app's internal cache.
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + (cEncode == 0 ? ".jpg" : ".png"));
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			picture.compress(cEncode == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// A failed write answers failure, not a path to a partial file.
			return null;
		}
		return "file://" + file.getAbsolutePath();
	}

	private void answer(String path) {
		CallbackContext callback = IDCameraPlugin.callbackContext;
		if (callback != null) {
			if (path != null) {
				callback.success(path);
			} else {
				callback.error("拍照失败");
			}
		}
		// The screen closes whether or not anyone was waiting for the answer.
		activity.finish();
	}
}
