/*
 * Shows a full-screen image ad over a Cordova activity, with a rounded "跳过" countdown button
 * pinned top-right. The calls must come in order. createView loads the image from the AdEntity
 * path and builds the views, returning false if no image can be loaded. showAd then binds the
 * clicks and attaches the layout to the activity content. startTimer runs a background countdown
 * that updates the button every second and removes the ad at zero. Tapping the button removes the
 * ad at once; tapping the image runs the ad link as JavaScript and removes the ad 100 ms later.
 * removeAd cancels the timer and drops every view reference.
 */
package cordova.plugins.splashscreen;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cordova.plugins.PluginUtils;
import cordova.plugins.Util;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class AdSplashScreen {
	private CordovaActivity context;
	private RelativeLayout layout;
	private ImageView adSplashImageView;
	private TextView timeView;
	private AdEntity ad;
	private TimeCountDownTask timeTask;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler();

	public AdSplashScreen(CordovaActivity activity, AdEntity ad) {
		this.context = activity;
		this.ad = ad;
	}

	// Returns false when the path is null or blank, when decoding yields no bitmap, or when
	// decoding throws. In each of those cases layout stays null, so showAd must only follow a true
	// result.
	public Boolean createView() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		adSplashImageView = new ImageView(context);
		try {
			if (ad.getPath() == null || "".equals(ad.getPath().trim())) {
				return false;
			}
			Bitmap bmp = BitmapFactory.decodeFile(ad.getPath());
			if (bmp == null) {
				return false;
			} else {
				adSplashImageView.setImageBitmap(bmp);
			}
		} catch (Exception e) {
			return false;
		}
		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		adSplashImageView.setLayoutParams(layoutParams);
		adSplashImageView.setMinimumHeight(dm.heightPixels);
		adSplashImageView.setMinimumWidth(dm.widthPixels);
		adSplashImageView.setBackgroundColor(Color.BLACK);
		// FIT_XY stretches the image to fill the screen and ignores its aspect ratio.
		adSplashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		layout = new RelativeLayout(context);
		layout.addView(adSplashImageView);

		timeView = new TextView(context);
		// Starts at the full show time, e.g. "跳过5" for a show time of "5".
		timeView.setText("跳过" + ad.getShowTime());
		timeView.setTextSize(16);
		timeView.setTextColor(Color.argb(255, 95, 158, 160));
		timeView.setPadding(20, 15, 20, 15);

		float[] outerRadii = new float[] { 60, 60, 60, 60, 60, 60, 60, 60 };
		RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable drawable = new ShapeDrawable(roundRectShape);

		drawable.getPaint().setColor(Color.argb(255, 95, 158, 160));
		drawable.getPaint().setAntiAlias(true);
		drawable.getPaint().setStyle(Paint.Style.STROKE);
		drawable.getPaint().setStrokeWidth(Util.px2dip(context, 5));
		// setBackground exists only from API 16 on; older devices use setBackgroundDrawable
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			timeView.setBackground(drawable);
		} else {
			timeView.setBackgroundDrawable(drawable);
		}
		
		// The id only serves as a nonzero value: ALIGN_PARENT_* rules are switched on by any
		// nonzero subject, which pins the button to the top-right corner.
		layout.setId(11);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, layout.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, layout.getId());
		params.topMargin = Util.px2dip(context, 50);
		params.rightMargin = Util.px2dip(context, 40);
		layout.addView(timeView, params);
		return true;
	}

	public void showAd() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// set Content View
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setMinimumHeight(dm.heightPixels);
		layout.setMinimumWidth(dm.widthPixels);
		layout.setBackgroundColor(Color.BLACK);
		// Clicks are bound before the layout is attached, so taps work as soon as the ad is
		// visible.
		bindClick();
		((ViewGroup) context.getWindow().getDecorView().findViewById(android.R.id.content)).addView(layout);
	}

	// Counts from the start value down to 0, one step per second, posting a text update at each
	// step and a removal at 0. For example, a start of 3 shows 3, 2, 1, 0 and removes the ad after
	// about three seconds.
	private class TimeCountDownTask extends AsyncTask<Void, Void, Boolean> {
		TextView timeView;
		int limit_time = 0;

		TimeCountDownTask(TextView timeView, int time) {
			this.timeView = timeView;
			this.limit_time = time;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A negative start skips the loop entirely, so the ad then stays until it is tapped.
			while (limit_time >= 0) {
				// cancel(true) interrupts the sleep; the exception is caught, and this check ends
				// the loop on the next pass.
				if (isCancelled()) {
					break;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						timeView.setText("跳过" + limit_time);
					}
				});
				if (limit_time == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							removeAd();
						}
					});
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				limit_time--;
			}
			return null;
		}

	}

	public void startTimer() {
		// A non-numeric show time makes parseInt throw NumberFormatException here, even though
		// createView displayed it as text.
		timeTask = new TimeCountDownTask(timeView, Integer.parseInt(ad.getShowTime()));
		timeTask.execute();
	}

	private void removeAd() {
		Log.i("AdSplashScreen"," removead ad");
		// Cancelling stops the background loop before it can post a second removal.
		if(timeTask!=null){
			timeTask.cancel(true);
			timeTask = null;
		}
		((ViewGroup) context.getWindow().getDecorView().findViewById(android.R.id.content)).removeView(layout);
		if(layout!=null){
			layout.removeAllViews();
			layout = null;
		}
		adSplashImageView = null;
		timeView = null;
	}

	private void bindClick() {
		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeAd();
			}
		});
		adSplashImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// JSONObject.quote turns the link into a quoted, escaped JavaScript string, e.g. a
				// link of x gives APP.main.executeJsCode("x").
				String script = String.format("APP.main.executeJsCode(%s)", JSONObject.quote(ad.getLink().trim()));
				PluginUtils.exeuteScript(context, script);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						removeAd();
					}
				}, 100);
			}
		});
	}

}
