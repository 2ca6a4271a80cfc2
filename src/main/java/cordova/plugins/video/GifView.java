/*
 * Plays a GIF resource in a loop. setMovieResource reads the resource into a Movie and resets
 * movieStart. onMeasure sizes the view to the GIF unless the parent's constraints say otherwise.
 * onDraw takes the first draw's time as movieStart and picks each frame from the time since then,
 * scaled to fit and centred. Each draw schedules the next one while the view is visible.
 */
package cordova.plugins.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop, scaled to fit the view: the buffering tip of the
 * video screen.
 */
public class GifView extends View {
	private Movie movie;
	/**
	 * Zero means the playback hasn't started yet; the next onDraw sets it.
	 */
	private long movieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws in software only.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** Reads the GIF's raw bytes from the resource, as Movie decodes a whole file. */
	public void setMovieResource(int resId) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = getResources().openRawResource(resId)) {
			byte[] buffer = new byte[4096];
			// Copies chunks until read reports no more bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// On a read failure the movie already shown stays as it is.
			return;
		}
		byte[] gif = bytes.toByteArray();
		movie = Movie.decodeByteArray(gif, 0, gif.length);
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// resolveSize takes the GIF's pixel size unless the parent's spec fixes or caps the size.
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// A reported duration of zero falls back to 1000 ms, so the modulo below never divides by
		// zero.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		// The time wraps to loop; with an 800 ms GIF, 2500 ms after the start it shows time 100.
		movie.setTime((int) ((now - movieStart) % duration));
		// min keeps the whole GIF inside the view. A 300×200 view and a 100×100 GIF give scale 2,
		// shifted (300 − 200) / 2 = 50 on x and 0 on y.
		float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Once the view is hidden, the loop stops after this frame.
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
