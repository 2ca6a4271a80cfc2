/*
 * Bridges web-page calls to the desktop widget: each execute call first binds WidgetWindowManager
 * to the application context and fetches its shared WidgetEntity. The "get" action reports the
 * entity's fields as JSON. The other actions first overwrite fields from the positional argument
 * array via initParams and then act. Show, hide and update change entity flags at once but hand
 * the window work to a Handler, so a returned result means the work was queued, not finished. For
 * an asynchronous update, the plugin and callback id are stored in the entity so the page can be
 * answered later.
 */
package com.fenreren.tianyi.plugin.widget;

import android.os.Handler;

import com.phonegap.api.LOG;
import com.phonegap.api.Plugin;

import cordova.plugins.widget.WidgetEntity;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phonegap调用桌面插件
 * 
 */
public class WidgetPlugin extends Plugin {

	/**
	 * Bound to the Looper of the thread that constructs the plugin; every posted widget operation
	 * runs on that thread, after execute has returned.
	 */
	private Handler handler = new Handler();

	@Override
	public PluginResult execute(String action, JSONArray jsonArr, String callback) {
		PluginResult jsResult = null;
		LOG.e("WidgetPlugin", "调用插件开始");
		// Runs on every call and before the entity is read, so the manager has a context whichever
		// action arrives first.
		WidgetWindowManager.initContext(this.cordova.getActivity().getApplicationContext());
		LOG.e("WidgetPlugin", "调用插件开始1");
		WidgetEntity widgetEntity = WidgetWindowManager.getWidEntity();
		LOG.e("WidgetPlugin", "调用插件开始2");
		// 获取相关参数
		LOG.e("WidgetPlugin", "调用插件开始3");
		if ("get".equals(action)) {
			JSONObject json = new JSONObject();
			// 取参数
			try {
				json.put("type", widgetEntity.getType());
				json.put("show", widgetEntity.getShow());
				json.put("showType", widgetEntity.getShowType());
				json.put("login", widgetEntity.getLogin());
				json.put("interfaceType", widgetEntity.getInterfaceType());
				json.put("enable", widgetEntity.getEnable());
				json.put("alpha", widgetEntity.getAlpha());
				json.put("phoneNum", widgetEntity.getPhoneNum());
				json.put("token", widgetEntity.getToken());
				json.put("params", widgetEntity.getParams());
				// 将这些参数组合成json
				LOG.e("WidgetPlugin", "获取数据成功*********");
				// 返回成功数据
				jsResult = new PluginResult(PluginResult.Status.OK, json.toString());
			} catch (JSONException e) {
				// A JSON failure still answers OK, with an empty object, so the page receives no
				// error for this action.
				jsResult = new PluginResult(PluginResult.Status.OK, "{}");
			}
		} else {
			// 初始化
			if (!initParams(widgetEntity, jsonArr)) {
				// 返回数据：异常错误
				jsResult = new PluginResult(PluginResult.Status.ERROR, "参数有误！");
			} else {
				// Reached only after the arguments were applied; any action other than show, hide
				// or update leaves jsResult null, and that null is returned.
				if ("show".equals(action)) { // 显示
					try {
						// The flags are set synchronously, so a following "get" already sees them
						// even though showWidget has not yet run.
						widgetEntity.setShow("1");
						widgetEntity.setEnable("1");
						handler.post(new Runnable() {
							public void run() {
								WidgetWindowManager.showWidget();
							}
						});
						jsResult = new PluginResult(PluginResult.Status.OK, "success");
					} catch (Exception e) {
						e.printStackTrace();
						jsResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
					}

				} else if ("hide".equals(action)) { // 隐藏
					try {
						widgetEntity.setShow("0");
						widgetEntity.setEnable("0");
						handler.post(new Runnable() {
							public void run() {
								WidgetWindowManager.hideWidget();
							}
						});
						jsResult = new PluginResult(PluginResult.Status.OK, "success");
					} catch (Exception e) {
						jsResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
					}

				} else if ("update".equals(action)) { // 更新数据
					try {
						LOG.e("WidgetPlugin", "获取数据成功1234234*********");

						// Storing the plugin and callback id lets later code answer this same
						// call; the values from any earlier update are overwritten.
						widgetEntity.setWidgetPlugin(WidgetPlugin.this); // 插件指针注入实体
						widgetEntity.setCallback(callback); // 动作注入实体
						// refresh comes from argument index 10 or is kept from an earlier call,
						// since initParams leaves the old value when the new one is blank.
						if("1".equals(widgetEntity.getRefresh())){ // 如果是要异步处理
							handler.post(new Runnable() {
								public void run() {
									WidgetWindowManager.update(handler);
								}
							});
							// NO_RESULT with keepCallback leaves the page's callback open, so the
							// work posted through the handler can still answer it later.
							jsResult = new PluginResult(PluginResult.Status.NO_RESULT, "");
							jsResult.setKeepCallback(true);
							return jsResult;
						}else{ //同步处理
							handler.post(new Runnable() {
								public void run() {
									// A null handler selects the synchronous path; OK is returned
									// immediately, before this runs.
									WidgetWindowManager.update(null);
								}
							});
							jsResult = new PluginResult(PluginResult.Status.OK, "success");
						}
					} catch (Exception e) {
						jsResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
					}
				}
				LOG.e("WidgetPlugin", "调用插件完成");
			}
		}

		return jsResult;
	}

	// 初始化插件默认参数
	private boolean initParams(WidgetEntity widgetEntity, JSONArray jsonArr) {
		// A missing argument array is accepted and leaves the entity as it was.
		if (jsonArr == null) {
			return true;
		}
		// All eleven values are read before any is stored, so an array with fewer than 11 elements
		// throws here, nothing is changed and false is returned.
		try {
			// 1.取值
			String type = jsonArr.getString(0);
			// 网页手机号码
			String phoneNum = jsonArr.getString(1);
			// 网页持有token密钥标识
			String token = jsonArr.getString(2);
			// 是否启用
			String enable = jsonArr.getString(3);
			// 强制是否登录（显示）
			String login = jsonArr.getString(4);
			// 默认是否显示桌面
			String show = jsonArr.getString(5);
			// 显示什么地方
			String showType = jsonArr.getString(6);
			// 接口类型
			String interfaceType = jsonArr.getString(7);
			// 请求参数
			String params = jsonArr.getString(8);
			// 透明度
			String alpha = jsonArr.getString(9);
			// 是否需要刷新
			String refresh = jsonArr.getString(10);

			// 将取值设置进实体
			if (type != null && !"".equals(type.trim()) && !"null".equals(type.trim())) {
				// Each field is updated only when its argument is non-blank and not the text
				// "null"; e.g. ["1", "", "null", ...] sets type to "1" and keeps the stored phone
				// number and token.
				widgetEntity.setType(type);
			}
			if (phoneNum != null && !"".equals(phoneNum.trim()) && !"null".equals(phoneNum.trim())) {
				widgetEntity.setPhoneNum(phoneNum);
			}
			if (token != null && !"".equals(token.trim()) && !"null".equals(token.trim())) {
				widgetEntity.setToken(token);
			}
			if (enable != null && !"".equals(enable.trim()) && !"null".equals(enable.trim())) {
				widgetEntity.setEnable(enable);
			}
			if (login != null && !"".equals(login.trim()) && !"null".equals(login.trim())) {
				widgetEntity.setLogin(login);
			}
			if (show != null && !"".equals(show.trim()) && !"null".equals(show.trim())) {
				widgetEntity.setShow(show);
			}
			if (showType != null && !"".equals(showType.trim()) && !"null".equals(showType.trim())) {
				widgetEntity.setShowType(showType);
			}
			if (interfaceType != null && !"".equals(interfaceType.trim()) && !"null".equals(interfaceType.trim())) {
				widgetEntity.setInterfaceType(interfaceType);
			}
			if (params != null && !"".equals(params.trim()) && !"null".equals(params.trim())) {
				widgetEntity.setParams(params);
			}
			if (alpha != null && !"".equals(alpha.trim()) && !"null".equals(alpha.trim())) {
				widgetEntity.setAlpha(alpha);
			}
			if (refresh != null && !"".equals(refresh.trim()) && !"null".equals(refresh.trim())) {
				widgetEntity.setRefresh(refresh);
			}
			// 将实体设置进桌面管理类
			WidgetWindowManager.setWidgetEntity(widgetEntity);
			// The token is masked as *** in the log; the other values are logged as passed.
			LOG.e("WidgetPlugin", "传入的参数type=" + type + ";phoneNum=" + phoneNum + ";token=***" + ";enable=" + enable + ";login=" + login + ";show="
					+ show + ";showType=" + showType + ";interfaceType=" + interfaceType + ";params=" + params + ";alpha=" + alpha + ";refresh=" + refresh);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
