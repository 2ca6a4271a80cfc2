/*
 * Sends a form-encoded POST on a pool thread and hands the parsed JSON reply to a UICallBackDao.
 * run calls getData, which builds a client with the configured timeout, makes one request, reads
 * the whole body as UTF-8 text and parses it into a JSONObject. Any failure along the way gives
 * null, and the callback receives that null instead of an error. setTimeOut only has an effect if
 * it is called before the task runs.
 */
package com.zalvilio.mobilemanager.threadTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.util.LogMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RequestDaoThreadTask extends ThreadPoolTask
{
	private final String tag = "RequestDataTask-->";

	private final Context context;
	private final UICallBackDao uicallback;
	Handler mThirdHandler;
	private final String requestURL;
	private final List<NameValuePair> params;
	private boolean isok = false;
	private boolean iSTips = true;
	private final boolean cancleable;
	/**
	 * Milliseconds; getData uses the same value for both the connect timeout and the socket read
	 * timeout.
	 */
	private int timeOut = 10000;
	private ProgressDialog progressDlg;

	/**
	 * The URL also goes to the superclass, so getURL returns the same request address.
	 */
	public RequestDaoThreadTask(Context context, String requestURL, List<NameValuePair> params, boolean iSTips, boolean cancleable, UICallBackDao uicallback)
	{
		super(requestURL);
		this.context = context;
		this.uicallback = uicallback;
		this.params = params;
		this.iSTips = iSTips;
		this.cancleable = cancleable;
		this.requestURL = requestURL;
	}

	public void setTimeOut(int timeOut)
	{
		this.timeOut = timeOut;
	}

	public JSONObject getData()
	{
		JSONObject responseJson = null;
		// With null params or an empty URL no request is made, and the null result still reaches
		// the callback through run.
		if (params == null || requestURL == null || "".equals(requestURL))
		{
			LogMgr.showLog("error:getData-> requestJson is null");
			return responseJson;
		}
		DefaultHttpClient httpClient = null;

		StringBuffer resultString = null;
		BufferedReader reader = null;
		int connCount = 0;
		int connectionTimeout = timeOut;
		int socketTimeout = timeOut;
		// connCount < 1 lets the body run at most once. isok becomes true only after the whole
		// response has been read.
		while (!isok && connCount < 1)
		{
			try
			{
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
				HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

				httpClient = new DefaultHttpClient(httpParams);


				HttpPost requestPost = new HttpPost(requestURL);
				requestPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(requestPost);
				HttpEntity httpEntity = httpResponse.getEntity();

				reader = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF-8"));
				resultString = new StringBuffer();

				// readLine drops line terminators, so a multi-line body is joined with no
				// separators. JSON still parses, because newlines between its tokens are only
				// whitespace.
				String line = reader.readLine();
				while (line != null)
				{
					resultString.append(line);
					line = reader.readLine();
				}

				reader.close();
				// Nulling the reader after closing it keeps the finally block from closing it a
				// second time.
				reader = null;
				isok = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (reader != null)
					{
						reader.close();
						reader = null;
					}
					if (httpClient != null)
					{
						// The connection manager is shut down whether the request succeeds or
						// fails, which releases the client's connections.
						httpClient.getConnectionManager().shutdown();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			connCount++;
		}

		if (isok && !"".equals(resultString) && resultString != null)
		{
			try
			{
				// If the body is not valid JSON, the exception is caught and the callback gets
				// null rather than a partial object.
				responseJson = new JSONObject(resultString.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				responseJson = null;
			}
		}
		return responseJson;
	}

	private boolean dialogIsShowing()
	{
		if (progressDlg == null)
		{
			return true;
		}
		return progressDlg.isShowing() ? true : false;
	}

	/**
	 * Strips one leading U+FEFF byte-order mark. A null or empty string is returned unchanged.
	 */
	private String removeBOM(String data)
	{
		if (TextUtils.isEmpty(data))
		{
			return data;
		}

		if (data.startsWith("\ufeff"))
		{
			data = data.substring(1);
		}
		return data;
	}

	@Override
	public void run()
	{
		uicallback.callBack(getData());
	}

}
