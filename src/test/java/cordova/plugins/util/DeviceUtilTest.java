/*
 * Exercises the DeviceUtil plugin through Calls and Page on a Robolectric activity, checking each
 * action's answer and the intents or broadcasts it produces. start installs a package with a
 * launcher activity so the package lookups have something to find. A counter numbers every
 * callback id, and callForResult and sendSms rely on it to fetch answers that arrive only after an
 * activity result or SMS reports. The Launcher provider serves the favourites query for the
 * shortcut test. The host Sms helper feeds per-part send results.
 */
package cordova.plugins.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Calls;
import host.Page;
import host.Sms;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
	private CrossPlatformActivity activity;
	private Page page;
	/**
	 * Counter behind callback ids; each call bumps it, so the latest id is DeviceUtil followed by
	 * this count.
	 */
	private int calls;

	/** The phone's launcher, whose favourites hold one shortcut: the app's. */
	public static class Launcher extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "title" });
			// Only a title query for this exact name yields a row; every other query gets an empty
			// cursor, never null.
			if ("title=?".equals(selection) && "天翼".equals(args[0])) {
				cursor.addRow(new Object[] { "天翼" });
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		activity = Robolectric.buildActivity(CrossPlatformActivity.class).setup().get();
		page = Page.attach(activity, null);
		// A package the shadow package manager reports as installed, with the version and label
		// getApplicationInfo should echo.
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.shop";
		app.versionName = "2.1";
		app.versionCode = 21;
		app.applicationInfo = new android.content.pm.ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.nonLocalizedLabel = "商城";
		shadowOf(activity.getPackageManager()).installPackage(app);
		// A main activity with a MAIN and LAUNCHER filter gives openApp a launch component to
		// resolve for the package.
		ComponentName main = new ComponentName(app.packageName, "com.example.shop.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	private static void expect(String answer, String part) {
		// A null answer fails with the message null instead of a NullPointerException.
		assertTrue(answer, answer != null && answer.contains(part));
	}

	private String call(String action, String args) throws Exception {
		// Pre-increment makes ids start at DeviceUtil1; the exit call below uses DeviceUtil0,
		// outside this sequence.
		return Calls.call(activity, page, "DeviceUtil", action, "DeviceUtil" + (++calls), args);
	}

	/** Calls an action that starts an activity for result; that activity answers resultCode. */
	private String callForResult(String action, String args, int resultCode, Intent[] started) throws Exception {
		// An action that waits for an activity result gives no immediate answer, so null is
		// required here.
		assertNull(call(action, args));
		// Takes the pending request, hands its intent out through started, then delivers the given
		// result code as the started activity would.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		started[0] = request.intent;
		shadowOf(activity).receiveResult(request.intent, resultCode, null);
		// Reads the delayed answer under the id just assigned, since calls has not changed since.
		return Calls.answer(page, "DeviceUtil" + calls, 5000);
	}

	@Test
	public void actionsAnswerAsTheirCodeSays() throws Exception {
		// call places the call directly with ACTION_CALL and a tel: URI, while dial below uses
		// ACTION_DIAL.
		expect(call("call", "[\"10000\"]"), "true,1,[\"打开成功\"]");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:10000", started.getDataString());
		expect(call("dial", "[\"10001\"]"), "[\"打开成功\"]");
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

		// Installed and missing packages give the two answer forms: true with code 1, or false
		// with code 9.
		expect(call("isInstalled", "[\"com.example.shop\"]"), "true,1,[\"应用已安装\"]");
		expect(call("isInstalled", "[\"com.example.none\"]"), "false,9,[\"应用未安装\"]");

		Intent[] request = new Intent[1];
		// The second argument is a JSON object whose entries become string extras; the number 1 is
		// read back as the string 1.
		expect(callForResult("openApp", "[\"com.example.shop\",{\"from\":\"tianyi\",\"n\":1}]", Activity.RESULT_OK,
				request), "true,1,[\"打开成功\"]");
		assertEquals("com.example.shop.Main", request[0].getComponent().getClassName());
		assertEquals("1", request[0].getStringExtra("n"));
		// With no such package the failure comes back at once instead of waiting for a result.
		expect(call("openApp", "[\"com.example.none\"]"), "false,9,[\"打开失败\"]");

		// A missing file fails at once; the empty file created below gets as far as the installer
		// intent.
		expect(call("install", "[\"/no/such.apk\"]"), "false,9,[\"安装失败\"]");
		File apk = new File(activity.getFilesDir(), "shop.apk");
		assertTrue(apk.createNewFile());
		assertTrue(callForResult("install", "[\"" + apk + "\"]", Activity.RESULT_OK, request)
				.contains("true,1,[\"安装成功\"]"));
		// The installer intent carries the package-archive MIME type and a file URI for the given
		// path.
		assertEquals("application/vnd.android.package-archive", request[0].getType());
		assertEquals(Uri.fromFile(apk), request[0].getData());

		// A canceled SMS screen becomes a send failure; the intent holds the number as smsto: data
		// and the text as sms_body.
		assertTrue(callForResult("smsView", "[\"10086\",\"查话费\"]", Activity.RESULT_CANCELED, request)
				.contains("false,9,[\"发送失败\"]"));
		assertEquals("smsto:10086", request[0].getDataString());
		assertEquals("查话费", request[0].getStringExtra("sms_body"));

		// getPath picks by index: 0 is the files directory, 1 the package resource path, 2 a named
		// database path. Slashes are escaped because they appear so in the JSON answer.
		expect(call("getPath", "[0]"), activity.getFilesDir().getAbsolutePath().replace("/", "\\/"));
		expect(call("getPath", "[1]"), activity.getPackageResourcePath().replace("/", "\\/"));
		expect(call("getPath", "[2,\"ataawapp.db\"]"), activity.getDatabasePath("ataawapp.db").getPath().replace("/", "\\/"));

		// A comma list with an unknown package and a trailing empty entry still yields the
		// installed package's info; the extra backslashes match JSON nested inside a JSON string.
		String info = call("getApplicationInfo", "[\"com.example.shop,com.example.none,\"]");
		assertTrue(info, info.contains("{\\\"packageName\\\":\\\"com.example.shop\\\",\\\"versionName\\\":\\\"2.1\\\","
				+ "\\\"versionCode\\\":21,\\\"appName\\\":\\\"商城\\\"}"));

		// exit goes straight to the plugin manager rather than through Calls, and only its effect
		// on the activity is checked.
		Page.webView(activity).getPluginManager().exec("DeviceUtil", "exit", "DeviceUtil0", "[]");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shortcutsGoToTheLauncher() throws Exception {
		// Before the launcher provider exists, hasShortcut answers false with an empty message.
		expect(call("hasShortcut", "[]"), "false,9,[\"\"]");
		// Registering the provider under this authority is what turns the next hasShortcut answer
		// into success.
		Robolectric.buildContentProvider(Launcher.class).create("com.android.launcher2.settings");
		expect(call("hasShortcut", "[]"), "true,1,[\"OK\"]");

		expect(call("addShortcut", "[]"), "true,1,[\"OK\"]");
		expect(call("deleteShortcut", "[]"), "true,1,[\"OK\"]");
		// The two latest broadcasts are taken as add then delete, the order in which the calls
		// were made.
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		Intent add = sent.get(sent.size() - 2), delete = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
		assertEquals("天翼", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The icon is given by resource name rather than as a bitmap.
		assertEquals("com.fenreren.tianyi:drawable/logo", ((Intent.ShortcutIconResource) add
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
		// The shortcut opens the app's CrossPlatformActivity.
		assertEquals(CrossPlatformActivity.class.getName(),
				((Intent) add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", delete.getAction());
		assertEquals("天翼", delete.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	/** Sends the text as the page does, then reports each part as the radio does; answers the page's result. */
	private String sendSms(String numbers, String text, int... partResults) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Clearing old params stops an earlier send from ending the wait loop below.
		sms.clearLastSentTextMessageParams();
		// The same divider the platform uses gives the expected final part, so the loop can tell
		// when the last part went out.
		List<String> parts = SmsManager.getDefault().divideMessage(text);
		// Takes the number after the last comma: "10086,10010" gives 10010, and with no comma
		// lastIndexOf is -1 so the whole string is kept.
		String last = numbers.substring(numbers.lastIndexOf(',') + 1);
		Page.webView(activity).getPluginManager().exec("DeviceUtil", "sendSMS", "DeviceUtil" + (++calls),
				"[\"" + numbers + "\",\"" + text + "\"]");
		// Polls for up to 5 s until the last number has been sent the final part.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end && (sms.getLastSentTextMessageParams() == null
				|| !sms.getLastSentTextMessageParams().getDestinationAddress().equals(last)
				|| !sms.getLastSentTextMessageParams().getText().equals(parts.get(parts.size() - 1)))) {
			Thread.sleep(10);
		}
		// Before each part report the answer must still be missing; it may appear only after every
		// report has been given and the main looper run.
		for (int i = 0; i < partResults.length; i++) {
			assertNull("answered after " + i + " parts", Calls.answer(page, "DeviceUtil" + calls, 0));
			Sms.report(partResults[i]);
			ShadowLooper.idleMainLooper();
		}
		return Calls.answer(page, "DeviceUtil" + calls, 5000);
	}

	@Test
	public void sendSmsAnswersOnceEveryPartIsSent() throws Exception {
		// The SMS reporting hook is installed before any send.
		Sms.install();
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			longText.append("balance ").append(i).append(", ");
		}
		// Twenty entries make 230 characters, more than one SMS holds, so the divider returns two
		// parts.
		assertEquals(2, SmsManager.getDefault().divideMessage(longText.toString()).size());
		int ok = Activity.RESULT_OK;
		// Two numbers times two parts make four reports, all required before success.
		expect(sendSms("10086,10010", longText.toString(), ok, ok, ok, ok), "true,1,[\"发送成功\"]");
		expect(sendSms("10086", "YE", ok), "true,1,[\"发送成功\"]");
		// A single failed part report turns the whole send into a failure.
		expect(sendSms("10086", "YE", SmsManager.RESULT_ERROR_GENERIC_FAILURE), "false,9,[\"发送失败\"]");
	}
}
