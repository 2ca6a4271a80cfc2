/*
 * Runs the telecom account login in two asynchronous stages and reports to JavaScript by
 * evaluating a script. The task in doLogin calls eSurfingLogin in the background. On result 0 it
 * builds a token JSON, stores it in loginEntity and starts UserInfoTask to fetch the profile.
 * UserInfoTask maps the profile into userInfo and calls success, or starts doLogin again. success
 * and error both build a state/loginEntity/userInfo/msg object for executeCallback, so login must
 * run first to set auth and plugin.
 */
package cordova.plugins.surfing;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.chinatelecom.account.exception.TelecomAccountException;
import cn.com.chinatelecom.account.lib.apk.AccountAuthorizeResult;
import cn.com.chinatelecom.account.lib.third.AccountAuthorize;

import com.fenreren.tianyi.Servers;

import cordova.plugins.PluginUtils;
import cordova.plugins.weixin.ThirdpartyLoginEntity;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class SurfingLoginHelper {
	
	/**
	 * Static, so one value is shared by every helper and read by SurfingLogin before SDK
	 * initialisation.
	 */
	public static Boolean register = false;
	private AccountAuthorize auth;
	/**
	 * Passed together with switchAble to eSurfingLogin, unchanged on every attempt, retries
	 * included.
	 */
	private Integer screenChoise = 1;
	private boolean switchAble = false;
	/**
	 * Set only after authorization returns result 0; error includes it when present.
	 */
	private ThirdpartyLoginEntity loginEntity;
	/**
	 * Null until UserInfoTask receives result 0.
	 */
	private JSONObject userInfo;
	
	/**
	 * Target of executeCallback; set by login before any result can be reported.
	 */
	public CordovaPlugin plugin;
	
	/**
	 * auth is kept for later calls on this instance, but SurfingLogin creates a new helper per
	 * login, so each login fetches the instance again.
	 */
	public void login(CordovaPlugin plugin,Context context){
		if(auth == null){
			auth = AccountAuthorize.getInstance(context);
		}
		this.plugin = plugin;
		doLogin();
	}

	public void doLogin(){
		 new AsyncTask(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The background result is null, a TelecomAccountException, or an
				// AccountAuthorizeResult; only the last with result 0 goes on to the profile
				// fetch.
				if(result!=null){
					if(result instanceof TelecomAccountException){
						error("天翼帐号接口错误，请检查天翼帐号和系统的配置");
					}else{
						AccountAuthorizeResult returnData = (AccountAuthorizeResult)result;
						if(returnData.result == 0){
							ThirdpartyLoginEntity loginEntity = new ThirdpartyLoginEntity();
							loginEntity.setType("3");
							loginEntity.setToken(returnData.accessToken);
							loginEntity.setRefreshToken(loginEntity.getToken());
							JSONObject loginEntityJson = new JSONObject();
							try {
								loginEntityJson.put("result", returnData.result);
								loginEntityJson.put("openid", returnData.openId);
								loginEntityJson.put("access_token", returnData.accessToken);
								loginEntityJson.put("refresh_token", returnData.accessToken);
								loginEntityJson.put("expires_in", returnData.atExpiresIn);
							} catch (JSONException e) {
								SurfingLoginHelper.this.error("");
								e.printStackTrace();
							}
							loginEntity.setResponseStr(loginEntityJson.toString());
							// Stored before the profile request so that a later error report can
							// still carry the token data.
							SurfingLoginHelper.this.loginEntity = loginEntity;
							Map<String,String> params = new HashMap<String, String>();
							params.put("accessToken", loginEntity.getToken());
							params.put("clientId", "YOUR_CLIENT_ID");
							params.put("clientIp","YOUR_CLIENT_ID");
							params.put("version", "v1.3");
							// The URL returned by Servers.address replaces the task's default url
							// field.
							new UserInfoTask(params, Servers.address("https://open.e.189.cn/api/oauth2/account/getUserInfo.do")).execute();
						}else{
							error("授权失败");
						}
					}
				}else{
					error("返回为空");
				}
			}
			@Override
			protected Object doInBackground(Object... arg0) {
				// Runs off the main thread and dereferences auth, which login must have set.
				return auth.eSurfingLogin(screenChoise, switchAble);
			}
				
		 }.execute();
	}
	
	//获取用户信息
	private class UserInfoTask extends AsyncTask<Object, Void, JSONObject>{
		/**
		 * Both constructors overwrite this default.
		 */
		private String url = "https://open.e.189.cn/api/oauth2/account/getUserInfo.do";
		/**
		 * False unless the three-argument constructor is used; passed as given to
		 * getHttpResponseData.
		 */
		private boolean isParamsEncrypto = false;
		private Map<String, String> map = null;
		
		public UserInfoTask(Map<String, String> map, String url) {
			this.map = map;
			this.url = url;
		}

		public UserInfoTask(Map<String, String> map, boolean isParamsEncrypto, String url) {
			this.map = map;
			this.url = url;
			this.isParamsEncrypto = isParamsEncrypto;
		}

		@Override
		protected JSONObject doInBackground(Object... arg0) {
			return auth.getHttpResponseData(map, isParamsEncrypto, url);
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			if(result!=null){
				JSONObject userInfoJson = new JSONObject();
				try {
					// getInt throws if "result" is missing or not numeric, which leads to the
					// parse-error report.
					int resultCode = result.getInt("result");
					switch (resultCode) {
					case 0:
						// optString yields an empty string for a missing key, so absent profile
						// fields never fail the parse.
						userInfoJson.put("openid", result.optString("openId"));
						userInfoJson.put("nickname", result.optString("nickName"));
						userInfoJson.put("sex", result.optString("gender"));
						userInfoJson.put("aliasName", result.optString("aliasName"));
						userInfoJson.put("position", result.optString("position"));
						userInfoJson.put("intro", result.optString("intro"));
						userInfoJson.put("userIconUrl", result.optString("userIconUrl"));
						// The same icon URL is also stored under headimgurl.
						userInfoJson.put("headimgurl",result.optString("userIconUrl"));
						userInfoJson.put("userIconUrl2", result.optString("userIconUrl2"));
						userInfoJson.put("userIconUrl3", result.optString("userIconUrl3"));
						userInfoJson.put("msg", result.optString("msg"));
						SurfingLoginHelper.this.userInfo = userInfoJson;
						SurfingLoginHelper.this.success();
						break;
					// These codes restart the whole login, including the authorization step. Any
					// other code is reported as a failure.
					case -100:
					case -103:
						// 重新登录
						doLogin();
						break;
					default:
						SurfingLoginHelper.this.error("获取用户信息失败");
						break;
					}
				} catch (JSONException e) {
					SurfingLoginHelper.this.error("获取用户信息解析错误");
					e.printStackTrace();
				}
			}else{
				SurfingLoginHelper.this.error("用户信息返回为空");
			}
		}
	}
	
	
	/**
	 * 登陆并且获取数据成功了
	 * */
	public void success(){
		// loginEntity is non-null here when called from UserInfoTask, because doLogin stores it
		// before starting that task. The stored response string is parsed again so that it nests
		// as an object, not as a quoted string.
		JSONObject json = new JSONObject();
		try {
			json.put("state", "1");
			json.put("loginEntity", new JSONObject(this.loginEntity.getResponseStr()));
			json.put("userInfo", this.userInfo);
			json.put("msg", "成功");
			executeCallback(0,json.toString());
		} catch (JSONException e) {
			// This fallback sends plain text, not JSON.
			executeCallback(-1,"信息解析错误");
		}
	}
	
	
	/**
	 * 登陆并且获取数据失败了
	 * */
	public void error(String error){
		try {
			JSONObject json = new JSONObject();
			json.put("state", "0");
			// Each part is added only when it is set, so a failed authorization reports just state
			// and msg.
			if(null!=loginEntity)
				json.put("loginEntity", new JSONObject(this.loginEntity.getResponseStr()));
			if(null!=this.userInfo)
				json.put("userInfo", this.userInfo);
			json.put("msg", error);
			executeCallback(-1,json.toString());
		} catch (JSONException e) {
			executeCallback(-1,"{state:'0',loginEntity:'',userInfo:'',msg:'解析出错'}");
		}
	}
	
	/**
	 * 执行cordova，回掉js
	 * */
	private void executeCallback(int errCode,String errMsg){
		 try {
			 // errCode fills the first %s as a bare number; the message fills the second, inside
			 // single quotes.
			 String str = new String("navigator.surfingLogin.excuteCallback(%s,'%s');");
			 // 转义后放入单引号的 js 字符串
			 String escaped = errMsg.replace("\\", "\\\\").replace("'", "\\'");
			 // Any failure here is swallowed, and JavaScript then receives nothing.
			 PluginUtils.exeuteScript(plugin,String.format(str, errCode,escaped));
		 } catch (Exception e) {
		 }
	}
	
}
