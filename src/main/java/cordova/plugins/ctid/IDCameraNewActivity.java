/*
 * Full-screen camera screen for photographing an ID card. It copies the launch extras into static
 * fields of CameraInterface, sizes the preview surface to the whole screen, and then initialises
 * the camera with the screen ratio. The shutter, flash and cancel buttons forward to the shared
 * CameraInterface instance. Destroying the activity turns off the flash and stops the camera.
 * onCreate must run initUI before initViewParams, because initViewParams uses the surface view
 * that initUI looks up.
 */
package cordova.plugins.ctid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import org.apache.cordova.R;

public class IDCameraNewActivity extends Activity {
	CameraSurfaceView surfaceView = null;
	float previewRate = -1f;
	private ImageView imageView = null;
	private ImageView flashBtn = null;
	private ImageView cancelBtn = null;
	/**
	 * Tracks the torch state so each tap on the flash button flips it and swaps the icon to match;
	 * it starts off.
	 */
	private boolean flashing = false;
	/**
	 * Opacity for the frame overlay on the 0 to 255 scale of ImageView.setAlpha(int), so 200
	 * leaves it about 78% opaque.
	 */
	private static int alpha = 200;
	ImageView paizhaoBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initUI();
		initViewParams();
		// previewRate stays -1 until initViewParams sets it, so the camera has to be initialised
		// after that call.
		CameraInterface.getInstance(this).init(previewRate);
		paizhaoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getInstance receives this activity in onCreate before any click can occur; the
				// listeners then pass null.
				CameraInterface.getInstance(null).doTakePicture(
						imageView);
			}
		});
		flashBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(flashing)
				{
					flashing = false;
					flashBtn.setImageResource(R.drawable.idc_noflash);
			        CameraInterface.getInstance(null).closeFlash();
				}
				else
				{
					flashing = true;
					flashBtn.setImageResource(R.drawable.idc_flash);
			        CameraInterface.getInstance(null).openFlash();
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu has no entries.
		return true;
	}

	private void initUI() {
		Intent intent = this.getIntent();
		// Missing extras default to 0, which selects the front-side frame below and passes 0 for
		// the encoding, crop and size settings.
		int type = intent.getIntExtra("type", 0);
		int encodeType = intent.getIntExtra("encodeType", 0);
		int cCut = intent.getIntExtra("cCut", 0);
		int maxSize = intent.getIntExtra("maxSize", 0);
		// These fields are static, so they stay in effect for later CameraInterface work until
		// another launch overwrites them.
		CameraInterface.cType = type;
		CameraInterface.cEncode = encodeType;
		CameraInterface.cCut = cCut;
		CameraInterface.maxSize = maxSize;
		setContentView(R.layout.id_camera_new);
		imageView = (ImageView) findViewById(R.id.kuangImage);
		imageView.setAlpha(alpha);
		cancelBtn = (ImageView) findViewById(R.id.idc_cancel);
		flashBtn = (ImageView) findViewById(R.id.idc_flashBtn);
		surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
		paizhaoBtn = (ImageView) findViewById(R.id.idc_paizhaoBtn);
		// Translucent grey for the four strips around the frame: alpha 64 of 255, about a quarter
		// opaque.
		int c = Color.argb(64, 104, 104, 104);
		View tv = findViewById(R.id.id_camera_xieyi_border_top);
		tv.setBackgroundColor(c);
		View bv = findViewById(R.id.id_camera_xieyi_border_bottom);
		bv.setBackgroundColor(c);
		View lv = findViewById(R.id.id_camera_xieyi_border_left);
		lv.setBackgroundColor(c);
		View rv = findViewById(R.id.id_camera_xieyi_border_right);
		rv.setBackgroundColor(c);
		// Type 0 shows the front-side frame and type 1 the other side; any other value keeps
		// whatever image the layout itself sets.
		if(type == 0)
		{
			imageView.setImageResource(R.drawable.idc_front_new);
		}
		else if(type == 1)
		{
			imageView.setImageResource(R.drawable.idc_blew_new);
		}
	}

	private void initViewParams() {
		LayoutParams params = surfaceView.getLayoutParams();
		Point p = DisplayUtil.getScreenMetrics(this);
		// The surface is sized to the full screen in pixels as reported by DisplayUtil.
		params.width = p.x;
		params.height = p.y;
		previewRate = DisplayUtil.getScreenRate(this);
		surfaceView.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips cleanup when the camera singleton was never created; otherwise the flash is
		// switched off before the camera is stopped.
		if (CameraInterface.mCameraInterface != null)
		{
			CameraInterface.mCameraInterface.closeFlash();
			CameraInterface.mCameraInterface.doStopCamera();
		}
	}
}
