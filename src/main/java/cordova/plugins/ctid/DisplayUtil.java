package cordova.plugins.ctid;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/** The screen's size in pixels and its height to width ratio. */
public class DisplayUtil {

	public static Point getScreenMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static float getScreenRate(Context context) {
		Point p = getScreenMetrics(context);
		return (float) p.y / p.x;
	}
}
