/*
 * Performs one HTTP GET off the UI thread, appends the name-value pairs as a URL-encoded query
 * string, reads the response body as UTF-8 text and parses it into a JSONObject for the UI
 * callback. onPreExecute optionally shows a progress dialog, doInBackground runs getData, and
 * onPostExecute delivers the result and closes the dialog. The dialog is shared state: if the user
 * closes it while the request runs, the response is dropped and the callback is skipped. Bad
 * input, network errors, an empty body or JSON that cannot be parsed all end in a null result.
 */
package com.zalvilio.mobilemanager.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalvilio.mobilemanager.util.LogMgr;
import com.zalvilio.mobilemanager.util.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 异步网络访问统一处理
 */
public class RequestDaoWithGetTask extends AsyncTask<Object, Void, Object> {
	private final String tag = "RequestDataTask-->";
	private final List<NameValuePair> params;
	private final String requestURL;

	private final UICallBackDao uicallback;
	private ProgressDialog progressDlg;
	private final Context context;
	/**
	 * Set true only after the whole body has been read; both the loop condition and the final
	 * check depend on it.
	 */
	private boolean isok = false;
	/**
	 * When false, no dialog is created, so progressDlg stays null and dialogIsShowing always
	 * reports true.
	 */
	private boolean iSTips = true;
	/**
	 * Passed to setCancelable; when true the user can close the dialog, which makes the task
	 * discard its result.
	 */
	private final boolean cancleable;

	public RequestDaoWithGetTask(Context context, String requestURL,
			List<NameValuePair> params, boolean iSTips, boolean cancleable,
			UICallBackDao uicallback) {
		this.context = context;
		this.uicallback = uicallback;
		this.params = params;
		this.iSTips = iSTips;
		this.cancleable = cancleable;
		this.requestURL = requestURL;
	}

	/**
	 * Runs on the background thread. Returns null if params is null, the URL is null or empty, the
	 * request throws, the dialog was closed, the body is empty, or the JSON cannot be parsed.
	 */
	public JSONObject getData() {

		JSONObject responseJson = null;
		if (params == null || requestURL == null || "".equals(requestURL)) {
			LogMgr.showLog("error:getData-> requestJson is null");
			return responseJson;
		}
		DefaultHttpClient httpClient = null;
		StringBuffer sb = null;
		BufferedReader br = null;
		// Both limits are 10000 ms, so the task waits 10 s to connect and 10 s for data.
		final int timeoutConnection = 10000;
		final int timeoutSocket = 10000;

		final SharedPreferencesUtil util = new SharedPreferencesUtil(context);
		util.getString("token", "");
		// Only one attempt is made (i < 1), and isok ends the loop once the body is read.
		for (int i = 0; !isok && i < 1; i++) {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				httpClient = new DefaultHttpClient(httpParameters);

				// 添加参数
				String path = requestURL;
				// An empty list leaves requestURL unchanged. Values are appended URL-encoded (UTF-8),
				// for example [a=1, b=x y] gives "url?a=1&b=x+y".
				if(params.size() > 0){
					StringBuilder pp = new StringBuilder(requestURL);
					pp.append("?");
					for (int j = 0; j < params.size(); j++) {
						NameValuePair npv = params.get(j);
						pp.append(npv.getName());
						pp.append("=");
						pp.append(URLEncoder.encode(npv.getValue(), "UTF-8"));
						pp.append("&");
					}
					// Removes the trailing '&' added after the last pair.
					pp.deleteCharAt(pp.length()-1);
					path = pp.toString();
				}
				
				LogMgr.showLog("rrequestPath.toString()==" + path);
				HttpGet httpGet = new HttpGet(path);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Checked after execute returns, so a dialog closed during the request skips
				// reading the body; the finally block still shuts the client down.
				if (!dialogIsShowing()) { // 进度框已关闭，放弃结果
					return responseJson;
				}
				HttpEntity responseEntity = httpResponse.getEntity();
				br = new BufferedReader(new InputStreamReader(
						responseEntity.getContent(), "UTF-8"));
				sb = new StringBuffer();
				// Lines are joined without their line breaks, which does not affect JSON parsing.
				String readLine = br.readLine();
				while (readLine != null) {
					sb.append(readLine);
					readLine = br.readLine();
				}
				br.close();
				// Nulled so the finally block does not close the reader a second time.
				br = null;
				isok = true;
			} catch (Exception e) {
				LogMgr.showLog("requestParams" + params.toString());
				e.printStackTrace();

			} finally {
				try {
					if (br != null) {
						br.close();
						br = null;
					}
					if (httpClient != null) {
						// Runs on success and on failure, releasing the client's connections.
						httpClient.getConnectionManager().shutdown();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!(isok && sb != null && sb.length() != 0)) {
			return null;
		}

		try {
			// A parse error leaves responseJson null, and that null becomes the task result.
			responseJson = new JSONObject(sb.toString());
		} catch (Exception e) {
			LogMgr.showLog("requestParams" + params.toString());
			e.printStackTrace();
		}
		return responseJson;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		return getData();
	}

	@Override
	protected void onPostExecute(final Object result) {

		try {
			if (dialogIsShowing()) {
				// result can be null, so callbacks must handle failure that way.
				uicallback.callBack(result);
			}
			// The dialog is dismissed after the callback has run.
			if (iSTips && progressDlg != null) {
				progressDlg.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * False only when a dialog was created and is no longer visible, that is, when the user closed
	 * it.
	 */
	private boolean dialogIsShowing() {
		if (progressDlg == null || progressDlg.isShowing()) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (iSTips) {
				// Created on the UI thread before doInBackground starts, so getData and
				// onPostExecute can see it.
				progressDlg = new ProgressDialog(context);
				progressDlg.setCancelable(cancleable);
				progressDlg.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
