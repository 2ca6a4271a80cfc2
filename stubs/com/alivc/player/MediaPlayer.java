package com.alivc.player;

/**
 * Stand-in for the Aliyun player SDK's MediaPlayer (com.alivc.player): the listener interfaces and
 * enums that AliVcMediaPlayer reports through.
 */
public interface MediaPlayer {

	interface MediaPlayerPreparedListener {
		void onPrepared();
	}

	interface MediaPlayerErrorListener {
		void onError(int what, int extra);
	}

	/** what: 101 buffering start, 102 buffering end, 104 network error, 3 first frame shown. */
	interface MediaPlayerInfoListener {
		void onInfo(int what, int extra);
	}

	interface MediaPlayerSeekCompleteListener {
		void onSeekCompleted();
	}

	interface MediaPlayerCompletedListener {
		void onCompleted();
	}

	interface MediaPlayerVideoSizeChangeListener {
		void onVideoSizeChange(int width, int height);
	}

	interface MediaPlayerBufferingUpdateListener {
		void onBufferingUpdateListener(int percent);
	}

	interface MediaPlayerStopedListener {
		void onStopped();
	}

	interface MediaPlayerFrameInfoListener {
		void onFrameInfoListener();
	}

	enum MediaType {
		Live, Vod
	}

	enum VideoScalingMode {
		VIDEO_SCALING_MODE_SCALE_TO_FIT, VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
	}
}
