/*
 * Ties the surface's life to the shared CameraInterface. It registers itself as the preview used
 * for crop scaling, starts the preview once the surface exists and stops it when the surface is
 * destroyed.
 */
package cordova.plugins.ctid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** The camera preview of the ID-card screens: CameraInterface shows the preview on it. */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// Null leaves the activity CameraInterface holds unchanged.
		CameraInterface.getInstance(null).preview = this;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CameraInterface.getInstance(null).doStartPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraInterface.getInstance(null).doStopPreview();
	}
}
