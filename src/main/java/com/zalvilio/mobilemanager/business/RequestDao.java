/*
 * Turns each caller request into a one-shot background task that shares this object's context and
 * result callback. Most methods build a RequestDaoTask (form POST), a RequestDaoWithGetTask or a
 * RequestDaoGetContacts (GET with a query string), optionally set its timeout, and execute it at
 * once. Results go back to the caller through UICallBackDao from the task, not from these methods.
 * The one thread-pool path keeps a lazily created pool in a field, and later calls on the same
 * instance reuse it.
 */
package com.zalvilio.mobilemanager.business;

import android.content.Context;
import android.util.Log;

import com.zalvilio.mobilemanager.threadTask.RequestDaoThreadTask;
import com.zalvilio.mobilemanager.threadTask.ThreadPoolManager;

import java.util.List;

import org.apache.cordova.LOG;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 功能：后台请求dao类
 */
public class RequestDao {

	private final Context context;
	// 网络请求时用来获得返回结果的接口
	private final UICallBackDao uicallback;
	/**
	 * Fallback timeout of 20,000 ms, passed to the task when a caller's time is below 10.
	 * requestDataWithTimeOut always uses it.
	 */
	public final int TIMEOUT=1000*20;


	/**
	 * Every task launched by this instance reports to this same context and callback.
	 */
	public RequestDao(Context context, UICallBackDao uicallback) {
		this.context = context;
		this.uicallback = uicallback;
	}

	/**
	 * 请求数据
	 * 
	 * @param requestURL
	 * @param requestParams
	 * @param iSTips
	 *            是否需要显示正在请求dialog
	 * @param cancleble
	 *            dialog是否可以点击消失
	 */
	public  void requestData(String requestURL, List<NameValuePair> requestParams,
			boolean iSTips, boolean cancleble) {
		
		// A new task is built on every call because an AsyncTask can be executed only once.
		RequestDaoTask dao = new RequestDaoTask(context, requestURL, requestParams,
				iSTips, cancleble, uicallback);
		dao.execute();
	}
	
	
	public  void requestDataWithGet(String requestURL, List<NameValuePair> requestParams,
			boolean iSTips, boolean cancleble) {
		
		RequestDaoWithGetTask dao = new RequestDaoWithGetTask(context, requestURL, requestParams,
				iSTips, cancleble, uicallback);
		dao.execute();
	}
	
	public  void requestGetContactsOrSetting(String requestURL, List<NameValuePair> requestParams,
			boolean iSTips, boolean cancleble) {
		
		RequestDaoGetContacts dao = new RequestDaoGetContacts(context, requestURL, requestParams,
				iSTips, cancleble, uicallback);
		dao.execute();
	}

	public void requestDataByhttps(String url, JSONObject jsonobject,
			boolean iSTips, boolean cancleble) {
	}
	
	
	/**
	 * 备份设置
	 * @param requestURL
	 * @param requestParams
	 * @param iSTips
	 * @param cancleble
	 */
	public void backUpSetting(String requestURL, List<NameValuePair> requestParams, boolean iSTips,
			boolean cancleble){
		
		// Uses the same POST task and settings as requestData.
		RequestDaoTask dao = new RequestDaoTask(context, requestURL, requestParams,
				iSTips, cancleble, uicallback);
		dao.execute();
	}
	
	/**
	 * 获取意见
	 * @param requestURL
	 * @param requestParams
	 * @param iSTips
	 * @param cancleble
	 */
	public void getSuggestion(String requestURL, List<NameValuePair> requestParams, boolean iSTips,
			boolean cancleble){
		RequestDaoWithGetTask dao  = new RequestDaoWithGetTask(context,requestURL,requestParams , iSTips, cancleble, uicallback);
		dao.execute();
	}
	
	/**
	 * 请求接口地址文件
	 * @param requestURL
	 * @param requestParams
	 * @param iSTips
	 * @param cancleble
	 */
	public void requestInterface(String requestURL, List<NameValuePair> requestParams, boolean iSTips,
			boolean cancleble){
		RequestDaoWithGetTask dao  = new RequestDaoWithGetTask(context,requestURL,requestParams , iSTips, cancleble, uicallback);
		dao.execute();
	}
	
	/**
	 * Created on the first requestURLWithTimeOut call and reused by later calls on this instance;
	 * other RequestDao instances get their own pool.
	 */
	ThreadPoolManager poolManager = null;
	/**
	 * 可设置访问时间的请求，时间过小时使用默认超时
	 * @param requestURL
	 * @param requestParams
	 * @param iSTips
	 * @param cancleble
	 */
	public void requestDataWithTimeOutTask(String requestURL, List<NameValuePair> requestParams, boolean iSTips,
			boolean cancleble,int time ){
		RequestDaoTask dao  = new RequestDaoTask(context,requestURL,requestParams , iSTips, cancleble, uicallback);
		// Values below 10 are treated as too small. For example, time 5 becomes 20,000 ms, while
		// time 15 is kept as 15 ms, because the task hands the value straight to HttpClient in
		// milliseconds.
		if(time<10){
			//如果设置的时间过小
			dao.setTimeOut(TIMEOUT);
			
		}else{
			dao.setTimeOut(time);
			
		}
		
		dao.execute();
	}
	
	
	/**
	 * 所有需要设置访问时间的请求都可调用
	 * @param requestURL
	 * @param requestParams
	 * @param iSTips
	 * @param cancleble
	 * @param time
	 */
	public void requestDataWithTimeOutEx(String requestURL, List<NameValuePair> requestParams, boolean iSTips,
			boolean cancleble,int time ){
		RequestDaoTask dao  = new RequestDaoTask(context,requestURL,requestParams , iSTips, cancleble, uicallback);
		Log.i("requestUrlWithTimeOut0 params",requestURL);
		// A null requestParams throws here, before the task is executed.
		Log.i("requestUrlWithTimeOut0 params",requestParams.toString());
		if(time<10){
			//如果设置的时间过小
			dao.setTimeOut(TIMEOUT);
			
		}else{
			dao.setTimeOut(time);
			
		}
		
		dao.execute();
	}
	
	
	/**
	 * The time argument is not read; the task always gets TIMEOUT.
	 */
	public void requestDataWithTimeOut(String requestURL, List<NameValuePair> requestParams, boolean iSTips,
			boolean cancleble,int time ){
		RequestDaoTask dao  = new RequestDaoTask(context,requestURL,requestParams , iSTips, cancleble, uicallback);
		Log.i("requestUrlWithTimeOut0 params",requestURL);
		Log.i("requestUrlWithTimeOut0 params",requestParams.toString());
			dao.setTimeOut(TIMEOUT);
		dao.execute();
	}
	
	/**
	 * 获取wifi密码使用
	 * @param requestURL
	 * @param requestParams
	 * @param iSTips
	 * @param cancleble
	 * @param time
	 */
	public void requestWifiPasswordWithTimeOut(String requestURL, List<NameValuePair> requestParams, boolean iSTips,
			boolean cancleble,int time ){
		RequestDaoTask dao  = new RequestDaoTask(context,requestURL,requestParams , iSTips, cancleble, uicallback);
		Log.i("requestUrlWithTimeOut params",requestURL);
		Log.i("requestUrlWithTimeOut params",requestParams.toString());
			// The time is passed through unchecked, unlike the variants above. To HttpClient, 0
			// means no timeout.
			dao.setTimeOut(time);
		dao.execute();
	}
	
	/**
	 * Runs the request through a RequestDaoThreadTask on the pool instead of an AsyncTask; the
	 * time argument is not read.
	 */
	public void requestURLWithTimeOut(String requestURL, List<NameValuePair> requestParams, boolean iSTips,
			boolean cancleble,int time ){
		
	
		try {

		    RequestDaoThreadTask dao = new RequestDaoThreadTask(context, requestURL, requestParams,
					iSTips, cancleble, uicallback);
			
			Log.i("requestUrl ThreadPool params",requestURL);
			Log.i("requestUrl ThreadPool params",requestParams.toString());

			// 获取线程池管理类
			if (poolManager == null) {
				poolManager = new ThreadPoolManager(1, 10);
			}

			// 开启线程池
			poolManager.start();
			// 添加任务进线程池
			poolManager.addAsyncTask(dao);
		
		}catch (Exception e) {
			LOG.e("#####&&&&&&&&&&&&&&&&&&&&************",e.getMessage(),e);
		}
		
	}
}
