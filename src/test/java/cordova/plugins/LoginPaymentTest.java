/*
 * Exercises the login and payment plugins through PageCalls, which builds the main activity,
 * attaches its page, and offers exec, await and result. Each test starts AppServer and a fresh
 * PageCalls. Signing in adds an account of AccountAuthorize.ACCOUNT_TYPE to the shadow
 * AccountManager, and a test that adds no account sees the login refused. SurfingLogin answers
 * through a page function with a code and a quoted JSON string, which surfingAnswer cuts out; the
 * other plugins answer through Cordova callbacks, read with result().
 */
package cordova.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import cn.com.chinatelecom.account.lib.third.AccountAuthorize;

import com.bestpay.app.PaymentActivity;
import com.fenreren.tianyi.Servers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPaymentTest {
	private PageCalls app;

	@Before
	public void start() throws Exception {
		AppServer.start(0);
		app = new PageCalls();
	}

	private void signIn(String name) {
		// The account name is what the page later receives as the user's nickname.
		shadowOf(AccountManager.get(app.activity)).addAccount(new Account(name, AccountAuthorize.ACCOUNT_TYPE));
	}

	private JSONObject surfingAnswer(int code) throws Exception {
		// Takes the text after the first script that starts with this code, up to the first "');".
		// It then undoes the quoting, turning \' into ' and \\ into \, so the JSON parses.
		String prefix = "navigator.surfingLogin.excuteCallback(" + code + ",'";
		String scripts = app.await(prefix);
		String answer = scripts.substring(scripts.indexOf(prefix) + prefix.length());
		return new JSONObject(answer.substring(0, answer.indexOf("');")).replace("\\'", "'").replace("\\\\", "\\"));
	}

	@Test
	public void surfingLoginHandsTheLoginAndUserInfoToThePage() throws Exception {
		signIn("18900000001");
		app.exec("SurfingLogin", "login", "SurfingLogin1", "[]");

		JSONObject answer = surfingAnswer(0);
		assertEquals("1", answer.getString("state"));
		JSONObject login = answer.getJSONObject("loginEntity");
		assertEquals(login.getString("access_token"), login.getString("refresh_token"));
		JSONObject user = answer.getJSONObject("userInfo");
		assertEquals(login.getString("openid"), user.getString("openid"));
		assertEquals("18900000001", user.getString("nickname"));
	}

	@Test
	public void surfingLoginRefusedGivesMinusOne() throws Exception {
		// No account was added, so the login is refused with code -1 and state 0.
		app.exec("SurfingLogin", "login", "SurfingLogin1", "[]");

		JSONObject answer = surfingAnswer(-1);
		assertEquals("0", answer.getString("state"));
		assertEquals("授权失败", answer.getString("msg"));
	}

	@Test
	public void surfingLoginWithTheUserInfoRefusedGivesMinusOne() throws Exception {
		// The platform answers the user info with a code that asks for no new login (not -100 or -103).
		HttpServer platform = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The stub answers every path with the same JSON body, sent with its exact length.
		platform.createContext("/", exchange -> {
			byte[] body = "{\"result\":-10,\"msg\":\"系统繁忙\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		platform.start();
		// Sets Servers.PROPERTY to the stub's base URL so that the user info request goes to the
		// stub.
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + platform.getAddress().getPort());
		try {
			signIn("18900000003");
			app.exec("SurfingLogin", "login", "SurfingLogin1", "[]");
			JSONObject answer = surfingAnswer(-1);
			assertEquals("0", answer.getString("state"));
			assertEquals("获取用户信息失败", answer.getString("msg"));
		} finally {
			// Whatever the test's outcome, the stub is stopped and AppServer is started again, as
			// start() does.
			platform.stop(0);
			AppServer.start(0);
		}
	}

	@Test
	public void tianyiAccountLoginAnswersFailureThenSuccess() throws Exception {
		app.exec("TianyiAccountPlugin", "login", "Tianyi1", "[]");
		// result(..., false) waits for an error callback (status 9) for this id and returns its
		// first argument, which here is a JSON string.
		assertEquals(-1, new JSONObject((String) app.result("Tianyi1", false)).getInt("result"));

		signIn("18900000002");
		app.exec("TianyiAccountPlugin", "login", "Tianyi2", "[]");
		JSONObject success = new JSONObject((String) app.result("Tianyi2", true));
		assertEquals(0, success.getInt("result"));
		assertEquals(32, success.getString("openId").length());
	}

	@Test
	public void bestpayUnpaidAnswerReachesTheErrorCallback() throws Exception {
		app.exec("BestpayPlugin", "gotoBestPaySDK", "Bestpay1", "[\"ORDERSEQ=1&ORDERAMOUNT=1.00\"]");

		// The payment intent that the plugin started for a result is run in PaymentActivity. That
		// activity's result code and data are then handed back, as the system would hand them
		// back.
		Intent pay = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		Activity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		shadowOf(app.activity).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		JSONObject answer = (JSONObject) app.result("Bestpay1", false);
		assertEquals(Activity.RESULT_CANCELED, answer.getInt("resultCode"));
		assertEquals("未支付", answer.getString("result"));
	}

	@Test
	public void keplerOpensTheJdPageAndRejectsABadArgument() throws Exception {
		app.exec("KeplerInPlugin", "openJD", "Kepler1", "[\"https://item.jd.com/1.html\"]");
		// Called with no argument, openJD answers through the error callback.
		app.exec("KeplerInPlugin", "openJD", "Kepler2", "[]");

		assertEquals("打开成功", app.result("Kepler1", true));
		assertEquals("参数无效", app.result("Kepler2", false));
	}
}
