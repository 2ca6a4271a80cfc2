/*
 * Tests HttpUtil against a local AppServer started once for the class. /test/upper decrypts the
 * para value with the key, upper-cases it and replies encrypted, while /test/slow sleeps 1.5
 * seconds and then echoes the para. The tests cover inserCode's background upload, postRequest's
 * modes with and without encryption and decryption, and that a short timeout returns null instead
 * of waiting for the slow reply.
 */
package cordova.plugins.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import server.MessageEndpoints;
import server.ParaCipher;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 asks for any free port, and base() later gives the address to call.
		server = AppServer.start(0);
		// a page's endpoint that answers its decrypted para in upper case, encrypted
		server.handle("/test/upper", request -> ParaCipher.reply("t2b4h6y4l5",
				ParaCipher.para(request, "t2b4h6y4l5").toUpperCase()));
		server.handle("/test/slow", request -> {
			Thread.sleep(1500);
			return AppServer.Response.text(request.param("para"));
		});
	}

	@Test
	public void inserCodeUploadsEncryptedToTheServer() throws Exception {
		HttpUtil.inserCode("brand=x;accountNumber=18900004444;clickType=23;");
		// inserCode returns before its upload lands, so the recorded uploads are polled every 20
		// ms for up to 10 seconds for the account.
		long end = System.currentTimeMillis() + 10000;
		Map<String, String> upload = null;
		while (upload == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			for (Map<String, String> each : MessageEndpoints.uploads()) {
				upload = "18900004444".equals(each.get("accountNumber")) ? each : upload;
			}
		}
		assertEquals("23", upload.get("clickType"));

		// The arguments are URL, timeout in ms, the para value and two flags. The uploads count of
		// 2 includes the earlier inserCode upload.
		String answer = HttpUtil.postRequest("http://203.0.113.10:80/jszt/message/uploadUserInfo", "30000",
				"accountNumber=18900004444;clickType=24;", true, false);
		assertEquals("0", new JSONObject(answer).getString("TSR_RESULT"));
		assertEquals(2, new JSONObject(answer).getInt("uploads"));
		// sent plain, the server can't read it
		answer = HttpUtil.postRequest(server.base() + "/jszt/message/uploadUserInfo", "30000", "accountNumber=1;", false, false);
		assertEquals("1", new JSONObject(answer).getString("TSR_RESULT"));
	}

	@Test
	public void postRequestDecryptsTheReplyAndHonoursItsTimeout() throws Exception {
		// With both flags true, the reply is decrypted, so the upper-cased plain text comes back.
		assertEquals("ABC=天翼;", HttpUtil.postRequest(server.base() + "/test/upper", "30000", "abc=天翼;", true, true));
		// With decryption off, the encrypted reply comes back as lowercase hex.
		assertTrue(HttpUtil.postRequest(server.base() + "/test/upper", "30000", "abc", true, false).matches("[0-9a-f]+"));
		long start = System.currentTimeMillis();
		// A 300 ms timeout against a 1500 ms sleep gives null. Returning in under 1400 ms shows
		// the call did not wait for the reply.
		assertNull(HttpUtil.postRequest(server.base() + "/test/slow", "300", "abc", false, false));
		assertTrue(System.currentTimeMillis() - start < 1400);
	}
}
