package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		Services services = new Services();
		serve(activity, services, out);
		int calls = 0;
		String line;
		while ((line = in.readLine()) != null) {
			String[] parts = line.trim().split("\\s+", 3);
			if (parts.length < 2) {
				continue;
			}
			String callbackId = parts[0] + (++calls);
			int before = page.scripts().length();
			try {
				Page.webView(activity).getPluginManager().exec(parts[0], parts[1], callbackId,
						parts.length > 2 ? parts[2] : "[]");
			} catch (Throwable e) {
				// What Cordova's bridge does with a plugin that throws: the page hears nothing.
				e.printStackTrace();
			}
			long end = System.currentTimeMillis() + ANSWER_WAIT_MS;
			while (System.currentTimeMillis() < end
					&& !page.scripts().substring(before).contains("'" + callbackId + "'")) {
				serve(activity, services, out);
				Thread.sleep(20);
			}
			serve(activity, services, out);
		}
		// At the end of the input the phone runs on as long as an answer is waited for, so what the
		// app sends late (a download's end, a push message) shows too.
		for (long end = System.currentTimeMillis() + ANSWER_WAIT_MS; System.currentTimeMillis() < end; Thread.sleep(20)) {
			serve(activity, services, out);
		}
		return activity;
	}

	/**
	 * The phone's round: the services run what they were asked, the user allows what the app asks,
	 * the radio sends the texts, and each screen that the app starts is printed.
	 */
	static void serve(Activity activity, Services services, PrintStream out) throws Exception {
		services.deliver();
		Phone.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
		while (Sms.report(Activity.RESULT_OK)) {
		}
		for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null;) {
			out.println("started " + (started.getComponent() != null ? started.getComponent().getClassName() : started));
		}
	}
}
