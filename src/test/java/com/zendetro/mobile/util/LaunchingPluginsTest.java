/*
 * Opens the cross-platform activity and calls three plugins as the page would. checkActivities is
 * on, so a start whose intent resolves to no activity throws, as on a device. Each test first
 * registers what should resolve (an action, the chooser or a component) and then reads the started
 * intent. started() reads the activity's own queue first and the application's second. The tests
 * cover newtask by action and by class name, a self relaunch that answers nothing, chooser
 * sharing, and openCTClient answering true or false.
 */
package com.zendetro.mobile.util;

import static host.Calls.answer;
import static host.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** StartActivityPlugin, SharingPlugin and JTPlugin, on a device that refuses what it can't resolve. */
@RunWith(RobolectricTestRunner.class)
public class LaunchingPluginsTest {
	private CrossPlatformActivity activity;
	private Page page;
	private ShadowApplication application;

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		activity = Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		page = Page.attach(activity, null);
		application = shadowOf(RuntimeEnvironment.getApplication());
		application.checkActivities(true);
		// Both queues are emptied so that starts made during setup never reach started().
		application.clearNextStartedActivities();
		shadowOf(activity).clearNextStartedActivities();
	}

	/**
	 * A start may be recorded on the activity or on the application, so both queues are read;
	 * returns null when both are empty.
	 */
	private Intent started() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent != null ? intent : application.getNextStartedActivity();
	}

	@Test
	public void newtaskStartsByActionElseByClassNameWithExtrasAsStrings() throws Exception {
		// Resolves the action to a made-up activity, so the start by action passes
		// checkActivities.
		ResolveInfo show = new ResolveInfo();
		show.activityInfo = new ActivityInfo();
		show.activityInfo.packageName = "com.other";
		show.activityInfo.name = "com.other.Show";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.other.SHOW"), show);

		assertEquals("cordova.callbackFromNative('n1',true,1,[\"OK\"],false);", call(activity, page,
				"StartActivityPlugin", "newtask", "n1", "[\"com.other.SHOW\",{\"id\":7}]"));
		Intent byAction = started();
		assertEquals("com.other.SHOW", byAction.getAction());
		// The number 7 arrives as the string "7": extras are put as strings.
		assertEquals("7", byAction.getStringExtra("id"));
		// Masking keeps only the new-task bit, so other flags do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, byAction.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// A first argument naming a class is started as an explicit component, and 1 likewise
		// becomes "1".
		call(activity, page, "StartActivityPlugin", "newtask", "n2", "[\"org.apache.cordova.WebPageActivity\",{\"url\":1}]");
		Intent byClass = started();
		assertEquals("org.apache.cordova.WebPageActivity", byClass.getComponent().getClassName());
		assertEquals("1", byClass.getStringExtra("url"));
	}

	@Test
	public void selfRelaunchesTheAppAndAnswersNothing() throws Exception {
		// Called directly since no answer comes; the loop polls started() about every 20 ms for up
		// to 5 seconds.
		Page.webView(activity).getPluginManager().exec("StartActivityPlugin", "self", "s1", "[]");
		Intent self = null;
		for (long end = System.currentTimeMillis() + 5000; self == null && System.currentTimeMillis() < end;) {
			answer(page, "none", 20);
			self = started();
		}
		assertEquals(CrossPlatformActivity.class.getName(), self.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, self.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// No script for s1 may arrive within 300 ms.
		assertNull(answer(page, "s1", 300));
	}

	@Test
	public void sharingOpensTheChooser() throws Exception {
		ResolveInfo system = new ResolveInfo();
		system.activityInfo = new ActivityInfo();
		system.activityInfo.packageName = "android";
		system.activityInfo.name = "com.android.internal.app.ChooserActivity";
		// The chooser action is mapped to the system chooser so the start passes checkActivities.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), system);
		assertEquals("cordova.callbackFromNative('h1',true,1,[\"OK\"],false);", call(activity, page,
				"SharingPlugin", "sharing", "h1", "[\"分享到\",\"看看这个\",\"text/plain\"]"));
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The wrapped send intent carries the MIME type and the text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("看看这个", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openCTClientStartsAnInstalledComponentElseAnswersFalse() throws Exception {
		ComponentName client = new ComponentName("com.ct.client", "com.ct.client.Main");
		// Only this component is added, so the second call, for a package never added, gets
		// "false" as a successful result.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(client);

		assertEquals("cordova.callbackFromNative('j1',true,1,[\"true\"],false);", call(activity, page,
				"JTPlugin", "openCTClient", "j1", "[\"com.ct.client\",\"com.ct.client.Main\"]"));
		assertEquals(client, started().getComponent());
		assertEquals("cordova.callbackFromNative('j2',true,1,[\"false\"],false);", call(activity, page,
				"JTPlugin", "openCTClient", "j2", "[\"com.ct.none\",\"com.ct.none.Main\"]"));
	}
}
