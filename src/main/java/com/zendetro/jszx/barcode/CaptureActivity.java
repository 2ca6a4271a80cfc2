package com.zendetro.jszx.barcode;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;

/**
 * Base of the older barcode scanning screen, on the camera screen of the QR code plugin: a
 * subclass sets the ids of its preview surface (surfaceviewid), beep sound (soundid), back button
 * (txtBack) and viewfinder (viewfinder_view) and hands in conViewInterface, which lays out the
 * screen when it is created. An id that the host's resourceMap leaves out stays null. The scan
 * beeps and returns its text in the extra "SCAN_RESULT"; the back button cancels.
 */
public class CaptureActivity extends cordova.plugins.qrcode.android.CaptureActivity {
	protected Integer surfaceviewid;
	protected Integer soundid;
	protected Integer txtBack;
	protected Integer viewfinder_view;
	protected ContentViewInterface conViewInterface;

	public interface ContentViewInterface {
		void setContentView();
	}

	@Override
	protected SurfaceView createView() {
		conViewInterface.setContentView();
		View back = txtBack == null ? null : findViewById(txtBack);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		return (SurfaceView) findViewById(surfaceviewid);
	}

	@Override
	protected void onDecoded(String text) {
		// MediaPlayer.create answers null where soundid is no sound
		MediaPlayer beep = soundid == null ? null : MediaPlayer.create(this, soundid);
		if (beep != null) {
			beep.setOnCompletionListener(MediaPlayer::release);
			beep.start();
		}
		setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		finish();
	}
}
