package com.zendetro.jszx.barcode;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the barcode scanning screen: a subclass sets the ids of its preview surface, beep sound,
 * back button and viewfinder and hands in conViewInterface, which lays out the screen when it is
 * created. The scan returns its text in the extra "SCAN_RESULT".
 */
public class CaptureActivity extends Activity {
	protected int surfaceviewid;
	protected int soundid;
	protected int txtBack;
	protected int viewfinder_view;
	protected ContentViewInterface conViewInterface;

	public interface ContentViewInterface {
		void setContentView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conViewInterface.setContentView();
	}
}
