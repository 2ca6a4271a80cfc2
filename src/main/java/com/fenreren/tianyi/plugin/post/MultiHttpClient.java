/*
 * getHttpClient builds new parameters on every call (HTTP/1.1, UTF-8 content and one timeout) and
 * wraps them around a single static connection manager. The manager is created on the first call
 * only, so every later client shares its pool, its scheme registry and the parameters it was made
 * with. Only the per-client parameters follow each call's timeout. The method is synchronized so
 * that two threads can't each create a manager.
 */
package com.fenreren.tianyi.plugin.post;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClients for several threads at once: one thread-safe connection pool, shared by the clients
 * it hands out, each with the timeout (ms) asked for; ports 80 and 443 unless the first call gives others.
 */
public final class MultiHttpClient {
	/**
	 * Null until the first getHttpClient call, then shared by every client handed out afterwards.
	 */
	private static ClientConnectionManager manager;

	private MultiHttpClient() {
	}

	public static synchronized HttpClient getHttpClient(int timeout, Integer httpPort, Integer httpsPort) {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// The same value in ms bounds the wait for a pooled connection, the connect and each
		// socket read; 5000 gives each of these up to five seconds.
		ConnManagerParams.setTimeout(params, timeout);
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		// Ports count only here, so the ports of any later call are ignored; a null port falls
		// back to 80 or 443.
		if (manager == null) {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), httpPort == null ? 80 : httpPort));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), httpsPort == null ? 443 : httpsPort));
			manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		}
		return new DefaultHttpClient(manager, params);
	}
}
