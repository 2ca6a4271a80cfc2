/*
 * Sends one form-encoded POST whose only field "para" carries the request text, optionally
 * encrypted first through MessageCipher, and returns the response body. The first call creates a
 * static HttpClient over a pooled thread-safe connection manager, and later calls reuse it, so the
 * first call's timeout applies to every later request. A 200 response is read, stripped of its
 * outer parentheses, optionally decrypted with the same secretKey, logged and returned; other
 * statuses and failures reach the caller as RuntimeException.
 */
package com.zendetro.mobile.post;

import android.util.Log;

import com.fenreren.tianyi.Servers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil2 {

	/** 单例http client对象 */
	private static HttpClient client;

	/**
	 * 执行POST请求
	 * 
	 * @param url
	 *            请求地址
	 * @param time
	 *            请求超时时间
	 * @param para
	 *            请求报文参数串
	 * @return 请求响应报文
	 */
	public static String post(String url, String time, String para, boolean encrypt, boolean decrypt, String secretKey) {
		Map<String, String> param = new HashMap<String, String>();
		if (encrypt) {
			try {
				para = MessageCipher.encrypt(secretKey, para, TransferDirection.TO_SERVER);
			} catch (Exception e1) {
				throw new RuntimeException(e1);
			}
		}
		param.put("para", para);
		// The timeout string is taken as milliseconds; a non-numeric value throws
		// NumberFormatException before any request is sent.
		Integer timeout = Integer.parseInt(time);
		Integer httpPort = 80;
		Integer httpsPort = 443;

		/** 请求对象 */
		if (client == null) {
			// Runs only once, so the charset, user agent and timeouts set here ignore whatever
			// time later callers pass.
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			ConnManagerParams.setTimeout(params, timeout); // 从连接池中取连接的超时时间
			HttpConnectionParams.setConnectionTimeout(params, timeout); // 连接超时
			HttpConnectionParams.setSoTimeout(params, timeout); // 请求超时

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), httpPort));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), httpsPort));

			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

			client = new DefaultHttpClient(cm, params);
		}
		// The request goes to whatever Servers.address returns for the given url.
		HttpPost request = new HttpPost(Servers.address(url));

		/** 请求参数 */
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		for (Entry<String, String> em : param.entrySet()) {
			paramList.add(new BasicNameValuePair(em.getKey(), em.getValue()));
		}

		String html = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
			HttpResponse response = client.execute(request);
			// Any status other than 200 counts as refusal; the RuntimeException thrown here is
			// caught below and wrapped once more.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// 读完响应体, 连接才回到连接池
				EntityUtils.consume(response.getEntity());
				throw new RuntimeException("服务器拒绝访问");
			} else {
				html = EntityUtils.toString(response.getEntity());
				// 去掉响应外层的括号包裹
				int start = html.indexOf("(");
				int end = html.lastIndexOf(")");
				if(start >= 0 && end >= 0){
					html = html.substring(start + 1, end);
				}
				if(decrypt){
					try {
						html = MessageCipher.decrypt(secretKey, html, TransferDirection.FROM_SERVER);
					} catch (Exception e1) {
						throw new RuntimeException(e1);
					}
				}
			}
		} catch (Exception e) {
			// Transport, status and decryption failures all leave as RuntimeException, so callers
			// only ever see unchecked exceptions.
			throw new RuntimeException(e);
		}
		Log.d("------ HttpUtil -----", html);

		return html;
	}
}
