/*
 * Sends one form-encoded POST and returns the response body as a string. The caller's parameter
 * string can be DES-encrypted with the given key before it goes into the single form field "para".
 * It is posted through a MultiHttpClient with the caller's timeout, to the address Servers
 * resolves for the action. A 200 reply is cut down to its outer braced object and can then be
 * decrypted with the same key. Any other status, or any failure, reaches the caller as a
 * RuntimeException.
 */
package com.fenreren.tianyi.plugin.post;

import android.util.Log;

import com.phonegap.api.LOG;
import com.fenreren.tianyi.Servers;

import cordova.plugins.des.DataDirection;
import cordova.plugins.des.SimpleDes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	
	
	/**
	 * timeOut must be a base-10 integer string; otherwise parseInt throws NumberFormatException
	 * before any request is built.
	 */
	public static String postRequest(String actionUrl,String timeOut,String params,boolean outEnc,boolean inEnc,String key){	
        /**
         * 这里是请求的参数
         */
        Map<String, String> map = new HashMap<String, String>();
        String mapValue=params;
        if (outEnc)
		try {
			mapValue = SimpleDes.encrypt(key, params,DataDirection.TO_SERVER);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        map.put("para", mapValue);
        HttpClient httpclient = MultiHttpClient.getHttpClient(Integer.parseInt(timeOut, 10), null, null);
        //创建httpost 
        HttpPost httpPost = new HttpPost(Servers.address(actionUrl));
        //使用NameValuePair来保存要传递的Post参数
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        
        //添加要传递的参数
        for(Entry<String,String> entry : map.entrySet()){
        	list.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
        }
        try{
        	httpPost.setEntity(new UrlEncodedFormEntity(list,HTTP.UTF_8));
        	//发送post请求
        	HttpResponse httpResponse = httpclient.execute(httpPost);
        	//如果状态为200 ok
        	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
        		//获取返回数据
        		String result = EntityUtils.toString(httpResponse.getEntity());
        		//提取{}结构代码段
            	int fir = result.indexOf("({");
            	// This strips a JSONP-style wrapper but keeps the braces: for cb({"a":1}), fir is
            	// 2 and end is 9, so substring(3, 10) gives {"a":1}. If either marker is absent,
            	// the whole body is used.
            	int end = result.lastIndexOf("})");
            	if(fir>=0 && end>=0){
            		result = result.substring(fir+1,end+1);
            	}
        		if (inEnc)
				try {
					result=SimpleDes.decrypt(key, result,DataDirection.FROM_SERVER);
				} catch (Exception e) { 
					throw new RuntimeException(e);
				}
        		Log.d("------ HttpUtil -----", result);
        		return result;
        	} else {
        		LOG.e("调用接口返回", "调用接口为"+actionUrl);
        		// 读完响应体, 连接才回到连接池
        		EntityUtils.consume(httpResponse.getEntity());
        		// This is thrown inside the try, so the catch below wraps it in a second
        		// RuntimeException.
        		throw new RuntimeException("服务器拒绝访问");
        	}
        }catch(Exception e){
        	throw new RuntimeException(e);
        }
	}
}
