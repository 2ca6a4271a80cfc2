/*
 * Sends a form-encoded POST as an AsyncTask with a settable timeout and returns the response
 * parsed as a JSONObject, or null on any failure. The flow is the same as the GET task: an
 * optional progress dialog, a single attempt in doInBackground, and delivery to UICallBackDao in
 * onPostExecute. A dismissed dialog means cancellation, so the response is then discarded and the
 * callback is skipped. Unlike the GET task, the parsed JSON is returned without being rewritten.
 */
package com.zalvilio.mobilemanager.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 功能：数据请求task类,通过post请求，可设置请求访问时间
 */
public class RequestDaoTask extends AsyncTask {

	private final Context context;
	private final String requestURL;
	private final List<NameValuePair> params;
	private final String tag = "RequestDataTask-->";
	private boolean isok = false;
	// 网络请求时用来获得返回结果的接口
	private final UICallBackDao uicallback;
	private ProgressDialog progressDlg;
	private boolean iSTips = true;
	private final boolean cancleable;
	/**
	 * Timeout in milliseconds; the constructor sets it to 10,000. setTimeOut must be called before
	 * execute, because getData reads it on the background thread.
	 */
	private int timeOut = 0;

	public RequestDaoTask(Context context, String requestURL,
			List<NameValuePair> params, boolean iSTips, boolean cancleable,
			UICallBackDao uicallback) {
		this.context = context;
		this.uicallback = uicallback;
		this.params = params;
		this.iSTips = iSTips;
		this.cancleable = cancleable;
		this.requestURL = requestURL;
		timeOut = 10000 ;//默认10s
	}
	
	public void setTimeOut(int time){
		this.timeOut=  time;
	}

	public JSONObject getData() {

		JSONObject json = null;

		if (params != null && requestURL != null && !"".equals(requestURL)) {

			HttpResponse response = null;
			DefaultHttpClient httpClient = null;
			// The same value limits both connecting and waiting for data. For example,
			// RequestDao's 20,000 gives 20 s for each.
			int timeoutConnection = timeOut; // 设置请求超时
			int timeoutSocket = timeOut;
			StringBuffer bufferData = null;
			BufferedReader reader = null;

			for (int i = 0; !isok && i < 1; i++) {

				try {

					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					httpClient = new DefaultHttpClient(httpParameters);
					HttpPost holdPost = new HttpPost(requestURL);
					// Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8; an
					// empty list sends an empty body.
					holdPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					response = httpClient.execute(holdPost);
					// As in the GET task, a cancelled dialog is noticed only once the response has
					// arrived, and null is returned.
					if (dialogIsShowing() == false) {
						// 既取消了
						return null;
					}
					HttpEntity httpEntity = response.getEntity();
					reader = new BufferedReader(new InputStreamReader(
							httpEntity.getContent(), "UTF-8"));
					bufferData = new StringBuffer();
					String line = reader.readLine();

					while (line != null) {
						// 循环读取数据
						bufferData.append(line);
						line = reader.readLine();
					}

					reader.close();
					reader = null;
					isok = true;
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (reader != null) {
							reader.close();
							reader = null;
						}
						if (httpClient != null) {
							httpClient.getConnectionManager().shutdown();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// 如果网络请求成功，即isok == true时解析返回的json数据格式
			if (isok && bufferData != null && bufferData.length() != 0) {
				try {

					Log.i("json", bufferData.toString());
					// Lines are joined without newlines before parsing, and the text must start
					// with a JSON object, or null is returned.
					json = new JSONObject(bufferData.toString());

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return json;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return getData();
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			// 如果activity没有结束
			if (dialogIsShowing() == true) {
				uicallback.callBack(result);
			}

			if (iSTips && progressDlg != null) {
				progressDlg.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 判断dialog显示状态，当为null或者正在显示为true，否则为false
	 */
	private boolean dialogIsShowing() {

		return (progressDlg == null || progressDlg.isShowing());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (iSTips) {
				progressDlg = new ProgressDialog(context);
				// Shown only when iSTips is set; cancleable decides whether a user can dismiss it,
				// which cancels delivery of the result.
				progressDlg.setMessage("请稍等...");
				progressDlg.setTitle("请稍等...");
				progressDlg.setCancelable(cancleable);
				progressDlg.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 去除utf8的文本的BOM
	private String removeBOM(String json) {
		if (!TextUtils.isEmpty(json)) {
			if (json.startsWith("\uFEFF")) {
				json = json.substring(1);
			}
		}
		return json;
	}
}
