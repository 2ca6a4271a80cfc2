package cordova.plugins;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenreren.tianyi.R;

import java.util.ArrayList;
import java.util.Collections;

public class Util {

	/** The versionName of this app, or "" when the package can't be read. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The channel that this build is published in. */
	public static String getChannel(Context context) {
		return context.getString(R.string.channelCode);
	}

	/** The class of this app's launcher activity, or null when it has none. */
	public static Class<?> getMainAcitityClass(Context context) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName component = launch == null ? null : launch.getComponent();
		if (component == null) {
			return null;
		}
		try {
			return Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** The numbers 0 to count - 1, each once, in random order. */
	public static ArrayList<Integer> getDiffNO(int count) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			list.add(i);
		}
		Collections.shuffle(list);
		return list;
	}
}
