package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

/**
 * The start command: starts the server replacement and the app under Robolectric as Android's
 * launcher would, on a phone (Phone) whose services run and whose user allows what the app asks,
 * then passes each line read from standard input, "<feature> <action> <JSON array of args>", to
 * the Cordova bridge as the page's JavaScript would, and prints what the app sends to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	static final long ANSWER_WAIT_MS = 5000;

	public static void main(String[] args) throws Exception {
		Result result = JUnitCore.runClasses(AppHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		run(new BufferedReader(new InputStreamReader(System.in, "UTF-8")), System.out);
	}

	/**
	 * Starts the launcher activity, or the one that -Dactivity, -Daction and -Ddata name as adb shell
	 * am start -n -a -d does, and serves the lines of in; returns the activity.
	 */
	public static Activity run(BufferedReader in, PrintStream out) throws Exception {
		AppServer.start(Integer.getInteger("server.port", 0));
		Phone.setUp();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String data = System.getProperty("data");
		if (System.getProperty("activity") != null || System.getProperty("action") != null || data != null) {
			launch = new Intent(System.getProperty("action"), data == null ? null : Uri.parse(data)).setClassName(context,
					System.getProperty("activity", launch.getComponent().getClassName()));
		}
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		Services.inFront(context, activity.getComponentName());
		out.println("started " + main.getName() + "; type <feature> <action> <JSON array of args>");
		Page page = Page.attach(activity, out);
		Round phone = new Round(activity, out);
		// Lines are read aside, so that the phone runs on while the user types.
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		String end = new String();
		Thread reader = new Thread(() -> {
			try {
				for (String read; (read = in.readLine()) != null;) {
					lines.add(read);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add(end);
		});
		reader.setDaemon(true);
		reader.start();
		int calls = 0;
		for (String line; (line = lines.poll(20, TimeUnit.MILLISECONDS)) != end;) {
			String[] parts = line == null ? new String[0] : line.trim().split("\\s+", 3);
			if (parts.length < 2) {
				phone.serve();
				continue;
			}
			phone.toPage();
			String callbackId = parts[0] + (++calls);
			int before = page.scripts().length();
			try {
				Page.webView(activity).getPluginManager().exec(parts[0], parts[1], callbackId,
						parts.length > 2 ? parts[2] : "[]");
			} catch (Throwable e) {
				// What Cordova's bridge does with a plugin that throws: the page hears nothing.
				e.printStackTrace();
			}
			long wait = System.currentTimeMillis() + ANSWER_WAIT_MS;
			while (System.currentTimeMillis() < wait
					&& !page.scripts().substring(before).contains("'" + callbackId + "'")) {
				phone.serve();
				Thread.sleep(20);
			}
			phone.serve();
		}
		// At the end of the input the phone runs on as long as an answer is waited for, so what the
		// app sends late (a download's end, a push message) shows too.
		for (long wait = System.currentTimeMillis() + ANSWER_WAIT_MS; System.currentTimeMillis() < wait; Thread.sleep(20)) {
			phone.serve();
		}
		return activity;
	}

	/**
	 * The phone's round: its clock follows the real one, the services run what they were asked,
	 * the user allows what the app asks, the radio sends the texts, and each screen that the app
	 * starts is printed; the app's own screens run, and one that finishes hands its result back to
	 * the screen that asked for it. A typed line is the user acting in the page, which is in front
	 * again for it.
	 */
	static final class Round {
		private final Activity main;
		private final PrintStream out;
		private final Services services = new Services();
		/** The app's screens that run over main, the newest first; callers holds the one that started each. */
		private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
		private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
		private final Set<Intent.FilterComparison> forResult = new HashSet<Intent.FilterComparison>();
		private long clock = System.currentTimeMillis();

		Round(Activity main, PrintStream out) {
			this.main = main;
			this.out = out;
		}

		private Activity front() {
			return screens.isEmpty() ? main : screens.peek().get();
		}

		/** The user goes back to the page to act there, leaving each screen over it with the back key. */
		void toPage() throws Exception {
			for (ActivityController<? extends Activity> screen : screens) {
				screen.get().onBackPressed();
				if (!screen.get().isFinishing()) {
					screen.get().finish();
				}
			}
			serve();
		}

		void serve() throws Exception {
			long now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(now - clock, TimeUnit.MILLISECONDS);
			clock = now;
			services.deliver();
			while (shadowOf(main).peekNextStartedActivityForResult() != null) {
				if (Phone.answerPermissions(front(), PackageManager.PERMISSION_GRANTED) == null) {
					forResult.add(new Intent.FilterComparison(shadowOf(main).getNextStartedActivityForResult().intent));
				}
			}
			while (Sms.report(Activity.RESULT_OK)) {
			}
			for (Intent started; (started = shadowOf(main.getApplication()).getNextStartedActivity()) != null;) {
				ComponentName screen = started.getComponent();
				out.println("started " + (screen != null ? screen.getClassName() : started));
				if (screen != null && screen.getPackageName().equals(main.getPackageName())) {
					Activity caller = front();
					screens.push(Robolectric.buildActivity(Class.forName(screen.getClassName()).asSubclass(Activity.class), started).setup());
					callers.put(front(), caller);
				}
			}
			for (Iterator<ActivityController<? extends Activity>> i = screens.iterator(); i.hasNext();) {
				ActivityController<? extends Activity> screen = i.next();
				if (screen.get().isFinishing()) {
					i.remove();
					Activity caller = callers.remove(screen.get());
					if (forResult.remove(new Intent.FilterComparison(screen.getIntent()))) {
						shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen.get()).getResultCode(),
								shadowOf(screen.get()).getResultIntent());
					}
					screen.pause().stop().destroy();
				}
			}
		}
	}
}
