/*
 * Robolectric tests that start CrossPlatformActivity and call DBPlugin actions through
 * host.Calls.call, which returns the callback script the plugin sends to the page for that
 * callback id. isFirstCreate is set before each activity is built, because a static field keeps
 * its value between tests in the same run.
 */
package com.fenreren.tianyi.plugin.db;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static host.Calls.call;

@RunWith(RobolectricTestRunner.class)
public class DBPluginTest {
	private CrossPlatformActivity activity;
	private Page page;

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		activity = Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		page = Page.attach(activity, null);
	}

	@Test
	public void updateRunsTheSqlAndQueryAnswersRowsWithUpperCaseKeys() throws Exception {
		call(activity, page, "DBPlugin", "update", "u1",
				"[\"insert into appset(setkey,setflag) values('copyassets','1.0')\"]");
		// The rows come back as one JSON string inside the arguments array, so their quotes are
		// escaped twice, and the column names come back upper case although the SQL writes them in
		// lower case.
		assertEquals("cordova.callbackFromNative('q1',true,1,[\"[{\\\"SETKEY\\\":\\\"copyassets\\\",\\\"SETFLAG\\\":\\\"1.0\\\"}]\"],false);",
				call(activity, page, "DBPlugin", "query", "q1", "[\"select * from appset\"]"));
	}

	@Test
	public void badSqlAnswersError() throws Exception {
		// A failing query answers through the same callback with success false and the single
		// argument "error".
		assertEquals("cordova.callbackFromNative('q2',false,9,[\"error\"],false);",
				call(activity, page, "DBPlugin", "query", "q2", "[\"select * from no_such_table\"]"));
	}
}
