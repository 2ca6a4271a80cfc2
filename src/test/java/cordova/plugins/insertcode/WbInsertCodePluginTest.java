/*
 * Tests WbInsertCodePlugin through a host activity and Calls.call, checking what reaches the
 * UmsAgent singleton's events, pages and userIdentifier. The tests cover event calls with and
 * without a value, JSON events and the user id, an error answer for a missing argument, and
 * finished pages whose URLs carry a hash part.
 */
package cordova.plugins.insertcode;

import static host.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wbtech.ums.UmsAgent;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WbInsertCodePluginTest {
	private CrossPlatformActivity activity;
	private Page page;
	/**
	 * The agent is a shared singleton whose lists may keep entries from earlier tests, so the
	 * checks use contains.
	 */
	private final UmsAgent ums = UmsAgent.getInstance();

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		activity = Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		page = Page.attach(activity, null);
	}

	@Test
	public void eventsWithAndWithoutValueJsonAndUserReachUms() throws Exception {
		// The whole callback script is compared: success, status 1 (OK), the message, and
		// keepCallback false.
		assertEquals("cordova.callbackFromNative('i1',true,1,[\"成功\"],false);",
				call(activity, page, "WbInsertCodePlugin", "onEvent", "i1", "[\"open\",\"2\"]"));
		call(activity, page, "WbInsertCodePlugin", "onEvent", "i2", "[\"close\",\"x\"]");
		call(activity, page, "WbInsertCodePlugin", "onEventJSON", "i3", "[\"pay\",\"{}\"]");
		call(activity, page, "WbInsertCodePlugin", "uploadUserInfo", "i4", "[\"u9\"]");

		assertTrue(ums.events.contains("open=2"));
		// The value is given as "x", so this checks only that the close event was recorded.
		assertTrue(ums.events.contains("close"));
		assertTrue(ums.events.contains("pay:{}"));
		assertEquals("u9", ums.userIdentifier);
	}

	@Test
	public void missingArgumentAnswersItsError() throws Exception {
		// Status 9 is Cordova's ERROR status, sent when onEventJSON lacks its second argument.
		assertEquals("cordova.callbackFromNative('i5',false,9,[\"插码提交失败\"],false);",
				call(activity, page, "WbInsertCodePlugin", "onEventJSON", "i5", "[\"pay\"]"));
	}

	@Test
	public void finishedPagesReachUmsWithHashUrlsTrimmed() throws Exception {
		// Cordova delivers postMessage only to plugin instances it has already created, so the
		// plugin is called once first.
		call(activity, page, "WbInsertCodePlugin", "onEvent", "i6", "[\"load\"]");
		Page.webView(activity).getPluginManager().postMessage("onPageFinished",
				"file:///android_asset/www/index.html#/home");
		Page.webView(activity).getPluginManager().postMessage("onPageFinished",
				"file:///android_asset/www/index.html#http://a.example/p");

		// A hash route is kept after the trimmed path, while a hash holding a full http URL leaves
		// just that URL.
		assertTrue(ums.pages.contains("www/index.html#/home"));
		assertTrue(ums.pages.contains("http://a.example/p"));
	}
}
