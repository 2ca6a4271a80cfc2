/*
 * Animates a rising, fading circle for each addFavor call. addFavor only records the call's start
 * time in hearts and asks for a redraw. onDraw derives each circle's place and alpha from the time
 * elapsed since that start, removes the circles that have finished, and asks for another frame
 * only while some remain, so the animation stops by itself.
 */
package cordova.plugins.live.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The likes of the live screen: each addFavor sends a heart up from the bottom of the view,
 * swaying and fading out as it rises.
 */
public class HeartLayout extends View {
	/**
	 * The life of each heart; t = elapsed / RISE_MS runs from 0 to 1.
	 */
	private static final long RISE_MS = 2000;

	private final List<Long> hearts = new ArrayList<Long>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(255, 64, 129));
	}

	public void addFavor() {
		hearts.add(SystemClock.uptimeMillis());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		float radius = getWidth() / 6f;
		for (Iterator<Long> it = hearts.iterator(); it.hasNext();) {
			long start = it.next();
			float t = (now - start) / (float) RISE_MS;
			if (t >= 1) {
				it.remove();
				continue;
			}
			// Adding start to the phase gives each heart its own sway, up to one radius either
			// side of the centre.
			float x = getWidth() / 2f + (float) Math.sin(t * 2 * Math.PI + start) * radius;
			// y runs from height − radius at t = 0 up to radius at t = 1; for a view 120 wide and
			// 600 high, radius is 20 and t = 0.5 gives 600 − 20 − 0.5 × 560 = 300.
			float y = getHeight() - radius - t * (getHeight() - 2 * radius);
			paint.setAlpha((int) (255 * (1 - t)));
			canvas.drawCircle(x, y, radius, paint);
		}
		if (!hearts.isEmpty()) {
			postInvalidateOnAnimation();
		}
	}
}
