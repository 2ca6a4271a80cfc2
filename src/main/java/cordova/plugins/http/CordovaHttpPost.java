package cordova.plugins.http;

import java.util.Map;

/**
 * A POST request's url, form parameters, headers and options (ssl, des, charset, timeout), set up
 * as CordovaHttp does for every request.
 */
public class CordovaHttpPost extends CordovaHttp {
	public CordovaHttpPost(String urlString, Map<String, Object> params, Map<String, String> headers,
			Map<String, Object> options) {
		super(urlString, params, headers, options);
	}
}
