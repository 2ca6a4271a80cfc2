/*
 * Holds one widget's settings and runtime links as plain strings. Values arrive either field by
 * field through the setters or all at once through the ten-argument constructor. Most flags are
 * text codes such as "0" or "1" rather than booleans, so callers compare strings. Neither
 * constructor touches the handler, plugin reference, callback name, thread setting or data map, so
 * those must be set separately before use.
 */
package cordova.plugins.widget;

import android.os.Handler;

import com.fenreren.tianyi.plugin.widget.WidgetPlugin;

import java.util.HashMap;
import java.util.Map;

public class WidgetEntity {

	/**
	 * These initial values remain only on the no-argument path; the full constructor overwrites
	 * every field in this group except refresh.
	 */
	private String phoneNum = "";
	private String token = "";
	private String enable = "0";
	private String login = "0";
	private String show = "0";
	private String showType="1";//widget显示类型
	private String interfaceType="1";//接口类型
	private String params = "";
	private String type = "1";
	private String alpha="80";//透明度
	private String refresh="0";//数据刷新
	private String callback;//回调函数
	
	private String threadExcute;//线程如何操作

	private Handler handler = null;
	private Map<String, String> data = new HashMap<String, String>();

	private WidgetPlugin widgetPlugin;

	public WidgetEntity() {

	}

	/**
	 * Null or blank arguments fall back to defaults: enable, login and show become "0", showType
	 * and interfaceType become "1", alpha becomes "81" and params becomes "". phoneNum, token and
	 * type are stored exactly as passed, so they can end up null. For example, a show argument of
	 * " " becomes "0" because isEmpty trims before checking.
	 */
	public WidgetEntity(String phoneNum, String token, String enable,
			String login, String show, String showType,String interfaceType,String alpha,String params,String type) {
		this.phoneNum = phoneNum;
		this.token = token;
		this.enable = (isEmpty(enable) ? "0" : enable);
		this.login = (isEmpty(login) ? "0" : login);
		this.show = (isEmpty(show) ? "0" : show);
		this.type=type;
		this.showType=(isEmpty(showType) ? "1" : showType);
		this.interfaceType=(isEmpty(interfaceType) ? "1" : interfaceType);
		this.alpha=(isEmpty(alpha)?"81":alpha);
		this.params=(isEmpty(params)?"":params);
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	/***
	 * 判断字符是否为空
	 *
	 * @param s
	 * @return
	 */
	private boolean isEmpty(String s) {
		// Whitespace-only text counts as empty, because the string is trimmed before the emptiness
		// test.
		return (s == null || s.trim().isEmpty()) ? true : false;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	/**
	 * Returns the live map rather than a copy, so a caller's edits change this entity's state
	 * directly.
	 */
	public Map<String, String> getData() {
		return data;
	}

	/**
	 * Swaps in the caller's map reference; passing null makes getData return null afterwards.
	 */
	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}


	public String getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getAlpha() {
		return alpha;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	public String getRefresh() {
		return refresh;
	}

	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public WidgetPlugin getWidgetPlugin() {
		return widgetPlugin;
	}

	public void setWidgetPlugin(WidgetPlugin widgetPlugin) {
		this.widgetPlugin = widgetPlugin;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public String getThreadExcute() {
		return threadExcute;
	}

	public void setThreadExcute(String threadExcute) {
		this.threadExcute = threadExcute;
	}

	
	
}
