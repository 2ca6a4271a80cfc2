/*
 * Base for the plugin's HTTP request runners: holds the URL, params, headers, options and
 * callback, and applies TLS settings to each request. The constructors that take options read
 * "ssl" to switch pinning and "des" to encrypt each String param in place before a subclass sends
 * it. The three static flags are shared by every instance, so one request's "ssl" option changes
 * pinning for all later requests until it is set again. Subclasses pass a new request through
 * setupSecurity, then report through addResponseHeaders and respondWithError on the stored
 * callback.
 */
package cordova.plugins.http;

import cordova.plugins.des.DataDirection;
import cordova.plugins.des.SimpleDes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CordovaHttp {
	protected static final String TAG = "CordovaHTTP";
	protected static final String CHARSET = "UTF-8";

	/**
	 * The setters below keep pinning and accept-all mutually exclusive; domain validation is
	 * independent and starts enabled.
	 */
	private static AtomicBoolean sslPinning = new AtomicBoolean(false);
	private static AtomicBoolean acceptAllCerts = new AtomicBoolean(false);
	private static AtomicBoolean validateDomainName = new AtomicBoolean(true);

	private String callbackId;
	private CordovaPlugin plugin;

	private String urlString;
	private Map<String, Object> params;
	private Map<String, String> headers;
	private Map<String, Object> options = null;
	private CallbackContext callbackContext;

	public CordovaHttp(String urlString, Map<String, Object> params, Map<String, String> headers,
			Map<String, Object> options) {
		this.urlString = urlString;
		this.params = params;
		this.headers = headers;
		this.options = options;
		if (options != null) {
			// 是否使用 ssl 管理,默认不使用
			if (options.get("ssl") != null) {
				// Values are parsed through toString, so "1" and 1 both enable pinning. A value
				// that does not parse stays 0 and turns pinning off instead of leaving it as it
				// was.
				Integer ssl = 0;
				try {
					ssl = Integer.valueOf(options.get("ssl").toString());
				} catch (Exception e) {
				}
				enableSSLPinning(ssl == 1 ? true : false);
			}
			// 是否使用 des 加密,默认不使用 des 加密
			if (options.get("des") != null) {
				// A missing or non-numeric "charset" stays 0 and selects TO_MOBILE; any other
				// integer selects TO_SERVER. For example, charset "2" gives TO_SERVER.
				Integer charsetCode = 0;
				try {
					charsetCode = Integer.valueOf(options.get("charset").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				DataDirection direction = charsetCode == 0 ? DataDirection.TO_MOBILE : DataDirection.TO_SERVER;
				Integer des = 0;
				try {
					des = Integer.valueOf(options.get("des").toString());
				} catch (Exception e) {
				}
				if (des == 1) {
					// Putting a value for a key that is already present changes no map structure,
					// so the iteration keeps going. Non-String values are sent unchanged, and a
					// failed encryption leaves the original value. params must be non-null when
					// des is 1.
					for (Map.Entry<String, Object> mv : this.params.entrySet()) {
						if (mv.getValue() instanceof String) {
							try {
								this.params.put(mv.getKey(),
										SimpleDes.encrypt("YOUR_DES_KEY", (String) mv.getValue(), direction));
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the same option handling as the four-argument constructor and also stores the
	 * callback, plugin and id used for reporting.
	 */
	public CordovaHttp(String urlString, Map<String, Object> params, Map<String, String> headers,
			Map<String, Object> options, CallbackContext callbackContext, CordovaPlugin plugin, String callbackId) {
		this.urlString = urlString;
		this.params = params;
		this.headers = headers;
		this.callbackContext = callbackContext;
		this.options = options;
		this.plugin = plugin;
		this.callbackId = callbackId;
		if (options != null) {
			// 是否使用 ssl 管理,默认不使用
			if (options.get("ssl") != null) {
				Integer ssl = 0;
				try {
					ssl = Integer.valueOf(options.get("ssl").toString());
				} catch (Exception e) {
				}
				enableSSLPinning(ssl == 1 ? true : false);
			}
			// 是否使用 des 加密,默认不使用 des 加密
			if (options.get("des") != null) {
				Integer charsetCode = 0;
				try {
					charsetCode = Integer.valueOf(options.get("charset").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				DataDirection direction = charsetCode == 0 ? DataDirection.TO_MOBILE : DataDirection.TO_SERVER;
				Integer des = 0;
				try {
					des = Integer.valueOf(options.get("des").toString());
				} catch (Exception e) {
				}
				if (des == 1) {
					for (Map.Entry<String, Object> mv : this.params.entrySet()) {
						if (mv.getValue() instanceof String) {
							try {
								this.params.put(mv.getKey(),
										SimpleDes.encrypt("YOUR_DES_KEY", (String) mv.getValue(), direction));
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Without options, the static TLS flags are untouched, params are sent as given and getOptions
	 * returns null.
	 */
	public CordovaHttp(String urlString, Map<String, Object> params, Map<String, String> headers,
			CallbackContext callbackContext, CordovaPlugin plugin, String callbackId) {
		this.urlString = urlString;
		this.params = params;
		this.headers = headers;
		this.callbackContext = callbackContext;
		this.plugin = plugin;
		this.callbackId = callbackId;

	}

	/**
	 * Turning pinning on clears accept-all; turning it off leaves accept-all as it is.
	 */
	public static void enableSSLPinning(boolean enable) {
		sslPinning.set(enable);
		if (enable) {
			acceptAllCerts.set(false);
		}
	}

	/**
	 * Accepting all certificates clears pinning, so the two are never both on through these
	 * setters.
	 */
	public static void acceptAllCerts(boolean accept) {
		acceptAllCerts.set(accept);
		if (accept) {
			sslPinning.set(false);
		}
	}

	public static void validateDomainName(boolean accept) {
		validateDomainName.set(accept);
	}

	protected String getUrlString() {
		return this.urlString;
	}

	protected Map<?, ?> getParams() {
		return this.params;
	}

	protected Map<String, String> getHeaders() {
		return this.headers;
	}

	protected CallbackContext getCallbackContext() {
		return this.callbackContext;
	}

	public Map<?, ?> getOptions() {
		return options;
	}

	/**
	 * Because the setters keep the two flags exclusive, a request gets at most one of
	 * trustAllCerts and pinToCerts. Host checking is skipped only when validation is off.
	 */
	protected HttpRequest setupSecurity(HttpRequest request) {
		if (acceptAllCerts.get()) {
			request.trustAllCerts();
		}

		if (!validateDomainName.get()) {
			request.trustAllHosts();
		}

		if (sslPinning.get()) {
			request.pinToCerts();
		}

		return request;
	}

	/**
	 * Sends {status, error} to the callback. If building that object throws, the bare message is
	 * sent instead.
	 */
	protected void respondWithError(int status, String msg) {
		try {
			JSONObject response = new JSONObject();
			response.put("status", status);
			response.put("error", msg);
			this.callbackContext.error(response);
		} catch (JSONException e) {
			this.callbackContext.error(msg);
		}
	}

	/**
	 * Defaults the status to 500.
	 */
	protected void respondWithError(String msg) {
		respondWithError(500, msg);
	}

	/**
	 * Only the first value of each header is kept, and entries with a null key or an empty list
	 * are dropped. For example, Set-Cookie ["a=1","b=2"] becomes "a=1".
	 */
	protected void addResponseHeaders(HttpRequest request, JSONObject response) throws JSONException {
		Map<String, List<String>> headers = request.headers();
		Map<String, String> parsed_headers = new HashMap<String, String>();

		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			String key = entry.getKey();
			List<String> value = entry.getValue();
			if (key != null && !value.isEmpty()) {
				parsed_headers.put(key, value.get(0));
			}
		}

		response.put("headers", new JSONObject(parsed_headers));
	}

	public String getCallbackId() {
		return callbackId;
	}

	public CordovaPlugin getPlugin() {
		return plugin;
	}
}
