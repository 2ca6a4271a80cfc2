/*
 * Performs a GET request as an AsyncTask. onPreExecute optionally shows a progress dialog;
 * doInBackground runs getData, which appends the parameters as a query string, reads the UTF-8
 * body and parses it as JSON; onPostExecute hands the result to the callback. The dialog also acts
 * as the cancel signal: once a user dismisses it, the response is dropped and the callback is
 * skipped. Any failure yields null, and a response whose "result" is 0 is replaced by a fixed
 * minimal object.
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
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：数据请求task
 */
public class RequestDaoGetContacts extends AsyncTask {

	private final Context context;
	private final String requestURL;
	private final List<NameValuePair> params;
	private final String tag = "RequestDataTask-->";
	/**
	 * Set to true only after the whole body has been read. Because a task runs once, it is never
	 * reset.
	 */
	private boolean isok = false;
	// 网络请求时用来获得返回结果的接口
	private final UICallBackDao uicallback;
	private ProgressDialog progressDlg;
	private boolean iSTips = true;
	private final boolean cancleable;

	public RequestDaoGetContacts(Context context, String requestURL,
			List<NameValuePair> params, boolean iSTips, boolean cancleable,
			UICallBackDao uicallback) {
		this.context = context;
		this.uicallback = uicallback;
		this.params = params;
		this.iSTips = iSTips;
		this.cancleable = cancleable;
		this.requestURL = requestURL;
	}

	public JSONObject getData() {

		JSONObject json = null;
		LogMgr.showLog("----------retoreBook in getData..."); 
		// Preconditions: params must be non-null (it may be empty) and the URL non-empty;
		// otherwise the result is null.
		if (params != null && requestURL != null && !"".equals(requestURL)) {

			LogMgr.showLog("rrequestURL.toString()==" +requestURL.toString());
			LogMgr.showLog("requestParams.toString()==" +params.toString());
			HttpResponse response;
			DefaultHttpClient httpClient = null;
			int timeoutConnection = 10000; // 设置请求超时10秒钟
			int timeoutSocket = 10000;
			StringBuffer bufferData = null;
			BufferedReader reader = null;

			SharedPreferencesUtil shared = new SharedPreferencesUtil(context);
			shared.getString("token", "");
			// The condition i < 1 allows exactly one attempt, so there is no retry.
			for (int i = 0; isok == false && i < 1; i++) {

				try {

					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					httpClient = new DefaultHttpClient(httpParameters);
					
					String rrequestURL = requestURL;
					if(params.size() >0){
						//参数转换
						StringBuilder requestBuff = new StringBuilder(requestURL);
						requestBuff.append("?");
						for(int m=0;m<params.size();m++){
							
							NameValuePair nv = params.get(m);
							
							requestBuff.append(nv.getName());
							requestBuff.append("=");
							requestBuff.append(nv.getValue());
							requestBuff.append("&");
						}
						// Removes the "&" left after the last pair.
						requestBuff.deleteCharAt(requestBuff.length()-1);
						rrequestURL = requestBuff.toString();
					}

					LogMgr.showLog("rrequestPath.toString()==" +rrequestURL); 

					HttpGet httpGet = new HttpGet(rrequestURL) ;  
					
					response = httpClient.execute(httpGet);
					// Checked only after the response has arrived, so a dialog the user cancelled
					// mid-request still costs the full round trip before this returns null.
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
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (reader != null) {
							reader.close();
							reader = null;
						}
						if (httpClient != null) {
							// Each attempt builds its own client, so shutting down its connection
							// manager releases that client's connections.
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
					LogMgr.showLog("result.toString()==" +bufferData.toString()); 

					json = new JSONObject(bufferData.toString());
					// optInt returns 0 when "result" is missing or not numeric. So
					// {"result":0,"data":[1]} and {"data":[1]} both become
					// {"result":0,"description":""}, while {"result":1,...} is returned unchanged.
					if (json.optInt("result") == 0) {

						json = new JSONObject();
						try {
							json.put("result", 0);
							json.put("description", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return json;
					} else {
						return json;
					}

				} catch (Exception e) {
					// A body that is not a JSON object gives null.
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
		} else {
			LogMgr.showLog("error:getData-> requestJson is null");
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

		// When iSTips is false the dialog stays null, so this is always true.
		return (progressDlg == null || progressDlg.isShowing());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Runs on the UI thread before doInBackground, so the dialog exists before getData
			// checks it.
			if (iSTips) {
				progressDlg = new ProgressDialog(context);
				progressDlg.setCancelable(cancleable);
				progressDlg.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private boolean isEmpty(String str) {
		return (str == null || str.length() == 0 || "".equals(str) || ""
				.equals(str.trim()));
	}

	private void setPolicy(JSONObject json) {
		SharedPreferencesUtil mSharePre = new SharedPreferencesUtil(context);
		int policy = json.optInt("policy");
		mSharePre.saveInt("interceptType", policy);
	}

}
