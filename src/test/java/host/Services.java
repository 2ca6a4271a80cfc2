package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Android's part for services, which Robolectric only records: each start request the app makes
 * goes to its service (created at its first request, one instance per class), and a service is
 * destroyed when stopped, or when it stops itself after its last request.
 */
public final class Services {
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
	private final Map<String, Integer> lastStart = new HashMap<String, Integer>();
	private int startId;

	/** Runs the main looper's due work and every start and stop request made so far. */
	public void deliver() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ShadowLooper.idleMainLooper();
		stopRequested(app);
		for (Intent intent; (intent = app.getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = running.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				running.put(name, controller);
			}
			lastStart.put(name, ++startId);
			controller.withIntent(intent).startCommand(0, startId);
			ShadowLooper.idleMainLooper();
			stopRequested(app);
		}
		for (Iterator<Map.Entry<String, ServiceController<? extends Service>>> i = running.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, ServiceController<? extends Service>> entry = i.next();
			ShadowService service = shadowOf(entry.getValue().get());
			if (service.isStoppedBySelf() && (service.getStopSelfId() == 0 || service.getStopSelfId() == lastStart.get(entry.getKey()))) {
				i.remove();
				entry.getValue().destroy();
			}
		}
	}

	private void stopRequested(ShadowApplication app) {
		for (Intent intent; (intent = app.getNextStoppedService()) != null;) {
			ServiceController<? extends Service> controller = running.remove(intent.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
			}
		}
	}

	/** Delivers, letting advanceMs of the phone's clock pass each round, until done holds (at most 30 s). */
	public void until(Callable<Boolean> done, long advanceMs) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		deliver();
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached in 30 s");
			}
			Thread.sleep(10);
			if (advanceMs > 0) {
				ShadowLooper.idleMainLooper(advanceMs, TimeUnit.MILLISECONDS);
			}
			deliver();
		}
	}

	/** The phone shows its launcher: the home screen that the floating balls show on. */
	public static void onHomeScreen(Context context) {
		ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, home);
		inFront(context, launcher);
	}

	/** The phone lists the task of activity in front, as getRunningTasks gives it. */
	public static void inFront(Context context, ComponentName activity) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = activity;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	/** The windows of a view class that the app has added on the screen, as a floating ball. */
	public static <T extends View> List<T> overlays(Context context, Class<T> type) {
		WindowManager windows = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		List<T> found = new ArrayList<T>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (type.isInstance(view)) {
				found.add(type.cast(view));
			}
		}
		return found;
	}

	/** The running instance of a service class, or null. */
	public <T extends Service> T get(Class<T> type) {
		ServiceController<? extends Service> controller = running.get(type.getName());
		return controller == null ? null : type.cast(controller.get());
	}
}
