package cn.com.chinatelecom.account.lib.third;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import cn.com.chinatelecom.account.exception.TelecomAccountException;
import cn.com.chinatelecom.account.lib.apk.AccountAuthorizeResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the telecom ("Surfing") account SDK's AccountAuthorize (the sign-in service is not
 * rebuilt): the login is the telecom account signed in on the device (Android's AccountManager,
 * type ACCOUNT_TYPE), which gets a fresh access token carrying the account; with none the login is
 * refused. getHttpResponseData posts its parameters to the given address and answers its JSON.
 */
public class AccountAuthorize {
	public static final String ACCOUNT_TYPE = "cn.com.chinatelecom.account";
	public static final long EXPIRES_IN = 30L * 24 * 3600;

	private static String clientId;
	private final Context context;

	private AccountAuthorize(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void init(Context context, String clientId, String clientSecret) {
		AccountAuthorize.clientId = clientId;
	}

	public static AccountAuthorize getInstance(Context context) {
		return new AccountAuthorize(context);
	}

	/** The telecom account signed in on the device, or null. */
	public static Account deviceAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		return accounts.length == 0 ? null : accounts[0];
	}

	/** The open id of an account: the same for each login of the same account. */
	public static String openId(String name) {
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}

	/** An access token: the account name in hex, then a random part. */
	public static String accessToken(String name) {
		StringBuilder hex = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			hex.append(String.format("%02x", b));
		}
		return hex + "." + UUID.randomUUID().toString().replace("-", "");
	}

	public Object eSurfingLogin(int screenChoice, boolean switchAble) {
		if (clientId == null) {
			return new TelecomAccountException("AccountAuthorize.init was not called");
		}
		AccountAuthorizeResult result = new AccountAuthorizeResult();
		Account account = deviceAccount(context);
		if (account == null) {
			result.result = -1;
			return result;
		}
		result.openId = openId(account.name);
		result.accessToken = accessToken(account.name);
		result.atExpiresIn = EXPIRES_IN;
		return result;
	}

	public JSONObject getHttpResponseData(Map<String, String> params, boolean encrypt, String url) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
