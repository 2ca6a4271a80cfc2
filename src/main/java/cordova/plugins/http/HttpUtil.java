/*
 * Sends form-encoded HTTP POST requests whose single para field can be encrypted with SimpleDes,
 * and whose reply can be decrypted with the same key. The short postRequest overload supplies a
 * built-in key and delegates to the full one. The full one wraps its arguments in a
 * CordovaHttpPost, so its security setup, headers and options reach the HttpRequest before the
 * form is sent. inserCode runs postRequest on a new thread.
 */
package cordova.plugins.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenreren.tianyi.Servers;

import cordova.plugins.des.DataDirection;
import cordova.plugins.des.SimpleDes;

import java.util.HashMap;

public class HttpUtil {

	/**
	 * Uses the fixed built-in key; the overload below does the actual request.
	 */
	public static String postRequest(String actionUrl,String timeout ,
			String params, boolean encryptParams, boolean decryptResult)
			throws Exception {
		return postRequest(actionUrl,timeout,params,encryptParams,decryptResult,"t2b4h6y4l5");
	}
	/**
	 * http post 请求
	 */
	public static String postRequest(String actionUrl,String timeout ,
									 String params, boolean encryptParams, boolean decryptResult,String key)
			throws Exception {
		// The timeout string goes into the options map that initOptions applies. Parameters travel
		// as one form field named para, encrypted first when encryptParams is true. Encryption
		// runs before the try, so a failure there is thrown to the caller.
		HashMap<String, Object> mOptions = new HashMap<>();
		mOptions.put("timeout", timeout);
		HashMap<String, Object> mParam = new HashMap<>();
		mParam.put("para", encryptParams ? SimpleDes.encrypt(key, params, DataDirection.TO_SERVER) : params);
		HashMap<String, String> mHeaders = new HashMap<>();
		CordovaHttpPost mCordovaHttpPost = new CordovaHttpPost(actionUrl, mParam, mHeaders,mOptions);
		String result = null;
		// Any exception inside this block is caught and dropped, leaving result null, so callers
		// must treat null as failure.
		try {
			HttpRequest request = HttpRequest.post(Servers.address(actionUrl));
			mCordovaHttpPost.setupSecurity(request);
			request.acceptCharset("UTF-8");
			request.headers(mCordovaHttpPost.getHeaders());
			request.initOptions(mCordovaHttpPost.getOptions());
			request.form(mCordovaHttpPost.getParams());
			request.code();
			result = request.body("UTF-8");
			// Decryption uses the same key as encryption, with the FROM_SERVER direction.
			if (decryptResult)
				result = SimpleDes.decrypt(key, result, DataDirection.FROM_SERVER);
			
		} catch (Exception e) {
			
		}
		return result;
	}
	
	public static void commonLog(int Priority , String tag , String msg){
		boolean open = false;
		if(open){
			// A null or empty tag falls back to TYSH. The priority then picks the matching Log
			// method, and any other priority value logs nothing.
			if(tag == null || "".equals(tag)) 
				tag = "TYSH";
	        switch(Priority){
	        case Log.VERBOSE:
	            Log.v(tag, msg);
	            break;
	        case Log.DEBUG:
	            Log.d(tag, msg);
	            break;
	        case Log.INFO:
	            Log.i(tag, msg);
	            break;
	        case Log.WARN:
	            Log.w(tag, msg);
	            break;
	        case Log.ERROR:
	            Log.e(tag, msg);
	            break;
	        default:
	        	break;
	        }
		}
	}
	
	//用于插码
	public static void inserCode(final String params) {
		// The request runs on its own thread so the caller is not blocked. The reply is neither
		// decrypted nor returned, and errors only print a stack trace.
		new Thread() {
			@Override
			public void run() {
				try {
					postRequest("http://203.0.113.10:80/jszt/message/uploadUserInfo", "30000", params,
							true, false);
				} catch (Exception mException) {
					mException.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * NetworkInfo.isAvailable.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
