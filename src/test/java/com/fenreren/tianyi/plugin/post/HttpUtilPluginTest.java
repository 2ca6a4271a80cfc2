package com.fenreren.tianyi.plugin.post;

import static org.junit.Assert.assertEquals;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;
import cordova.plugins.des.DesPluginTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import server.ParaCipher;

/** Both generations of the page's post helper, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilPluginTest {
	private static final String KEY = "t2b4h6y4l5";
	private static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start(0);
		// page endpoints: one answers its para as it came, one its decrypted para in upper case, encrypted
		server.handle("/test/echo", request -> AppServer.Response.text("echo " + request.param("para")));
		server.handle("/test/upper", request -> ParaCipher.reply(KEY, ParaCipher.para(request, KEY).toUpperCase()));
	}

	@Before
	public void firstInstance() {
		BaiduApplication.isFirstCreate = true;
	}

	/** post each way; the page sends the key encrypted with the plugin's own key. */
	private static void postsEachWay(String feature, String pluginKey) throws Exception {
		CrossPlatformActivity activity = DesPluginTest.start();
		String key = ParaCipher.encrypt(pluginKey, KEY);
		String url = "http://203.0.113.10:80/jszt/message/uploadUserInfo";

		Object[] answer = DesPluginTest.call(activity, feature, "post", url, "accountNumber=17700001234;", "30000", true, false, key);
		assertEquals(true, answer[0]);
		assertEquals("0", new JSONObject((String) answer[1]).getString("TSR_RESULT"));
		answer = DesPluginTest.call(activity, feature, "post", server.base() + "/test/upper", "a=天翼;", "30000", true, true, key);
		assertEquals("A=天翼;", answer[1]);
		answer = DesPluginTest.call(activity, feature, "post", server.base() + "/test/echo", "a=1;", "30000", false, false);
		assertEquals("echo a=1;", answer[1]);

		answer = DesPluginTest.call(activity, feature, "post", url, "a=1;", "30000");
		assertEquals(false, answer[0]);
		assertEquals("输入参数错误", answer[1]);

		// refused posts, more than the pool's connections, leave the next post its connection
		for (int i = 0; i < 3; i++) {
			assertEquals("java.lang.RuntimeException: 服务器拒绝访问",
					DesPluginTest.call(activity, feature, "post", server.base() + "/test/none", "a=1;", "30000", false, false)[1]);
		}
		assertEquals("echo a=1;", DesPluginTest.call(activity, feature, "post", server.base() + "/test/echo", "a=1;", "30000", false, false)[1]);
	}

	@Test
	public void postsEachWay() throws Exception {
		postsEachWay("com.fenreren.tianyi.plugin.post.HttpUtilPlugin", "<DES_KEY>");
	}

	@Test
	public void olderPostsEachWay() throws Exception {
		postsEachWay("com.zendetro.mobile.post.HttpUtilPlugin", "YOUR_KEY");
	}
}
