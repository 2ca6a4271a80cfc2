/*
 * Runs a GET on a worker thread and returns the body, status and headers through the Cordova
 * callback. Unlike the download runner, it passes the options to the request through initOptions.
 * Before the callback fires, it pushes a "complete" event with the status and headers into the
 * page. Any exception, including unexpected ones, ends in an error callback.
 */
package cordova.plugins.http;

import cordova.plugins.PluginUtils;

import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: get 请求
 */
public class CordovaHttpGet extends CordovaHttp implements Runnable {
	public CordovaHttpGet(String urlString, Map<String, Object> params, Map<String, String> headers,
			CallbackContext callbackContext, CordovaPlugin plugin, String callbackId) {
		super(urlString, params, headers, callbackContext, plugin, callbackId);
	}

	public CordovaHttpGet(String urlString, Map<String, Object> params, Map<String, String> headers,
			Map<String, Object> options, CallbackContext callbackContext, CordovaPlugin plugin, String callbackId) {
		super(urlString, params, headers, options, callbackContext, plugin, callbackId);
	}

	public void run() {
		try {
			HttpRequest request = HttpRequest.get(this.getUrlString(), this.getParams(), false);
			setupSecurity(request);
			request.acceptCharset(CHARSET);
			request.headers(this.getHeaders());
			request.initOptions(this.getOptions());// 初始化相关配置
			// code() is read before the body. The body is decoded as UTF-8 for both success and
			// error.
			int code = request.code();
			String body = request.body(CHARSET);

			JSONObject response = new JSONObject();
			this.addResponseHeaders(request, response);
			response.put("status", code);

			// The page event carries only headers and status, because data or error is added to
			// response afterwards.
			String jsStr = String.format("navigator.http.excuteCallback('%s','%s',%s)", this.getCallbackId(), "complete",
					response.toString());
			PluginUtils.exeuteScript(this.getPlugin(), jsStr);

			// On 2xx the body goes under "data". Otherwise it goes under "error", so a 404 sends
			// the server's error page to the error callback.
			if (code >= 200 && code < 300) {
				response.put("data", body);
				this.getCallbackContext().success(response);
			} else {
				response.put("error", body);
				this.getCallbackContext().error(response);
			}
		} catch (JSONException e) {
			getCallbackContext().error(e.getMessage());
			respondWithError("There was an error generating the response");
		} catch (HttpRequest.HttpRequestException e) {
			// An unresolvable host is reported with status 0; other request failures use 500.
			if (e.getCause() instanceof UnknownHostException) {
				respondWithError(0, "The host could not be resolved");
			} else if (e.getCause() instanceof SSLHandshakeException) {
				respondWithError("SSL handshake failed");
			} else {
				respondWithError("There was an error with the request");
			}
			getCallbackContext().error(e.getMessage());
		}catch (Exception e) {
			// Catches any other runtime failure so the callback still receives an error.
			getCallbackContext().error(e.getMessage());
		}
	}
}
