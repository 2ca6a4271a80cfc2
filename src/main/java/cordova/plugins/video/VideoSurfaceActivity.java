/*
 * Plays a video from the URL passed in the launching intent on a SurfaceView, with a loading
 * indicator, a slide-in control bar, a close button, a replay button and a network-error panel
 * with retry. onCreate wires the views and registers the surface callback. The first
 * surfaceCreated builds the MediaPlayer through initPlayer, and prepareAsync leads to onPrepared,
 * which sizes the surface, starts playback and adds the control bar. Taps on the surface toggle
 * the bar and close button, and mBottomHandler hides them again after two seconds. The bar asks
 * for orientation changes, and onConfigurationChanged then swaps the surface between full-screen
 * and fixed-height layouts.
 */
package cordova.plugins.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cordova.plugins.Util;

import java.io.IOException;

import org.apache.cordova.LOG;
import org.apache.cordova.R;

/**
 * 使用surfaceView播放视频
 */
public class VideoSurfaceActivity extends Activity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnVideoSizeChangedListener,MediaPlayer.OnBufferingUpdateListener,
																										BottomClickedListener {
	private static final String TAG ="VideoSurfaceActivity";
	private GifView mBufferView;
	private MediaPlayer player;
	private PlayerBottomView bottom;
	private FrameLayout bufferLayout;
	/**
	 * Last buffering percent seen, so the bar is only told about a change and not about every
	 * repeated callback.
	 */
	private int lastBufferPercent;
	private SurfaceHolder holder;
	/**
	 * True while the bar and close button are shown; the surface touch handler and mRunnable both
	 * flip it so the next tap does the opposite.
	 */
	private boolean isBottomShow = false;
	private Button close,replay,retry;
	private String url="http://video.example/sample/001.mp4";
	private int vWidth;
	private int vHeight;
	/**
	 * Starts from 250 dip converted by Util.dip2px; resize replaces it with the height that keeps
	 * the video's aspect ratio, and changeToHalfScreenView reuses it in portrait.
	 */
	private int mHeight;//surfaceView true height
	/**
	 * Created along with the activity, so mRunnable is posted to that thread's queue and can touch
	 * views.
	 */
	private Handler mBottomHandler=new Handler(){};
	//surfaceView && container
	private SurfaceView surfaceView;
	private RelativeLayout container;
	
	//network display
	private LinearLayout netError;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// The intent extra replaces the field's initial value before the player is ever built.
			url = getIntent().getStringExtra("url");
		}
		setContentView(R.layout.video_surface);
		// Only shows a toast; playback is attempted whether or not a network is found.
		checkNet();
		mHeight = Util.dip2px(this, 250);
		surfaceView=(SurfaceView)findViewById(R.id.video_surface);
		mBufferView = (GifView)findViewById(R.id.buffer_tip);
		mBufferView.setMovieResource(R.drawable.loading);
		bufferLayout=(FrameLayout)findViewById(R.id.buffer_layout);
		container=(RelativeLayout)findViewById(R.id.container);
		close=(Button)findViewById(R.id.close);
		netError=(LinearLayout)findViewById(R.id.net_error);
		retry=(Button)findViewById(R.id.retry);
		replay=(Button)findViewById(R.id.replay);
		// After completion, start() plays the same prepared player again from the beginning.
		replay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayer();
				replay.setVisibility(View.GONE);
			}
		});
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		retry.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Making the surface visible again lets a new surface be created; surfaceCreated
				// then finds the player built by initPlayer below and attaches the display to it.
				netError.setVisibility(View.GONE);
				replay.setVisibility(View.GONE);
				surfaceView.setVisibility(View.VISIBLE);
				initPlayer();
			}
		});
		// The surface consumes its own touches, so this only sees taps on the black area around
		// it. Returning true on ACTION_DOWN is what lets ACTION_UP arrive and close the screen.
		container.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					close();
					return true;
				}
				return false;
			}			
		});
		initSurfaceView();
	}
	private void initSurfaceView(){
		//control surface holder
		holder = surfaceView.getHolder();
		holder.addCallback(mSurfaceHolderCB);
		
		container.setBackgroundColor(Color.rgb(0, 0, 0));
		// Before Honeycomb a surface must use push buffers for MediaPlayer to draw into it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		surfaceView.setZOrderOnTop(false);
		// A tap shows or hides the bar and close button together. Hiding by hand cancels the
		// pending auto-hide so it cannot run a second hide animation.
		surfaceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isBottomShow) {
						mBottomHandler.removeCallbacks(mRunnable);
						bottomAnimation(false);
						closeAnimation(false);
						isBottomShow = false;
					} else {
						bottomAnimation(true);
						closeAnimation(true);
						isBottomShow = true;
						hideBottomLater();
					}
					return true;
				}
				return false;
			}
		});
	}
	private void checkNet(){
		// A connected mobile network gets a data-usage warning; no active or connected network
		// gets a no-connection toast.
		ConnectivityManager connectMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectMgr.getActiveNetworkInfo();
	    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(this, "您正处于非wifi环境，请注意流量消耗", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "网络无法连接", Toast.LENGTH_LONG).show();
		}
	}
	private void close(){
		// Every exit path reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * Builds a new player on each call, with this activity receiving every player callback.
	 * prepareAsync returns at once, and onPrepared continues the flow. On a caught exception only
	 * the stack trace is printed, so the loading indicator stays up.
	 */
	private void  initPlayer() {
		bufferLayout.setVisibility(View.VISIBLE);
		mBufferView.setVisibility(View.VISIBLE);
		try {
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnInfoListener(this);
			player.setOnPreparedListener(this);
			player.setOnSeekCompleteListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.setOnBufferingUpdateListener(this);

			player.setDataSource(url);
			player.setDisplay(holder);
			player.setScreenOnWhilePlaying(true);
			player.prepareAsync();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void changeToFullScreenView(){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 0, 0);
		surfaceView.setLayoutParams(lp);
	}
	/**
	 * Portrait layout: full width, mHeight tall, centred vertically in the container.
	 */
	private void changeToHalfScreenView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);
	}
	/**
	 * Slides the bar 35 dip up from below, or down out of view. Visibility changes at the start
	 * when showing and at the end when hiding, so the bar stays visible for the whole animation.
	 * The null check covers taps before onPrepared has created the bar.
	 */
	private void bottomAnimation(final boolean in) {
		if (bottom != null) {
			final Animation animation;
			if (in) {
				animation = new TranslateAnimation(0, 0, Util.dip2px(this, 35), 0);
			} else {
				animation = new TranslateAnimation(0, 0, 0, Util.dip2px(this, 35));
			}
			animation.setDuration(300);
			bottom.startAnimation(animation);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (in) {
						bottom.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if (!in) {
						bottom.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	/**
	 * Same scheme for the close button, which slides 50 dip down from above or back up out of
	 * view.
	 */
	private void closeAnimation(final boolean in) {
		final Animation animation;
		if (in) {
			animation = new TranslateAnimation(0, 0, -Util.dip2px(this, 50), 0);
		} else {
			animation = new TranslateAnimation(0, 0, 0, -Util.dip2px(this, 50));
		}
		animation.setDuration(300);
		close.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (in) {
					close.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (!in) {
					close.setVisibility(View.GONE);
				}
			}
		});
	}
	private void hideBottomLater(){
		// Removing first means repeated calls restart the 2000 ms countdown instead of queuing
		// several hides.
		mBottomHandler.removeCallbacks(mRunnable);
		mBottomHandler.postDelayed(mRunnable, 2000);
	}
	Runnable mRunnable=new Runnable() {			
		@Override
		public void run() {
			// Does nothing if the bar was never created, so isBottomShow is left as it was.
			if (bottom != null) {
				bottomAnimation(false);
				closeAnimation(false);
				isBottomShow = false;
			}
		}
	};
	/**
	 * callbacks
	 */
	private SurfaceHolder.Callback mSurfaceHolderCB = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
			LOG.i(TAG, "surfaceChanged called");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LOG.i(TAG, "surfaceCreated called ");
			// On later surface creations the existing player only needs the new surface. A null
			// player means none has been built yet.
			if (player != null) {
				player.setDisplay(holder);
			}else{
				initPlayer();//had not prepared or had the error
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LOG.i(TAG, "surfaceDestroyed called");
		}

	};
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		LOG.v(TAG, "onVideoSizeChanged called");
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		LOG.v(TAG, "onSeekComplete called");
	}
	/**
	 * Replaces any earlier bar, so a second prepare does not stack two bars. The new bar is tied
	 * to the current player, aligned to the surface's bottom edge and shown at once with the close
	 * button, then auto-hidden.
	 */
	private void addBottomAndClose(){		
		if (bottom != null) {
			container.removeView(bottom);
		}
		bottom = new PlayerBottomView(this, player,false);
		bottom.setChangeScreenListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, surfaceView.getId());
		container.addView(bottom, 2, params);
		close.setVisibility(View.VISIBLE);
		isBottomShow = true;
		hideBottomLater();
	}
	/**
	 * Scales the video to the surface width and derives the height. For example, a 1280x720 video
	 * on a 1080 px wide surface gives wRatio 1280/1080 ≈ 1.185 and height ceil(720 / 1.185) = 608.
	 * The surface is relaid out only when that height differs from mHeight.
	 */
	private void resize() {
		vWidth = player.getVideoWidth();
		vHeight = player.getVideoHeight();
		int width = surfaceView.getWidth();
		surfaceView.getHeight();
		float wRatio = (float) vWidth / (float) width;
		int mTempHeight =(int) Math.ceil((float) vHeight / wRatio);
		if (mHeight != mTempHeight) {
			mHeight = mTempHeight;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(params);
		}
	}
	private void refreshProgress(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Called only from onPrepared after addBottomAndClose, so bottom has already been
				// created.
				bottom.OnPrepareSeekBar();
			}
		});
	}
	@Override
	public void onPrepared(MediaPlayer player) {
		LOG.d(TAG, "onPrepared");
		resize();	
		mBufferView.setVisibility(View.GONE);
		bufferLayout.setVisibility(View.GONE);
		startPlayer();
		addBottomAndClose();
		refreshProgress();     
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		LOG.d(TAG, "onBufferingUpdate");
		if (bottom != null && lastBufferPercent != percent) {
			bottom.setBuffer(percent);				
		}
		lastBufferPercent = percent;
	}

	@Override
	public boolean onInfo(MediaPlayer player, int whatInfo, int extra) {
		LOG.v(TAG, "Play onInfo called" + whatInfo + " " + extra);
		switch (whatInfo) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			LOG.v(TAG, "Play Info:::" + " buffer start called");
			mBufferView.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			LOG.v(TAG, "Play Info:::" + " buffer end called");
			mBufferView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * error(1) --> -1004 or -110 tip for net-error
	 */
	@Override
	public boolean onError(MediaPlayer player, int whatError, int extra) {
		LOG.v(TAG, "Play onError called" + whatError + " " + extra);
		switch (whatError) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			// once died try to fix
			LOG.v(TAG, "Play Error:::" + " MEDIA_ERROR_SERVER_DIED");
			player.reset();
			break;
		// An unknown error whose extra is an I/O failure or a timeout is treated as a lost network
		// and shows the retry panel. Other error codes are only logged.
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			// unknown error
			if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
				netError();
			}
			LOG.v(TAG, "Play Error:::"+ " MEDIA_ERROR_UNKNOWN");
			player.reset();
			break;
		}
		// Handled: the player is reset, so onCompletion must not follow and offer a replay that
		// would start a reset player.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		LOG.v(TAG, "onComletion called");
		if (bottom != null) {
			bottom.onPlayerComplete();
		}
		replay.setVisibility(View.VISIBLE);
	}	
	private void netError() {
		// Hides the surface and loading views so only the error panel with its retry button
		// remains.
		netError.setVisibility(View.VISIBLE);
		surfaceView.setVisibility(View.GONE);
		mBufferView.setVisibility(View.GONE);
		bufferLayout.setVisibility(View.GONE);
	}
	/**
	 * Requires a prepared player. When the bar does not exist yet, as on the first prepare, it is
	 * simply not notified.
	 */
	private void startPlayer() {
		player.start();
		if (bottom != null) {
			bottom.onPlayerStart();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		LOG.i(TAG, "@@@ on start");
	}
	@Override
	protected void onResume() {
		super.onResume();
		LOG.i(TAG, "@@@ on resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LOG.i(TAG, "@@@ on pause");
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Any stop, for example leaving the app, finishes the screen, so playback never resumes
		// after returning.
		close();
		LOG.i(TAG, "@@@ on stop");
	}
	@Override
	protected void onDestroy() {
		// stop is only called while playing; release follows in every case where a player exists.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		if (bottom != null) {
			bottom.onDestroy();
		}
		super.onDestroy();
		LOG.i(TAG, "@@@ on onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In portrait, back closes with RESULT_OK. In landscape it only rotates back to portrait.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				close();
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// Handled here, so the default back handling does not finish the screen.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			changeToFullScreenView();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			changeToHalfScreenView();
		}
	}
	@Override
	public void changeToFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	@Override
	public void changeToHalfScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	@Override
	public void clickToPlay() {
		replay.setVisibility(View.GONE);
	}
}
