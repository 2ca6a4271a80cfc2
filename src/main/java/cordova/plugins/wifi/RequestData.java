/*
 * Builds the form parameters for MAC lookup requests, mixing fixed client fields with the passport
 * code, token and area code from UserInfo.
 */
package cordova.plugins.wifi;

import com.zalvilio.mobilemanager.model.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestData {
	
	/**
	 * @description mac地址的参数
	 * @param userInfo
	 * @param mac
	 * @return
	 */
	public static List<NameValuePair> getMacParam(UserInfo userInfo,String mac){
		// Adds seven pairs in a fixed order, with the MAC text placed unchanged under "macArray".
		// The timestamp is the current epoch time in milliseconds, so every call yields a fresh
		// value.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId","YOUR_APP_ID"));  
		params.add(new BasicNameValuePair("passportCode",userInfo.getPassportCode()));  
		params.add(new BasicNameValuePair("token",userInfo.getToken()));  
		params.add(new BasicNameValuePair("clientType","android"));  
		params.add(new BasicNameValuePair("timestamp",String.valueOf(Calendar.getInstance().getTimeInMillis())));  
		params.add(new BasicNameValuePair("brandZone",userInfo.getAreaCode()));
		params.add(new BasicNameValuePair("macArray",mac));
		return params;
		
	}
	
	/**
	 * Produces the same keys in the same order as getMacParam and differs only in the argument
	 * name, so a change to one needs the same change in the other.
	 */
	public static List<NameValuePair> getMacListParam(UserInfo userInfo,String macList){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId","YOUR_APP_ID"));  
		params.add(new BasicNameValuePair("passportCode",userInfo.getPassportCode()));  
		params.add(new BasicNameValuePair("token",userInfo.getToken()));  
		params.add(new BasicNameValuePair("clientType","android"));  
		params.add(new BasicNameValuePair("timestamp",String.valueOf(Calendar.getInstance().getTimeInMillis())));  
		params.add(new BasicNameValuePair("brandZone",userInfo.getAreaCode()));
		params.add(new BasicNameValuePair("macArray",macList));
		return params;
		
	}
}
