/*
 * Reads server JSON replies and stores or restores login state through SharedPreferencesUtil.
 * responseStatus and isTokenAlive judge the "result" field, and showResponseError toasts the
 * "description" field. login and saveLoginInfo write the key names that getPhone, getPWD and
 * getLoginUserInfo read, so those keys must stay in step.
 */
package cordova.plugins.wifi;

import android.content.Context;
import android.widget.Toast;

import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.SharedPreferencesUtil;

import java.util.List;

import org.json.JSONObject;

public class ResponseData {
	
	/**
	 * @description 判断接口请求返回状态是否成功
	 * @param jo
	 * @return
	 */
	public static boolean responseStatus(JSONObject jo){
		// A missing key gives empty text here. Success needs text that MethodUtil.isDigit accepts
		// and an integer value of 0. For example, {"result":0} returns true and {"result":5}
		// returns false.
		String result = jo.optString("result");
		if(result != null && MethodUtil.isDigit(result.toString())){
			if(jo.optInt("result") == 0){
				return true;
			}else {
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * @description 判断token是否有效
	 * @param jo
	 * @return
	 */
	public static boolean isTokenAlive(JSONObject jo){
		String result = jo.optString("result");
		// Only a result of -301 counts as an expired token. A missing or non-numeric result makes
		// optInt return its default of 0, so this reports true.
		if(result != null && jo.optInt("result") == -301){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * @description 接口请求返回失败时的界面显示
	 * @param jo
	 */
	public static void showResponseError(JSONObject jo,Context context){
		String description = jo.optString("description");
		// An absent or empty description falls back to the generic "未知错误" message.
		if(description==null || "".equalsIgnoreCase(description.toString())) {
			Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, jo.optString("description"), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showError(Context context){
		
	}
	
	public static void showNoPhoneList(Context context){
		
	}
	
	/**
	 * @description 保存登录返回的token和账号信息
	 * @param jo
	 * @param spUtil
	 * @param phoneNum
	 * @param password
	 */
	public static void login(JSONObject jo,SharedPreferencesUtil spUtil,String phoneNum,String password){
		// Fields missing from the reply are saved as empty strings, because optString returns ""
		// for them. Only four keys are written, so AreaCode, areaName and the rest keep whatever
		// saveLoginInfo stored earlier.
		String token = jo.optString("token");
        String passportCode = jo.optString("passportCode");
        spUtil.saveString("token", token);
        spUtil.saveString("passportCode", passportCode);
        spUtil.saveString("account", phoneNum);
        spUtil.saveString("pwd", password);
	}
	
	/**
	 * @description 获取当前登录手机号码
	 * @param spUtil
	 * @return
	 */
	public static String getPhone(SharedPreferencesUtil spUtil){
		return  spUtil.getString("account", "");
	}
	
	/**
	 * @description 获取当前登录密码
	 * @param spUtil
	 * @return
	 */
	public static String getPWD(SharedPreferencesUtil spUtil){
		return  spUtil.getString("pwd", "");
	}
	
	
	public static void saveLoginInfo(UserInfo userInfo,SharedPreferencesUtil spUtil,String phone,String pwd,String serialization){
		spUtil.saveInt("LoginTypeTel", userInfo.getLoginTypeTel());
		//最后登录号码的归属地编码
		spUtil.saveString("AreaCode", userInfo.getAreaCode());
		spUtil.saveString("token", userInfo.getToken());
		spUtil.saveString("passportCode", userInfo.getPassportCode());
		//保存登录账号
		spUtil.saveString("account", phone);
		spUtil.saveString("pwd", pwd);
		//保存当前登录的号码归属地
		spUtil.saveString("areaName", userInfo.getAreaName());
		spUtil.saveString("brandAccounts", serialization);
	}
	
	public static UserInfo getLoginUserInfo(SharedPreferencesUtil spUtil){
		// Each field falls back to "" or 0 when its key was never saved. The stored password is
		// not copied into the result. Brand accounts come from the text that saveLoginInfo stored
		// under "brandAccounts".
		UserInfo userInfo = new UserInfo();
		userInfo.setAccount(spUtil.getString("account", ""));
        userInfo.setLoginTypeTel(spUtil.getInt("LoginTypeTel", 0));
        userInfo.setAreaCode(spUtil.getString("AreaCode", ""));
        userInfo.setPassportCode(spUtil.getString("passportCode", "")); 
        userInfo.setToken(spUtil.getString("token", ""));
        userInfo.setAreaName(spUtil.getString("areaName", ""));
        String jsonString = spUtil.getString("brandAccounts", "");
        List<BrandAccount> brandList = spUtil.deSerialization(jsonString);
		userInfo.setBrandList(brandList);
		
		return userInfo;
	}
}
