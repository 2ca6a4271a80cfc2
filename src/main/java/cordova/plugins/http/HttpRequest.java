package cordova.plugins.http;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The served http-request library (com.github.kevinsawicki.http.HttpRequest) with what the app's
 * HTTP helpers add to it: certificate pinning and the request options.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {
	/** The certificates HTTPS requests are pinned to: those the app ships (none). */
	private static final KeyStore PINNED;
	private static SSLSocketFactory pinnedFactory;

	static {
		try {
			PINNED = KeyStore.getInstance(KeyStore.getDefaultType());
			PINNED.load(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public HttpRequest(CharSequence url, String method) throws HttpRequestException {
		super(url, method);
	}

	public static HttpRequest get(CharSequence baseUrl, Map<?, ?> params, boolean encode) {
		String url = append(baseUrl, params);
		return new HttpRequest(encode ? encode(url) : url, METHOD_GET);
	}

	public static HttpRequest post(CharSequence url) throws HttpRequestException {
		return new HttpRequest(url, METHOD_POST);
	}

	/** HTTPS trusts only the pinned certificates. */
	public HttpRequest pinToCerts() throws HttpRequestException {
		HttpURLConnection connection = getConnection();
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setSSLSocketFactory(getPinnedFactory());
		}
		return this;
	}

	private static synchronized SSLSocketFactory getPinnedFactory() throws HttpRequestException {
		if (pinnedFactory == null) {
			try {
				TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trust.init(PINNED);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, trust.getTrustManagers(), null);
				pinnedFactory = context.getSocketFactory();
			} catch (GeneralSecurityException e) {
				throw new HttpRequestException(new java.io.IOException(e));
			}
		}
		return pinnedFactory;
	}

	/** Applies the request options: "timeout" (ms) bounds connecting and reading. */
	public HttpRequest initOptions(Map<?, ?> options) {
		Object timeout = options == null ? null : options.get("timeout");
		if (timeout != null) {
			int ms = Integer.parseInt(timeout.toString());
			connectTimeout(ms);
			readTimeout(ms);
		}
		return this;
	}
}
