/*
 * Unlike the Aliyun player, which reads the duration from the media and renders it, this stub
 * renders nothing and estimates a Vod duration from the content length: 80000 bytes at
 * BYTES_PER_MS 8 give 10000 ms, and an unknown length of -1 gives 0.
 */
package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the Aliyun player SDK's AliVcMediaPlayer (a video renderer is not rebuilt). It
 * decodes and draws nothing: prepareAndPlay opens the URL off the main thread and reads its
 * length, then walks prepare, first frame, playing time and, for Vod, completion through the
 * listeners on the main thread. A Vod stream lasts its length at a nominal BYTES_PER_MS; a Live
 * stream has duration 0 and plays until stopped. A URL it can't open reports error 504 (no such
 * resource) or 401 (network unavailable) through getErrorCode and the error listener.
 */
public class AliVcMediaPlayer {
	public static final int BYTES_PER_MS = 8;
	static final int ERROR_NETWORK = 401;
	static final int ERROR_RESOURCE = 504;

	private final Handler main = new Handler(Looper.getMainLooper());
	private MediaPlayer.MediaPlayerPreparedListener preparedListener;
	private MediaPlayer.MediaPlayerErrorListener errorListener;
	private MediaPlayer.MediaPlayerInfoListener infoListener;
	private MediaPlayer.MediaPlayerSeekCompleteListener seekCompleteListener;
	private MediaPlayer.MediaPlayerCompletedListener completedListener;
	private MediaPlayer.MediaPlayerStopedListener stoppedListener;
	private MediaPlayer.MediaPlayerFrameInfoListener frameInfoListener;
	private MediaPlayer.MediaType mediaType = MediaPlayer.MediaType.Vod;
	private Surface surface;
	private int duration = -1;
	private int errorCode;
	private boolean prepared;
	private boolean playing;
	private long position;
	private long since;
	/** Bumped by every prepare, stop, reset and destroy, so answers of an older open are dropped. */
	private int generation;

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			position = duration;
			playing = false;
			if (completedListener != null) {
				completedListener.onCompleted();
			}
		}
	};

	public AliVcMediaPlayer(Context context, SurfaceView view) {
		surface = view.getHolder().getSurface();
	}

	public void prepareAndPlay(final String url) {
		final int open = ++generation;
		errorCode = 0;
		duration = -1;
		prepared = false;
		position = 0;
		playing = true;
		new Thread("AliVcMediaPlayer open") {
			@Override
			public void run() {
				long length = -1;
				int error = 0;
				try {
					length = length(url);
				} catch (FileNotFoundException | MalformedURLException e) {
					error = ERROR_RESOURCE;
				} catch (IOException e) {
					error = ERROR_NETWORK;
				}
				final long bytes = length;
				final int code = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (open != generation) {
							return;
						}
						if (code != 0) {
							fail(code);
						} else {
							prepared(bytes);
						}
					}
				});
			}
		}.start();
	}

	private static long length(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
			throw new FileNotFoundException(url);
		}
		long length = connection.getContentLengthLong();
		connection.getInputStream().close();
		return length;
	}

	private void prepared(long bytes) {
		prepared = true;
		duration = mediaType == MediaPlayer.MediaType.Live ? 0 : (int) Math.max(0, bytes / BYTES_PER_MS);
		since = SystemClock.uptimeMillis();
		if (preparedListener != null) {
			preparedListener.onPrepared();
		}
		if (infoListener != null) {
			infoListener.onInfo(3, 0);
		}
		if (frameInfoListener != null) {
			frameInfoListener.onFrameInfoListener();
		}
		scheduleCompletion();
	}

	private void fail(int code) {
		errorCode = code;
		prepared = false;
		playing = false;
		duration = -1;
		if (errorListener != null) {
			errorListener.onError(code, 0);
		}
	}

	private long position() {
		long now = position + (prepared && playing ? SystemClock.uptimeMillis() - since : 0);
		return mediaType == MediaPlayer.MediaType.Vod && duration >= 0 ? Math.min(now, duration) : now;
	}

	private void scheduleCompletion() {
		main.removeCallbacks(complete);
		if (prepared && playing && mediaType == MediaPlayer.MediaType.Vod) {
			main.postDelayed(complete, duration - position());
		}
	}

	public void play() {
		if (!playing) {
			position = position();
			since = SystemClock.uptimeMillis();
			playing = true;
			scheduleCompletion();
		}
	}

	public void pause() {
		position = position();
		playing = false;
		main.removeCallbacks(complete);
	}

	public void seekTo(int ms) {
		position = Math.max(0, mediaType == MediaPlayer.MediaType.Vod ? Math.min(ms, duration) : ms);
		since = SystemClock.uptimeMillis();
		scheduleCompletion();
		main.post(new Runnable() {
			@Override
			public void run() {
				if (seekCompleteListener != null) {
					seekCompleteListener.onSeekCompleted();
				}
			}
		});
	}

	public void stop() {
		generation++;
		pause();
		prepared = false;
		if (stoppedListener != null) {
			stoppedListener.onStopped();
		}
	}

	public void reset() {
		generation++;
		pause();
		prepared = false;
		duration = -1;
		position = 0;
	}

	public void destroy() {
		reset();
		surface = null;
		preparedListener = null;
		errorListener = null;
		infoListener = null;
		seekCompleteListener = null;
		completedListener = null;
		stoppedListener = null;
		frameInfoListener = null;
	}

	public boolean isPlaying() {
		return prepared && playing && (mediaType != MediaPlayer.MediaType.Vod || position() < duration);
	}

	public int getDuration() {
		return duration;
	}

	public int getCurrentPosition() {
		return (int) position();
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns defaultValue whatever the key, where the SDK's player reports the property's current
	 * value.
	 */
	public double getPropertyDouble(int key, double defaultValue) {
		return defaultValue;
	}

	public void setVideoSurface(Surface surface) {
		this.surface = surface;
	}

	public void releaseVideoSurface() {
		surface = null;
	}

	public void setSurfaceChanged() {
	}

	public void disableNativeLog() {
	}

	public void setDefaultDecoder(int decoder) {
	}

	public void setMediaType(MediaPlayer.MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * The mode is ignored here, whereas the SDK's player applies it when drawing the video.
	 */
	public void setVideoScalingMode(MediaPlayer.VideoScalingMode mode) {
	}

	public void setPreparedListener(MediaPlayer.MediaPlayerPreparedListener listener) {
		preparedListener = listener;
	}

	public void setErrorListener(MediaPlayer.MediaPlayerErrorListener listener) {
		errorListener = listener;
	}

	public void setInfoListener(MediaPlayer.MediaPlayerInfoListener listener) {
		infoListener = listener;
	}

	public void setSeekCompleteListener(MediaPlayer.MediaPlayerSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	public void setCompletedListener(MediaPlayer.MediaPlayerCompletedListener listener) {
		completedListener = listener;
	}

	public void setStopedListener(MediaPlayer.MediaPlayerStopedListener listener) {
		stoppedListener = listener;
	}

	public void setFrameInfoListener(MediaPlayer.MediaPlayerFrameInfoListener listener) {
		frameInfoListener = listener;
	}

	public void setVideoSizeChangeListener(MediaPlayer.MediaPlayerVideoSizeChangeListener listener) {
	}

	public void setBufferingUpdateListener(MediaPlayer.MediaPlayerBufferingUpdateListener listener) {
	}
}
