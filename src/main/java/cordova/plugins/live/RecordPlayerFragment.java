/*
 * Plays a recorded video-on-demand stream through the static player held in PlayerMainActivity,
 * drawing into a SurfaceView that this fragment builds. onCreateView inflates the layout and init
 * wires the buttons, then creates the surface; when the surface is created, its callback runs
 * startToPlay, which either creates the player or re-attaches the existing one to the new surface.
 * The activity feeds player events back through prepareUpdateView, show_buffering_ui, report_error
 * and onComplete. A handler polls the playback position once a second, and destroying the surface
 * releases the video output and hands isNeedStartBackPlayer to the activity.
 */
package cordova.plugins.live;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;

import org.apache.cordova.LOG;
import org.apache.cordova.R;

public class RecordPlayerFragment extends PlayerBaseFragment {
	public static final String TAG = "RecordPlayerFragment";
	private SurfaceHolder mSurfaceHolder = null;
	private SurfaceView mSurfaceView = null;
	private SeekBar mSeekBar = null;
	private TextView mCurDurationView = null;
	/**
	 * Overlays for a network failure and for finished playback; report_error and onComplete show
	 * at most one of them over white_bg.
	 */
	private RelativeLayout net_error, live_finish;
	private TextView shop_num;

	/**
	 * True whenever the player was paused, either by the user through pause() or by onPause;
	 * isPausedByUser tells the two apart for onResume.
	 */
	public boolean isPausePlayer = false;
	private Button mChangeScreen = null;
	private View rootView = null;
	private PlayerMainActivity mActivity = null;
	private FrameLayout white_bg;

	private ImageView pause_view;
	private Button replay;
	private Button refresh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOG.d(TAG, "onCreate.");
		super.onCreate(savedInstanceState);
	}
	/**
	 * Set by the share and close buttons and passed to mActivity.startBackPlayer when the surface
	 * is destroyed.
	 */
	private Boolean isNeedStartBackPlayer = false;
	private Button share = null;
	private Button close = null;

	/*************
	 * onCreateView
	 ****************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LOG.d(TAG, "onCreateView.");

		rootView=inflater.inflate(R.layout.record_player, container, false);

		// mActivity must be assigned before init, because init reads mActivity.liveModel for the
		// goods count.
		mActivity = (PlayerMainActivity) getActivity();
		init(rootView);

		return rootView;
	}

	/**
	 * Skipped while the user drags the seek bar, because onStartTrackingTouch clears
	 * mEnableUpdateProgress.
	 */
	private void update_progress(int ms) {
		if (mActivity.mEnableUpdateProgress) {
			mSeekBar.setProgress(ms);
		}
	}

	@Override
	public void reViewToPlay() {

		if (PlayerMainActivity.mPlayer != null) {

			PlayerMainActivity.mPlayer.releaseVideoSurface();
			PlayerMainActivity.mPlayer.stop();
			PlayerMainActivity.mPlayer.destroy();
			// Nulling the field and the status makes startToPlay take its creation branch instead
			// of re-attaching.
			PlayerMainActivity.mPlayer = null;
			mActivity.playerStatus = null;
		}
		initSurface();
	}

	/**
	 * Passing true shows the review_plase drawable for the playing state (start() passes true);
	 * passing false shows review_play for the paused or stopped state.
	 */
	private void show_pause_ui(boolean bShowPauseBtn) {
		LOG.d(TAG, "pause_view:" + pause_view);
		if (bShowPauseBtn) {
			pause_view.setBackgroundResource(R.drawable.review_plase);
		} else {
			pause_view.setBackgroundResource(R.drawable.review_play);
		}
	}

	ProgressBar mTipView;
	LinearLayout mTipLayout;

	@Override
	public void show_buffering_ui(boolean bShowTip) {
		mTipLayout.setVisibility(bShowTip ? View.VISIBLE : View.GONE);
		mTipView.setVisibility(bShowTip ? View.VISIBLE : View.GONE);
	}

	/**
	 * The duration is in milliseconds and is rounded to whole seconds for the label, so 3,725,400
	 * ms becomes 3725.9, which truncates to 3725 and displays as "/01:02:05". The seek bar itself
	 * stays in milliseconds, and each call replaces the listener.
	 */
	public void update_total_duration(int duration) {

		int total = duration;
		float tf = total / (float) 1000;
		total = (int) (tf + 0.5f);
		int ss = total % 60;
		int tol = total / 60;
		int mm = tol % 60;
		int hh = tol / 60;
		String strTotol = String.format("%1$02d:%2$02d:%3$02d", hh, mm, ss);
		TextView total_duration = (TextView) rootView
				.findViewById(R.id.total_duration);
		total_duration.setText("/" + strTotol);

		mSeekBar.setMax(duration);
		mSeekBar.setKeyProgressIncrement(10 * 1000);

		mSeekBar.setProgress(0);

		mSeekBar.setSecondaryProgress(0);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int ms, boolean fromUser) {
				// Uses the same rounding, so a progress of 59,600 ms becomes 60 s and shows
				// "00:01:00"; this runs for both user and programmatic changes.
				float tf = ms / (float) 1000;
				int cur = (int) (tf + 0.5f);

				int ss = cur % 60;
				int tol = cur / 60;
				int mm = tol % 60;
				int hh = tol / 60;

				String strCur = String
						.format("%1$02d:%2$02d:%3$02d", hh, mm, ss);

				mCurDurationView.setText(strCur);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				mActivity.mEnableUpdateProgress = false;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				int ms = seekbar.getProgress();

				// Seeks to where the thumb was released, in milliseconds.
				PlayerMainActivity.mPlayer.seekTo(ms);
			}

		});
	}

	@Override
	public void report_error(String err, boolean bshowNet) {
		show_buffering_ui(false);
		if (bshowNet) {
			show_pause_ui(false);
			show_buffering_ui(false);
			live_finish.setVisibility(View.GONE);
			white_bg.setVisibility(View.VISIBLE);
			net_error.setVisibility(View.VISIBLE);
		} else {
			if (err != null && err.length() > 0) {
				Toast.makeText(mActivity, "错误：" + err, Toast.LENGTH_SHORT).show();
			}

			onComplete(true);
		}
	}

	@Override
	public void onComplete(boolean bshow) {
		show_buffering_ui(false);
		show_pause_ui(false);
		// Overlays change only when the finish overlay is already visible or bshow is set; with
		// bshow false this hides both overlays and the white background.
		if (live_finish.getVisibility() != View.GONE || bshow) {

			show_buffering_ui(false);
			net_error.setVisibility(View.GONE);
			white_bg.setVisibility(bshow ? View.VISIBLE : View.GONE);
			live_finish.setVisibility(bshow ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Returns false before onCreateView has set rootView. Removing the old views keeps exactly one
	 * surface in the container, and playback starts only once the new surface reports that it was
	 * created.
	 */
	private boolean initSurface() {
		if (rootView != null) {

			FrameLayout frameContainer;
			frameContainer = (FrameLayout) rootView
					.findViewById(R.id.GLViewContainer);
			frameContainer.setBackgroundColor(Color.rgb(0, 0, 0));

			mSurfaceView = new SurfaceView(getActivity());

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);

			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			mSurfaceView.setLayoutParams(params);

			frameContainer.removeAllViews();
			frameContainer.addView(mSurfaceView);

			// Keeping the video below the window lets the overlays and controls draw on top of it.
			mSurfaceView.setZOrderOnTop(false);

			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(mSurfaceHolderCB);

			return true;
		}
		return false;
	}

	private boolean init(View view) {
		mSeekBar = (SeekBar) view.findViewById(R.id.progress);
		mCurDurationView = (TextView) view.findViewById(R.id.current_duration);
		white_bg = (FrameLayout) view.findViewById(R.id.white_background);

		net_error = (RelativeLayout) view.findViewById(R.id.net_error);
		live_finish = (RelativeLayout) view.findViewById(R.id.live_finish);

		shop_num = (TextView)view.findViewById(R.id.shop_num);
		shop_num.setText(String.valueOf((mActivity.liveModel.getLiveSessionMap().getGoodsList().size())));
		// These lookups use rootView, which onCreateView assigns before calling init.
		mTipView = (ProgressBar) rootView.findViewById(R.id.text_tip);
		mTipLayout = (LinearLayout) rootView.findViewById(R.id.LayoutTip);

		share = (Button) view.findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNeedStartBackPlayer = true;
				mActivity.finishWithResult(true, null, null);
			}
		});

		close = (Button) view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNeedStartBackPlayer = false;
				mActivity.finishWithResult(false, null, null);
			}
		});

		mChangeScreen = (Button) view.findViewById(R.id.btn_live_shops);
		mChangeScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchSurface();
			}
		});

		pause_view = (ImageView) rootView.findViewById(R.id.pause_button);

		pause_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If a player exists with a known duration, a tap starts it when stopped and
				// pauses it when playing. Without such a player, a completed status still lets
				// start() rebuild playback through reViewToPlay.
				if (PlayerMainActivity.mPlayer != null
						&& !PlayerMainActivity.mPlayer.isPlaying()
						&& PlayerMainActivity.mPlayer.getDuration() > 0) {
					start();
				} else if (PlayerMainActivity.mPlayer != null
						&& PlayerMainActivity.mPlayer.getDuration() > 0) {
					pause();
				} else if (mActivity.playerStatus != null
						&& mActivity.playerStatus
								.equals(PlayerMainActivity.Status.completed)) {
					start();
				}
			}
		});

		refresh = (Button) rootView.findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner gives feedback either way: a connected network rebuilds the player,
				// otherwise the spinner is hidden again after 500 ms.
				show_buffering_ui(true);
				ConnectivityManager connectMgr = (ConnectivityManager) mActivity
						.getSystemService(mActivity.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectMgr.getActiveNetworkInfo();
				if (activeNetworkInfo != null
						&& activeNetworkInfo.isConnected()) {
					reViewToPlay();
				} else {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							show_buffering_ui(false);
						}
					}, 500);

				}
			}
		});

		replay = (Button) rootView.findViewById(R.id.replay);
		replay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reViewToPlay();
			}
		});

		// The surface is created last, so every listener is in place before surfaceCreated can
		// start playback.
		initSurface();

		return true;
	}

	private boolean startToPlay() {
		LOG.d(TAG, "start play.");
		resetUI();
		if (PlayerMainActivity.mPlayer == null) {
			// The first play creates a VOD player bound to this surface, lets the activity attach
			// its listeners, and prepares the broadcast address from liveModel.
			PlayerMainActivity.mPlayer = new AliVcMediaPlayer(getActivity(),
					mSurfaceView);
			((PlayerMainActivity) getActivity()).setListener();
			getActivity().getIntent().getExtras();
			PlayerMainActivity.mPlayer.setDefaultDecoder(1);
			PlayerMainActivity.mPlayer.setMediaType(MediaPlayer.MediaType.Vod);

			PlayerMainActivity.mPlayer.prepareAndPlay(mActivity.liveModel.getLiveSessionMap().getBroadcastAddr());

		} else {

			// When a player survives from an earlier surface, only the video output is
			// re-attached.
			PlayerMainActivity.mPlayer.setVideoSurface(mSurfaceView
					.getHolder().getSurface());

			// A negative duration with an error or completed status means there is nothing to
			// resume; the empty message suppresses the toast, and isNetError chooses which overlay
			// appears.
			if (PlayerMainActivity.mPlayer.getDuration() < 0
					&& mActivity.playerStatus != null
					&& (mActivity.playerStatus
							.equals(PlayerMainActivity.Status.error) || mActivity.playerStatus
							.equals(PlayerMainActivity.Status.completed))) {
				report_error("", mActivity.isNetError);
			} else {
				PlayerMainActivity.mPlayer.play();
				// Only the perpared and buffering statuses refresh the controls; other statuses
				// keep the state that resetUI left.
				if (mActivity.playerStatus != null && mActivity.playerStatus.equals(PlayerMainActivity.Status.perpared)) {
					prepareUpdateView(false);
					update_progress(PlayerMainActivity.mPlayer.getCurrentPosition());
				} else if (mActivity.playerStatus != null && mActivity.playerStatus.equals(PlayerMainActivity.Status.buffering)) {
					prepareUpdateView(true);
					update_progress(PlayerMainActivity.mPlayer.getCurrentPosition());
				}
			}
		}
		// mPlayer is non-null here on every path, because the first branch creates it.
		PlayerMainActivity.mPlayer
				.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
		return true;
	}

	@Override
	public void prepareUpdateView(boolean isBuffering) {
		update_total_duration(PlayerMainActivity.mPlayer.getDuration());
		updateProgress();

		show_pause_ui(true);
		white_bg.setVisibility(View.GONE);
		show_buffering_ui(isBuffering);
		live_finish.setVisibility(View.GONE);
		net_error.setVisibility(View.GONE);
	}

	private void resetUI() {

		mSeekBar.setProgress(0);
		show_pause_ui(false);
	}

	private void pause() {
		if (PlayerMainActivity.mPlayer != null) {
			PlayerMainActivity.mPlayer.pause();
			isPausePlayer = true;
			// Marking the pause as the user's keeps onResume from restarting playback.
			isPausedByUser = true;
			show_pause_ui(false);
		}
	}

	private void start() {
		// After completion a plain play() is not used; the player is rebuilt from scratch instead.
		if (mActivity.playerStatus != null && mActivity.playerStatus.equals(PlayerMainActivity.Status.completed)) {
			reViewToPlay();
			return;
		}
		if (PlayerMainActivity.mPlayer != null) {
			isPausePlayer = false;
			isPausedByUser = false;
			PlayerMainActivity.mPlayer.play();
			show_pause_ui(true);
		}
	}

	public boolean isPausedByUser = false;

	/**
	 * The handler is tied to the looper of the thread that constructs the fragment, so mRunnable
	 * touches the views on that thread.
	 */
	private Handler mTimerHandler = new Handler() {

	};

	public void updateProgress() {
		mTimerHandler.postDelayed(mRunnable, 1000);
	}

	/**
	 * Reschedules itself every 1000 ms whether or not the player is playing, and updates the
	 * position only while it plays; only onDestroy stops the loop.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (null != PlayerMainActivity.mPlayer
					&& PlayerMainActivity.mPlayer.isPlaying()) {
				update_progress(PlayerMainActivity.mPlayer.getCurrentPosition());
			}
			mTimerHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onDestroy() {
		LOG.d(TAG, "AudioRender: onDestroy.");

		// Removes the pending poll so the loop stops touching views after the fragment is gone.
		mTimerHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		LOG.d(TAG, "onResume");
		super.onResume();
		// Resumes only pauses caused by the lifecycle; a pause the user chose stays in place.
		if (PlayerMainActivity.mPlayer != null && isPausePlayer) {
			if (isPausedByUser) {
			} else {
				isPausePlayer = false;
				PlayerMainActivity.mPlayer.play();
				show_pause_ui(true);
			}
		}
	}

	@Override
	public void onStart() {
		LOG.d(TAG, "onStart.");
		super.onStart();
	}

	@Override
	public void onPause() {
		LOG.d(TAG, "onPause. " + isPausePlayer + " "
				+ (PlayerMainActivity.mPlayer == null));
		super.onPause();
		// Sets isPausePlayer but not isPausedByUser, so the next onResume resumes playback.
		if (!isPausePlayer) {
			if (PlayerMainActivity.mPlayer != null) {
				PlayerMainActivity.mPlayer.pause();
				isPausePlayer = true;
			}
		}
	}

	@Override
	public void onStop() {
		LOG.d(TAG, "onStop.");
		super.onStop();
	}

	private SurfaceHolder.Callback mSurfaceHolderCB = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {
			surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// Keeps the screen awake while the surface exists; playback starts here because the
			// player needs a live surface.
			surfaceholder.setKeepScreenOn(true);
			LOG.d(TAG, "AlivcPlayer onSurfaceCreated.");

			startToPlay();
			LOG.d(TAG, "AlivcPlayeron SurfaceCreated over.");
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int format,
				int w, int h) {
			LOG.d(TAG,
					"onSurfaceChanged is valid ? "
							+ surfaceholder.getSurface().isValid());
			if (PlayerMainActivity.mPlayer != null) {
				// Tells the player the surface geometry changed so it can adapt its output.
				PlayerMainActivity.mPlayer.setSurfaceChanged();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			LOG.d(TAG, "onSurfaceDestroy.");
			if (PlayerMainActivity.mPlayer != null) {

				// Only the video output is released; the player object stays alive so a later
				// surface can re-attach to it.
				PlayerMainActivity.mPlayer.releaseVideoSurface();
			}

			mActivity.startBackPlayer(isNeedStartBackPlayer);
		}
	};

	/**
	 * The host activity implements this to handle the btn_live_shops button.
	 */
	public interface ChangeToSmall {
		void onchangeToSmall();
	}

	public void switchSurface() {
		// Does nothing when the host activity does not implement ChangeToSmall.
		if (getActivity() instanceof ChangeToSmall) {
			((ChangeToSmall) getActivity()).onchangeToSmall();
		}
	}
}
