/*
 * Shows a full-screen camera preview with a partly transparent frame image chosen by the "type"
 * intent extra. onCreate copies the intent's settings into static fields of CameraInterface, sizes
 * the preview to the screen, then starts the camera. Its buttons toggle the flash, switch cameras,
 * take a picture that is given the frame view, or close the screen. onDestroy turns the flash off
 * and stops the camera through the shared static instance.
 */
package cordova.plugins.ctid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.cordova.R;

public class IDCameraActivity extends Activity {
	CameraSurfaceView surfaceView = null;
	ImageView paizhaoBtn;
	float previewRate = -1f;
	/**
	 * ImageView.setAlpha(int) takes 0 to 255, so 200 leaves the frame about 78% opaque.
	 */
	private static int alpha = 200;
	private ImageView imageView = null;
	private ImageView flashBtn = null;
	private ImageView facingBtn = null;
	private TextView cancelBtn = null;
	private TextView kuangImageText1 = null;
	private TextView kuangImageText2= null;
	private TextView topText1 = null;
	private TextView topText2= null;
	private LinearLayout topLinearLayout = null;
	private LinearLayout bottomLinearLayout = null;
	/**
	 * Tracks only what this screen last asked for and starts false, so the first tap opens the
	 * flash; it is never read back from the camera.
	 */
	private boolean flashing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		initUI();
		initViewParams();
		// The first call passes this activity; every later call in this class passes null. The
		// camera starts with the screen's ratio, which initViewParams has computed.
		CameraInterface.getInstance(this).init(previewRate);
		paizhaoBtn.setOnClickListener(new BtnListeners());
		flashBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flashing){
					flashing = false;
					flashBtn.setImageResource(R.drawable.idc_noflash);
					CameraInterface.getInstance(null).closeFlash();
				}else{
					flashing = true;
					flashBtn.setImageResource(R.drawable.idc_flash);
					CameraInterface.getInstance(null).openFlash();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		facingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraInterface.getInstance(null).changeFace();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void initUI(){
		// A missing extra reads as 0, so with no "type" the front-side frame is shown.
		Intent intent = getIntent();
		int type = intent.getIntExtra("type",0);
		int encodeType = intent.getIntExtra("encodeType",0);
		int cCut = intent.getIntExtra("cCut",0);
		int maxSize = intent.getIntExtra("maxSize", 0);
		// These static fields are set before the camera is initialised, and they keep their values
		// after this activity closes.
		CameraInterface.cType = type;
		CameraInterface.cEncode = encodeType;
		CameraInterface.cCut = cCut;
		CameraInterface.maxSize = maxSize;
		// Only type 2 uses the other layout and frame view id; every other value uses the default
		// layout.
		if (type == 2){
			setContentView(R.layout.id_camera_xieyi);
			imageView = (ImageView)findViewById(R.id.kuangImageXieyi);
		}else{
			setContentView(R.layout.id_camera);
			imageView = (ImageView)findViewById(R.id.kuangImage);
		}

		facingBtn = (ImageView)findViewById(R.id.idc_xiangjiBtn);
		imageView.setAlpha(alpha);
		cancelBtn = (TextView)findViewById(R.id.idc_cancel);
		flashBtn = (ImageView)findViewById(R.id.idc_flashBtn);
		surfaceView = (CameraSurfaceView)findViewById(R.id.camera_surfaceview);
		paizhaoBtn = (ImageView)findViewById(R.id.idc_paizhaoBtn);

		// An alpha of 64 out of 255 makes the four border strips about 25% opaque grey.
		int c = Color.argb(64, 104, 104, 104);
		View tv = findViewById(R.id.id_camera_xieyi_border_top);
		tv.setBackgroundColor(c);
		View bv = findViewById(R.id.id_camera_xieyi_border_bottom);
		bv.setBackgroundColor(c);
		View lv = findViewById(R.id.id_camera_xieyi_border_left);
		lv.setBackgroundColor(c);
		View rv = findViewById(R.id.id_camera_xieyi_border_right);
		rv.setBackgroundColor(c);

		// A type other than 0, 1 or 2 leaves the frame image as the layout set it.
		if (type == 0) {
			imageView.setImageResource(R.drawable.idc_front);
		}else if (type == 1){
			imageView.setImageResource(R.drawable.idc_blew);
		}else if (type == 2){
			imageView.setImageResource(R.drawable.idc_xieyi);
		}
	}

	private void initViewParams(){
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		// The preview is stretched to the full screen size in pixels, and previewRate is taken
		// from the same screen so the camera can match its shape.
		Point p = DisplayUtil.getScreenMetrics(this);
		params.width = p.x;
		params.height = p.y;
		previewRate = DisplayUtil.getScreenRate(this); //默认全屏的比例预览
		surfaceView.setLayoutParams(params);
	}
	/**
	 * 拍照监听
	 */
	private class BtnListeners implements View.OnClickListener{

		@Override
		public void onClick(View v) {
				// The frame view is passed along with the picture request.
				CameraInterface.getInstance(null).doTakePicture(imageView);
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reads the static field directly; when it is null, nothing is closed. The flash is turned
		// off before the camera is stopped.
		if (CameraInterface.mCameraInterface != null) {
			CameraInterface.mCameraInterface.closeFlash();
			CameraInterface.mCameraInterface.doStopCamera();
		}
	}

}
