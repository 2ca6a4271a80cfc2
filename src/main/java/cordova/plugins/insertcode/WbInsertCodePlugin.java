/*
 * Forwards analytics calls from the web layer to the shared UmsAgent instance: execute maps the
 * actions onEvent, onEventJSON and uploadUserInfo to agent calls, and onMessage reports each
 * finished page URL.
 */
package cordova.plugins.insertcode;

import com.wbtech.ums.UmsAgent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WbInsertCodePlugin extends CordovaPlugin {

	public static UmsAgent ums = null;

	/**
	 * 初始化私有属性参数
	 */
	private void init() {
		// The agent is a static field created on first execute, so all plugin instances share it.
		if (ums == null) {
			ums = UmsAgent.getInstance();
		}
	}

	/**
	 * 插码处理方法
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		// 初始化数据
		init();
		try {
			if ("onEvent".equals(action)) {// 自定义事件
				String eventId = args.getString(0);
				try {
					String eventValue = args.getString(1);
					// A second argument such as "5" sends onEvent(id, 5); a missing or non-integer
					// one like "abc" throws and falls back to onEvent(id).
					Integer value = Integer.parseInt(eventValue);
					ums.onEvent(eventId, value.intValue());
				} catch (Exception e1) {
					// 参数转换失败，则直接，原事件处理
					try {
						ums.onEvent(eventId);
					} catch (Exception e2) {
						// 忽略任何处理
					}
				}
				callbackContext.success("成功");
			} else if ("onEventJSON".equals(action)) {
				String eventId = args.getString(0);
				String eventJson = args.getString(1);
				try {
					ums.onEventJSON(eventId, eventJson);
				} catch (Exception e1) {
				}
				callbackContext.success("成功");
			} else if ("uploadUserInfo".equals(action)) {
				String userId = args.getString(0);
				if (userId != null) {
					try {
						ums.postUserIdentifier(userId);
					} catch (Exception e1) {
					}
				}
				callbackContext.success("成功");
			} else {
				// Returning false tells Cordova the action is not handled.
				return result;
			}
		} catch (Exception e1) {
			// Reached when getString finds too few arguments.
			callbackContext.error("插码提交失败");
		}
		return true;
	}

	@Override
	public Object onMessage(String id, Object data) {
		if ("onPageFinished".equals(id)) {
			String url = (String) data;
			if (url != null) {
				if ((url.indexOf("#") >= 0) && (url.lastIndexOf("http") >= 0)) {
					url = url.substring(url.lastIndexOf("http"));
				} else if ((url.indexOf("#") >= 0)
						&& (url.lastIndexOf("www/") >= 0)) {
					url = url.substring(url.lastIndexOf("www/"));
				}
			}
			ums.postWebPage(url);
		}
		return super.onMessage(id, data);
	}
}
