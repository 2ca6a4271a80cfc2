/*
 * Keeps one floating overlay window that shows mobile data usage, with its settings stored as one
 * row per type in an SQLite table. All state is static and shared by every method, so initContext
 * or init must run first to supply a database and, for drawing, a service and window manager.
 * showWidget and update decide whether to fetch fresh data through updateWidgetData, which posts
 * to a remote interface and hands the JSON to handleResult; that builds the display map and, on
 * the synchronous path, calls update again to create or refresh the view. showOrHideWidget shows
 * the window while a home-screen app is in the foreground and hides it otherwise, and
 * destroyWidget removes the view and, once the widget is disabled, stops the service and clears
 * the shared state.
 */
package com.fenreren.tianyi.plugin.widget;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.fenreren.tianyi.plugin.post.HttpUtil;
import cordova.plugins.io.sqlc.DBHelper;
import cordova.plugins.widget.WidgetEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetWindowManager {
	
	/**
	 * Used to open the database and to start or stop WidgetService; set by initContext and cleared
	 * when a disabled widget is destroyed.
	 */
	private static Context context;
	
    /**
     * Whether this is null decides if showWidget can draw directly or must start WidgetService
     * first.
     */
    private static Service currentService;
	
	private static WindowManager widgetManager;
	
	private static SQLiteDatabase widgetDB;
	
	/**
	 * Non-null exactly while the overlay is attached; create checks it so a second window is never
	 * added.
	 */
	private static WidgetDesktopView desktopView;
	
	/**
	 * Built once and reused on later re-adds, so the window's start position is only computed the
	 * first time.
	 */
	private static WindowManager.LayoutParams desktopViewParams;
	
	/**
	 * Cached entity, loaded lazily from the table; null until loaded, after setWidgetEntity(null),
	 * or after a disabled widget is destroyed.
	 */
	public static WidgetEntity widgetEntity;
	
	private static String INTERFACE_PREFIX = "http://203.0.113.10:80/jszt";
	
	private static Map<String, String> interfaceMap = new HashMap<String, String>();
	
	/**
	 * Only the first context is kept; any later call is ignored, table creation included. If
	 * opening the database fails, the error is printed and the context stays set.
	 */
	public static void initContext(Context con) {
		if(context == null) {
			context = con;
			try{
				if(widgetDB == null) {
					widgetDB = new DBHelper(context).getWritableDatabase();
				}
				// The untyped column order here must match the ten insert placeholders and the
				// cursor indices 0 to 9 in toWidgetEntity.
				widgetDB.execSQL("CREATE TABLE IF NOT EXISTS ztWidget(phoneNum,token,isEnable,loginStatus,isShow,showType,interfaceType,alpha,params,type)");
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Keeps the first service. The database is opened from the service's application context only
	 * if initContext has not opened it already.
	 */
	public static void init(Service service){
		if(currentService == null){
			currentService = service;
		}
		if(widgetDB == null) {
			widgetDB = new DBHelper(currentService.getApplicationContext()).getWritableDatabase();
		}
		if(widgetManager == null) {
			widgetManager = (WindowManager) currentService.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}
	}
	
	/**
	 * Never returns null: it falls back to the stored type "1" row and then to an empty entity.
	 * Unlike getWidgetEntity, a failed read does not stop the service.
	 */
	public static WidgetEntity getWidEntity(){
		if(widgetEntity == null) {
			widgetEntity = getWidgetEntityDB("1");
		}
		if(widgetEntity == null) {
			widgetEntity = new WidgetEntity();
		}
		return widgetEntity;
	}
	
	/**
	 * A null entity skips the database but still clears the cache. String.valueOf stores any null
	 * field as the text "null".
	 */
	public static void setWidgetEntity(WidgetEntity entity){
		if(entity != null){
			if(widgetDB == null) {
				widgetDB = new DBHelper(context).getWritableDatabase();
			}
			// values are bound as arguments so quotes in them cannot break the statement
			Object[] values = new Object[]{
					String.valueOf(entity.getPhoneNum()),
					String.valueOf(entity.getToken()),
					String.valueOf(entity.getEnable()),
					String.valueOf(entity.getLogin()),
					String.valueOf(entity.getShow()),
					String.valueOf(entity.getShowType()),
					String.valueOf(entity.getInterfaceType()),
					String.valueOf(entity.getAlpha()),
					String.valueOf(entity.getParams()),
					String.valueOf(entity.getType())};
			// Deleting every row of this type before inserting leaves exactly one row per type.
			widgetDB.execSQL("delete from ztWidget where type=?", new Object[]{String.valueOf(entity.getType())});
			widgetDB.execSQL("insert into ztWidget values(?,?,?,?,?,?,?,?,?,?)", values);
		}
		widgetEntity = entity;
	}
	
	/**
	 * The type is only used when nothing is cached yet; otherwise the cached entity is shown.
	 */
	public static void showWidget(String type) {
		getWidgetEntity(type);
		showWidget();
	}
	
	/**
	 * With no service yet, this only starts WidgetService with the start action, and drawing waits
	 * for a later call.
	 */
	public static void showWidget(){
		if(currentService == null){
			Intent intent = new Intent(context, WidgetService.class);
			intent.setAction("com.fenreren.tianyi.plugin.widget.action.widgetStart");
			context.startService(intent);
		}else{
			if(widgetEntity != null && currentService != null) {
				//需要显示 且 窗口数据为空 且 需要刷新时,先更新数据
				if("1".equals(widgetEntity.getShow()) && !"0".equals(widgetEntity.getLogin()) && widgetEntity.getData().get("showKey") == null && !"0".equals(widgetEntity.getRefresh())) {
					// On this path the window appears only after handleResult calls update(null)
					// with the fetched data.
					updateWidgetData();
				}else{
					create();
				}
			}
		}
	}
	
	public static void hideWidget(){
		if(widgetEntity != null && currentService != null) {
			destroy();
		}
	}
	
	/**
	 * Does nothing unless the entity is enabled and no view is attached, so repeated calls are
	 * harmless.
	 */
	public static void create() {
		if(widgetEntity != null && currentService != null && "1".equals(widgetEntity.getEnable()) && desktopView == null) {
				createWidget(widgetEntity.getType());
		}	
	}
	
	/**
	 * The handler stored here makes updateWidgetData fetch on a background thread. A pending
	 * refresh takes priority over drawing.
	 */
	public static void update(Handler handler) {
		if(widgetEntity != null && currentService != null) {
			widgetEntity.setHandler(handler);
			//需要刷新
			if("1".equals(widgetEntity.getRefresh())) {
				updateWidgetData();
			}else if("1".equals(widgetEntity.getEnable())) {
				//窗口没有存在 且 需要显示 需要创建窗口 
				if(desktopView == null && "1".equals(widgetEntity.getShow())) {
					createWidget(widgetEntity.getType());
				}else if("1".equals(widgetEntity.getShow())) {
					//窗口可能已经存在,进行刷新
					updateWidget(widgetEntity.getType());
				}else if("0".equals(widgetEntity.getShow())) {
					//窗口之前被删除了.但是以前显示
					createWidget(widgetEntity.getType());
				}
			}
		}else{
			// Without a service, the only action is starting it, and only when both refresh and
			// show are "1".
			if(widgetEntity != null) {
				widgetEntity.setHandler(handler);
				if("1".equals(widgetEntity.getRefresh())) {
					if("1".equals(widgetEntity.getShow()) && currentService == null){
						Intent intent = new Intent(context, WidgetService.class);
						intent.setAction("com.fenreren.tianyi.plugin.widget.action.widgetStart");
						context.startService(intent);
					}
				}
			}
		}
	}
	
	public static void destroy(){
			if(widgetEntity != null) {
				destroyWidget(widgetEntity.getType());
			}
	}
	
	/**
	 * When there is no display text yet and the login is not "0", this requests a fetch instead of
	 * drawing. Only type "1" is ever drawn.
	 */
	private static void createWidget(String type){
		if(widgetEntity != null) {
			if(widgetEntity.getData().get("showKey") == null && !"0".equals(widgetEntity.getLogin())) {
				widgetEntity.setRefresh("1");
				widgetEntity.setEnable("1");
				update(null);
			}else{
				widgetEntity.getData().put("alpha", widgetEntity.getAlpha());
				Map<String,String> data = widgetEntity.getData();
				if("1".equals(type)) {
					//准备数据
					int screenWidth = widgetManager.getDefaultDisplay().getWidth(); 
					int screenHeight = widgetManager.getDefaultDisplay().getHeight();
					
					if(desktopView == null) {
						desktopView = new WidgetDesktopView(currentService.getApplicationContext(),data);
						
						if(desktopViewParams == null) {
							desktopViewParams = new LayoutParams();
							desktopViewParams.type = LayoutParams.TYPE_PHONE;
							desktopViewParams.format = PixelFormat.RGBA_8888;
					        desktopViewParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
					        desktopViewParams.gravity = Gravity.LEFT | Gravity.TOP;
					        desktopViewParams.width = WidgetDesktopView.viewWidth;
					        desktopViewParams.height = WidgetDesktopView.viewHeight;
					        // The window's left edge starts at the screen width, at half the
					        // height; for example, 1080x1920 gives x=1080, y=960.
					        desktopViewParams.x = screenWidth;
					        desktopViewParams.y = screenHeight / 2;
						}
						desktopView.setmParams(desktopViewParams);
				        widgetManager.addView(desktopView, desktopViewParams);
					}
					// Runs even when the view already existed, so a repeat call refreshes its
					// content.
					desktopView.updateData(currentService.getApplicationContext(), data);
					widgetEntity.setShow("1");
				}
			}
		}
	}

	/**
	 * Does nothing while no view is attached.
	 */
	private static void updateWidget(String type){
		if(widgetEntity != null) {
			widgetEntity.getData().put("alpha", widgetEntity.getAlpha());
			Map<String,String> data = widgetEntity.getData();
			if("1".equals(type) && desktopView != null) {
				desktopView.updateData(currentService.getApplicationContext(),data);
			}
		}
	}
	
	/**
	 * For type "1", the view is removed and show set to "0". Only when enable is "0" is the
	 * service stopped and all shared state cleared, which lets a later initContext set a new
	 * context. Other types are marked hidden and the service is stopped.
	 */
	private static void destroyWidget(String type){
		if(type != null){
			if("1".equals(type) && widgetManager != null) {
				try{
					if(desktopView != null) {
						widgetManager.removeView(desktopView);
					}
					desktopView = null;
					widgetEntity.setShow("0");
					if("0".equals(widgetEntity.getEnable())) {
						if(context != null) {
							context.stopService(new Intent(context,WidgetService.class));
						}
						context = null;
						widgetEntity = null;
						currentService = null;
						widgetManager = null;
					}
				}catch(Exception ex){
					if(context != null) {
						widgetEntity.setShow("0");
						context.stopService(new Intent(context,WidgetService.class));
					}
					ex.printStackTrace();
				}
			}else{
				if(widgetEntity != null) {
					widgetEntity.setShow("0");
				}
				if(context != null) {
					context.stopService(new Intent(context,WidgetService.class));
				}
			}
		}
	}
	
	/**
	 * Returns the cache without reading the table when it is set. On any exception the service is
	 * stopped and the cache stays null.
	 */
	private static WidgetEntity getWidgetEntity(String type) {
		if(widgetEntity == null) {
			try{
					if(widgetDB == null) {
						widgetDB = new DBHelper(context).getWritableDatabase();
					}
					if(widgetDB == null) {
						return null;
					}
				Cursor cursor = widgetDB.rawQuery("select * from ztWidget where type = ?", new String[]{type});
				//如果没有查询出来就是空
				widgetEntity = toWidgetEntity(cursor);
			}catch(Exception e){
				try{
					context.stopService(new Intent(context,WidgetService.class));
				}catch(Exception ex){}
			}
		}
		return widgetEntity;
	}
	
	/**
	 * Leaves the cache untouched; any exception is swallowed and gives null.
	 */
	private static WidgetEntity getWidgetEntityDB(String type) {
		WidgetEntity entity = null;
		try {
			if (widgetDB == null) {
				widgetDB = new DBHelper(context).getWritableDatabase();
			}
			Cursor cursor = widgetDB
					.rawQuery("select * from ztWidget where type = ?",
							new String[] { type });
			entity = toWidgetEntity(cursor);
		} catch (Exception e) {
		}
		return entity;
	}
	
	/**
	 * Reads only the first row, by column position; an empty result gives null.
	 */
	private static WidgetEntity toWidgetEntity(Cursor cursor) {
		WidgetEntity entity = null;
		if (cursor != null && cursor.moveToFirst()) {
			String phoneNum = cursor.getString(0);
			String token = cursor.getString(1);
			String enable = cursor.getString(2);
			String login = cursor.getString(3);
			String show = cursor.getString(4);
			String showType = cursor.getString(5);
			String interfaceType = cursor.getString(6);
			String alpha = cursor.getString(7);
			String params = cursor.getString(8);
			String type = cursor.getString(9);
			entity = new WidgetEntity(phoneNum, token, enable, login, show,
					showType, interfaceType, alpha, params, type);
		}
		return entity;
	}
	
	/**
	 * Compares the package of the single top running task with every package that answers a HOME
	 * intent. Requires currentService to be set.
	 */
	private static boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) currentService.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		return getHomes().contains(rti.get(0).topActivity.getPackageName());
	}
	
	private static List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = currentService.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}
	
	static {
		interfaceMap.put("interfaceType1", "/rest/getNewFlowSearch");
		interfaceMap.put("interfaceType2", "/rest/getNewFlowSearch");
	}
	
	public static String getInterfaceUrl(String interfaceType) {
		String url = interfaceMap.get("interfaceType"+interfaceType);
		if(url != null) {
			if(url.indexOf("http://") < 0) {
				url = INTERFACE_PREFIX + url;
			}
		}else {
			url = null;
		}
		return url;
	}
	
	/**
	 * Does nothing without an interface type. An empty phone number skips the network and goes
	 * straight to the error display.
	 */
	public static void updateWidgetData() {
		if(widgetEntity != null) {
			String url = widgetEntity.getInterfaceType();
			if(url != null && !"".equals(url)) {
				//更新数据前将refresh标志置为0,不再刷新
				widgetEntity.setRefresh("0");
				// The stored row has no refresh column; clearing refresh in memory is what stops
				// the update(null) after the result from fetching again.
				setWidgetEntity(widgetEntity);
				try {
					if(widgetEntity.getPhoneNum() == null || "".equals(widgetEntity.getPhoneNum().trim())) {
						handleResult(new JSONObject("{}"),false,widgetEntity);
					}else{
						if(widgetEntity.getHandler() != null) {
							// the thread keeps its entity: destroy may drop the static one while it runs
							final WidgetEntity entity = widgetEntity;
							// noCreate is true here, so this thread never draws. The plugin
							// callback reports success or failure instead.
							new Thread(){
								@Override
								public void run(){
									try{
										String jsonTemp = HttpUtil.postRequest(getInterfaceUrl(entity.getInterfaceType()), "30000", entity.getParams(), true, false,"REPLACE_WITH_KEY");
										JSONObject json = new JSONObject(jsonTemp);
										handleResult(json,true,entity);
										if(entity.getHandler() != null) {
											entity.setHandler(null);
											if(entity.getWidgetPlugin() != null) {
												entity.getWidgetPlugin().success(new PluginResult(PluginResult.Status.OK,"success"), entity.getCallback());
											}
										}
									}catch(Exception ex) {
										try {
											handleResult(new JSONObject("{}"),true,entity);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if(entity.getWidgetPlugin() != null) {
											entity.getWidgetPlugin().error(new PluginResult(PluginResult.Status.ERROR,"fail"), entity.getCallback());
										}
									}
								}
							}.start();
						}else{
							try {
								// Here handleResult gets noCreate false, so it calls update(null),
								// which creates or refreshes the window. A JSON parse error is
								// caught by the outer catch, not this one.
								String jsonTemp = HttpUtil.postRequest(getInterfaceUrl(widgetEntity.getInterfaceType()), "30000", widgetEntity.getParams(), true, false,"REPLACE_WITH_KEY");
								JSONObject json = new JSONObject(jsonTemp);
								handleResult(json,false,widgetEntity);
							}catch (RuntimeException ex) {
								try {
									handleResult(new JSONObject("{}"),false,widgetEntity);
									ex.printStackTrace();
								} catch (JSONException e2) {
									e2.printStackTrace();
								}
							}
						}
					}
				} catch (JSONException e) {
					try {
						handleResult(new JSONObject("{}"),false,widgetEntity);
						e.printStackTrace();
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * The parameter shadows the static field, so results go to the entity passed in, which may be
	 * the one a thread captured. A TSR_RESULT other than "0", or any missing field, sets showKey
	 * to "", which is non-null, so createWidget draws instead of fetching again.
	 */
	private static void handleResult(JSONObject json,boolean noCreate,WidgetEntity widgetEntity) {
		Integer total = 0;
		Integer used = 0;
		Integer left = 0;
		Integer percent = 0;
		Integer usedPercent = 0;
		Map<String,String> data;
		try {
			String result = json.getString("TSR_RESULT");
			if(result != null && "0".equals(result.trim())) {
					
					JSONObject obj = json.getJSONObject("qthll");
					if(obj != null) {
						total = obj.getInt("total");//流量总量
						used = obj.getInt("used");//流量已使用量
						left = obj.getInt("left");//流量剩余量
						percent = obj.getInt("percent");//流量剩余率
						// Example: percent 25 gives usedPercent 75. Type "1" shows left and 25, so
						// had is "0"; type "2" shows used and 75, also "0".
						usedPercent = 100 - percent;
					}
					data = new HashMap<String,String>();
					
					Integer showValue = 0;
					Integer showValuePercent = 0;
					
					if("1".equals(widgetEntity.getInterfaceType())) {
						//接口返回的left为剩余数据是M
						showValue = left;
						showValuePercent = percent;
						if(showValuePercent <= 20) {
							data.put("had", "1");
						}else{
							data.put("had", "0");
						}
					}else if("2".equals(widgetEntity.getInterfaceType())) {
						showValue = used;
						showValuePercent = usedPercent;
						if(showValuePercent >= 80) {
							data.put("had", "1");
						}else{
							data.put("had", "0");
						}
					}
					
					//1-->百分比
					if("1".equals(widgetEntity.getShowType())) {
						data.put("showKey",showValuePercent+"%");
						data.put("showPercent",showValuePercent.toString());
					}else if("2".equals(widgetEntity.getShowType())) {
						data.put("showKey",getFormatValue(showValue));
						data.put("showPercent",showValuePercent.toString());
					}
					data.put("alpha", widgetEntity.getAlpha());
					widgetEntity.setData(data);
				}else{	
					Map<String,String> dataErr = new HashMap<String,String>();
					dataErr.put("showKey","");
					dataErr.put("alpha", widgetEntity.getAlpha());
					widgetEntity.setData(dataErr);
				}
		} catch (JSONException e) {
			Map<String,String> dataErr = new HashMap<String,String>();
			dataErr.put("showKey","");
			dataErr.put("alpha", widgetEntity.getAlpha());
			widgetEntity.setData(dataErr);
		}
		// Only the synchronous path redraws from here.
		if(!noCreate) {
			update(null);
		}
		
	}
	
	/**
	 * 返回GB或MB
	 */
	private static String getFormatValue(Integer value) {
		if(value >= 1024){
			float result = value / 1024.0f;
			DecimalFormat df = new DecimalFormat("#.##");
			return df.format(result)+"G";
		}else{
			DecimalFormat df = new DecimalFormat("#.##");
			return df.format(value)+"M";
		}
	}
	
	
	/**
	 * If nothing can be loaded, the service is stopped. A disabled entity is left untouched.
	 */
	public static void showOrHideWidget() {
		
		if (WidgetWindowManager.widgetEntity == null) {
			getWidgetEntity("1");
		}
		if (WidgetWindowManager.widgetEntity == null) {
			if (context != null) {
				context.stopService(new Intent(context, WidgetService.class));
			}
		} else {
			if ("1".equals(WidgetWindowManager.widgetEntity.getEnable())) {
				if (isHome() && ("0".equals(WidgetWindowManager.widgetEntity.getShow())|| desktopView == null)) {
					showWidget();
				} else if (("1".equals(WidgetWindowManager.widgetEntity.getShow()) || desktopView != null) && !isHome()) {
					hideWidget();
				}
			}
		}
	}
	
	/**
	 * Nulling the field makes the next access reopen the database through DBHelper.
	 */
	public static void releaseResources(){
		if(widgetDB != null){
			widgetDB.close();
			widgetDB = null;
		}
	}
	
			
	
}
