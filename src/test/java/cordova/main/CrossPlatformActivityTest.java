/*
 * Checks CrossPlatformActivity under Robolectric: the permission request and start page on launch,
 * the refusal of a second instance, the page event built from a deep link or an opened
 * notification, the back key, and plugin calls that AppHost reads as lines of text. Activities are
 * either built fresh through start() or, in scriptsAfterNewIntent, set up first and then handed a
 * new intent.
 */
package cordova.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import cordova.plugins.jpush.JPushReceiver;

import host.AppHost;
import host.Page;
import host.Phone;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrossPlatformActivityTest {

	@Before
	public void firstInstance() {
		// Reset before each test so that the test's first activity counts as the first instance.
		// The first test shows a second activity, built after it, finishing.
		BaiduApplication.isFirstCreate = true;
	}

	private static CrossPlatformActivity start(Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(CrossPlatformActivity.class, intent).setup().get();
	}

	@Test
	public void launchAsksPermissionsAndLoadsStartPageAndASecondInstanceFinishes() throws Exception {
		CrossPlatformActivity activity = start(new Intent(Intent.ACTION_MAIN));

		// One dialog asks for all five (Android cancels a request made while another is open).
		assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
				Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
				Arrays.asList(Phone.answerPermissions(activity, PackageManager.PERMISSION_GRANTED)));
		// The start page is checked only after the permissions have been answered.
		WebView webView = (WebView) Page.webView(activity).getView();
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		assertTrue(activity.getKeyBoardHandler() != null);

		// A second launch, made while the first activity is alive, finishes at once.
		assertTrue(start(new Intent(Intent.ACTION_MAIN)).isFinishing());
	}

	/** The running app with its page loaded gets the intent, as a singleTop activity does. */
	private static String scriptsAfterNewIntent(Intent intent) throws Exception {
		ActivityController<CrossPlatformActivity> controller =
				Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// The page is attached before newIntent, so any scripts sent in answer to the intent are
		// seen.
		Page page = Page.attach(controller.get(), null);
		controller.newIntent(intent);
		return page.scripts();
	}

	@Test
	public void deepLinkColdStartHandsItsUrlToThePageOnceLoaded() throws Exception {
		CrossPlatformActivity activity = start(
				new Intent(Intent.ACTION_VIEW, Uri.parse("ataawtianyi://open?url=http%3A%2F%2Fa.example%2Fp")));
		String scripts = Page.attach(activity, null).scripts();

		assertTrue(scripts, scripts.contains(
				"navigator.jpush.eventCallback('openNotification',{\"extras\":{\"url\":\"http:\\/\\/a.example\\/p\"}})"));
	}

	@Test
	public void openedNotificationStartsTheMainActivityAndReachesThePage() throws Exception {
		Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
		opened.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "Title");
		opened.putExtra("cn.jpush.android.ALERT", "Alert");
		opened.putExtra("cn.jpush.android.EXTRA", "{\"id\":\"7\"}");
		// The receiver is called directly with the opened-notification action and its title, alert
		// and extra extras.
		new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);

		// The receiver starts CrossPlatformActivity, and that intent is then delivered to a
		// running instance. The resulting event carries the title, the alert, and the extra JSON
		// parsed into extras.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrossPlatformActivity.class.getName(), started.getComponent().getClassName());
		String scripts = scriptsAfterNewIntent(started);
		assertTrue(scripts, scripts.contains(
				"navigator.jpush.eventCallback('openNotification',{\"title\":\"Title\",\"alert\":\"Alert\",\"extras\":{\"id\":\"7\"}})"));
	}

	@Test
	public void otherIntentSendsNothingToThePage() throws Exception {
		assertFalse(scriptsAfterNewIntent(new Intent(Intent.ACTION_MAIN)).contains("jpush"));
	}

	@Test
	public void backKeyUpWithoutKeyDownIsSwallowed() {
		CrossPlatformActivity activity = start(new Intent(Intent.ACTION_MAIN));

		// An up event with no down event before it is reported as handled and does not close the
		// activity.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void startCommandPassesTypedCallsToTheBridgeOnAPhoneThatHasWhatTheyAsk() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// AppHost.run reads one call per line as plugin, action and JSON arguments. Each callback
		// id is the plugin name plus the line's number, so NoSuchPlugin on the second line answers
		// as NoSuchPlugin2.
		AppHost.run(new BufferedReader(new StringReader("InsertCodePlugin getIdentify []\nNoSuchPlugin run []\n"
				+ "QRCodePlugin scan []\nNetworkTypeManager getPreferAPN []\nBestpayPlugin gotoBestPaySDK [{}]\n")),
				new PrintStream(out, true, "UTF-8"));

		String printed = out.toString("UTF-8");
		// The expected identifier is computed from another activity that is built but never
		// started.
		String identifier = TrackingHelper.trkIdentifier(Robolectric.buildActivity(CrossPlatformActivity.class).get());
		assertTrue(printed, printed.contains("'InsertCodePlugin1',true,1,[\"" + identifier + "\"]"));
		// Cordova's CLASS_NOT_FOUND_EXCEPTION is status 2.
		assertTrue(printed, printed.contains("'NoSuchPlugin2',false,2"));
		// The user allows the camera, and the scan screen opens.
		assertTrue(printed, printed.contains("started cordova.plugins.qrcode.android.CaptureActivity"));
		// Status 1 is Cordova's OK, and status 9, in the last check, is its ERROR.
		assertTrue(printed, printed.contains("'NetworkTypeManager4',true,1,[\"ctnet\"]"));
		// The payment screen runs and hands its result back to the plugin that asked for it.
		assertTrue(printed, printed.contains("'BestpayPlugin5',false,9,[{\"resultCode\":0,\"result\":\"未支付\"}]"));
	}
}
