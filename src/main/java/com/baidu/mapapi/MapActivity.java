/*
 * Hosts a map view inside a customized layout and drives it from script calls: showMap builds the
 * view on first use, places it in dip-scaled bounds and centers it on the given coordinates or on
 * the first location fix, while markPoints turns a JSON array into an OverItemT overlay plus a
 * hidden pop-up view. The map view and pop-up are static fields, so OverItemT reaches them
 * directly and only one map view is bound at a time; onDestroy clears it. Offline-map calls go to
 * an MKOfflineMap created in onCreate, and each answers by sending a script that calls a
 * BaiduMap.listener entry's win or fail.
 */
package com.baidu.mapapi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendetro.mobile.lbs.BMapApplication;
import com.zendetro.mobile.map.MapHandler;
import com.zendetro.mobile.util.CustomizedLayoutActivity;
import com.zendetro.mobile.util.DensityUtil;

import java.net.URL;
import java.util.ArrayList;

import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图的activity
 * 
 */
public class MapActivity extends CustomizedLayoutActivity implements
		MKOfflineMapListener {
	/** log tag */
	private final static String TAG = MapActivity.class.getCanonicalName();
	/** MapView主控件 */
	static MapView mapView = null;

	/**
	 * Built in onCreate with this activity and handed out through getMapHandler.
	 */
	private MapHandler mapHandler;

	public MapHandler getMapHandler() {
		return mapHandler;
	}

	/** 标注点显示控件 */
	static View popView = null;
	/** 地图是否打开 */
	private boolean isMapShowing = false;

	/** 自定义根布局 */
	private RelativeLayout layout;
	/** app application */
	private BMapApplication app;
	/**
	 * Created and initialised in onCreate, so every offline-map method below needs onCreate to
	 * have run first.
	 */
	private MKOfflineMap mOffline = null;

	/**
	 * Built on the first getLocation call and reused after that; onDestroy unregisters it if it
	 * was set.
	 */
	protected LocationListener mLocationListener;

	protected boolean isLocationDisplayed() {
		// Returns false while no map view exists, including after onDestroy has set the field to
		// null.
		return mapView != null ? (mapView.b.c()) : false;
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The display width and height are stored before the map view is constructed.
		Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		Mj.g = d.getWidth();
		Mj.h = d.getHeight();
		mapHandler = new MapHandler(this);
		// Assigned directly rather than through a(MapView), which throws once a map view is
		// already set.
		mapView = new MapView(this);
		app = (BMapApplication) this.getApplication();
		mOffline = new MKOfflineMap();
		mOffline.init(app.mBMapMan, this);
		ArrayList<MKOLUpdateElement> localMapList = mOffline
				.getAllUpdateInfo();
		// Only logs how many cities have local update info.
		if (localMapList != null && !localMapList.isEmpty()) {
			Log.d("OfflineDemo",
					String.format("has %d city info", localMapList.size()));
			MKOLUpdateElement e = localMapList.get(0);
			int status = e.status;
		}
	}

	/**
	 * 关联MapView
	 * 
	 * @param mMapView
	 */
	public boolean a(MapView mMapView) {
		// Because the field is static, one map view can be bound at a time across all instances;
		// onDestroy resets it to null so a later bind can succeed.
		if (mapView != null)
			throw new RuntimeException("A mapview has been created!!");
		mapView = mMapView;
		Mj.d = mMapView;
		return true;
	}

	/**
	 * 初始化地图控件
	 * 
	 * @param mBMapMan
	 *            BMapManager
	 */
	public boolean initMapActivity(BMapManager mBMapMan) {
		// Returns false for a missing manager, throws when no map view is bound, and otherwise
		// reports whether the map control init returned 1.
		if (mBMapMan == null)
			return false;
		if (mapView == null)
			throw new RuntimeException("A mapview has not been created!!");
		int zoom = 20;
		int colorcount = 40;
		if (Mj.InitMapControlCC(zoom, colorcount) == 1) {
			mapView.a();
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (mapView != null) {
			// Walks the overlays from last to first, turning off location and compass updates on
			// each MyLocationOverlay; once the index drops below zero the list is cleared and the
			// loop ends, so an empty list goes straight to the clearing step.
			for (int i = mapView.getOverlays().size() - 1;; --i) {
				if (i < 0) {
					mapView.getOverlays().clear();
					mapView.b();
					break;
				}
				Overlay overlay = mapView.getOverlays().get(i);
				if (overlay instanceof MyLocationOverlay) {
					MyLocationOverlay myLocationOverlay = (MyLocationOverlay) overlay;
					myLocationOverlay.disableMyLocation();
					myLocationOverlay.disableCompass();
				}
			}
		}
		// A location request still waiting for its fix ends with the screen.
		if (mLocationListener != null) {
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		}
		// Clearing the static field lets a(MapView) bind a view again and makes
		// isLocationDisplayed and clearOverlays do nothing until a new view exists.
		mapView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// When a different map view is registered, this activity's view is put back and, if the
		// map is showing, its current left, top, right and bottom edges are passed on again.
		if (Mj.d != mapView) {
			Mj.d = mapView;
			if (isMapShowing) {
				if (mapView != null)
					mapView.b.a(mapView.getLeft(), mapView.getTop(), mapView.getRight(), mapView.getBottom());
			}
		}
		super.onResume();
	}

	public boolean isMapShowing() {
		return isMapShowing;
	}

	/**
	 * 显示地图
	 * 
	 * @param left
	 *            距离父控件左边排列
	 * @param top
	 *            距离父控件顶部排列
	 * @param width
	 *            地图宽度
	 * @param height
	 *            地图高度
	 * @param zoom
	 *            缩放等级
	 * @param flag
	 *            标注点图片
	 * @param latitude
	 *            纬度，为空时使用当前位置
	 * @param longitude
	 *            经度，为空时使用当前位置
	 */
	public void showMap(Integer left, Integer top, Integer width,
			Integer height, Integer zoom, String flag, Double latitude,
			Double longitude) {
		// The manager is started on every call; closeMap stops it.
		app.mBMapMan.start();
		// The layout is built only on the first call; later calls reuse it and only re-enable,
		// resize, move and recenter the map.
		if (layout == null) {
			layout = new RelativeLayout(getApplicationContext());
			initMapActivity(app.mBMapMan);
			mapView.setBuiltInZoomControls(true);
			mapView.setDrawOverlayWhenZooming(true);
			layout.addView(mapView);
			getRoot().addView(layout);
		}

		mapView.setClickable(true);
		mapView.setEnabled(true);
		MapController mapController = mapView.getController();
		// zoom is unboxed here, so it must not be null.
		mapController.setZoom(zoom);

		// Both coordinates are needed; if either one is null the map waits for the first location
		// fix instead.
		if (latitude != null && longitude != null) {
			// Degrees become integer microdegrees, e.g. 39.915 becomes 39915000; the cast
			// truncates toward zero.
			GeoPoint geoPoint = new GeoPoint(
					(int) (latitude * 1E6), (int) (longitude * 1E6));
			mapView.getController().animateTo(geoPoint);
			try {
				// Builds the argument shape markPoints reads: [[{latitude, longitude, title:"",
				// des:""}], true, flag].
				JSONArray op = new JSONArray();
				JSONArray ar = new JSONArray();
				JSONObject json = new JSONObject();
				json.put("latitude", latitude);
				json.put("longitude", longitude);
				json.put("title", "");
				json.put("des", "");
				ar.put(json);
				op.put(ar);
				op.put(true);
				op.put(flag);
				this.markPoints(op);
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
		} else {
			getLocation(flag);
		}

		// Width, height and margins arrive in dip and are converted to pixels for this screen's
		// density.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(getContext(), width),
				DensityUtil.dip2px(getContext(), height));
		layoutParams.leftMargin = DensityUtil.dip2px(getContext(), left);
		layoutParams.topMargin = DensityUtil.dip2px(getContext(), top);
		layout.setLayoutParams(layoutParams);
		layout.setVisibility(View.VISIBLE);
		isMapShowing = true;
	}

	/**
	 * 关闭地图
	 */
	public void closeMap() {
		// Hiding keeps the layout and map view for the next showMap; before any showMap there is
		// nothing to hide, so only a warning is logged.
		if (layout != null) {
			app.mBMapMan.stop();
			layout.setVisibility(View.GONE);
			isMapShowing = false;
		} else {
			Log.w(TAG, "在地图视图未创建时隐藏地图");
		}
	}

	/**
	 * 获取 最新的位置
	 */
	public void getLocation(final String flag) {
		// The listener is built once, so flag is captured from the first call; later calls
		// re-register the same listener, which still marks with that first flag.
		if (mLocationListener == null) {
			mLocationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					// Null fixes are ignored and leave the listener registered.
					if (location != null) {
						GeoPoint point = new GeoPoint(
								(int) (location.getLatitude() * 1e6),
								(int) (location.getLongitude() * 1e6));
						// Unregistering on the first fix makes each getLocation call a single-shot
						// request.
						app.mBMapMan.getLocationManager().removeUpdates(
								mLocationListener);
						mapView.getController().animateTo(point);
						try {
							JSONArray op = new JSONArray();
							JSONArray ar = new JSONArray();
							JSONObject json = new JSONObject();
							json.put("latitude", location.getLatitude());
							json.put("longitude", location.getLongitude());
							json.put("title", "");
							json.put("des", "");
							ar.put(json);
							op.put(ar);
							op.put(true);// 是否连成线
							op.put(flag);
							markPoints(op);
						} catch (Exception e) {
							Log.e(TAG, e.getLocalizedMessage(), e);
						}
					}
				}
			};
		}
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
	}

	/**
	 * 添加标注点
	 */
	public void markPoints(JSONArray op) throws JSONException {
		// op is [points, connected, optional image path]; getJSONArray and getBoolean throw
		// JSONException to the caller when the first two entries are missing or of the wrong type.
		JSONArray points = op.getJSONArray(0);
		Boolean connected = op.getBoolean(1);
		String imgPath = null;
		if (op.length() > 2) {
			imgPath = op.getString(2);// 创建个所画点的图片
		}
		Drawable marker = null;
		// A blank or missing path uses the packaged iconmarka drawable; a path containing http: is
		// read from that URL, any other path from a local file, and a read that throws falls back
		// to iconmarka as well.
		if (imgPath != null && !(imgPath.trim()).equals("")) {
			if (imgPath.indexOf("http:") != -1) {
				try {
					marker = Drawable.createFromStream(new URL(imgPath)
							.openStream(), "src");
				} catch (Exception e) {
					Log.e(TAG, "can not get image from " + imgPath);
					int resId = getResources().getIdentifier(
							"iconmarka", "drawable",
							getActivity().getPackageName());
					marker = getResources().getDrawable(resId);
				}
			} else {
				try {
					marker = Drawable.createFromPath(imgPath);
				} catch (Exception e) {
					Log.e(TAG, "can not get image from " + imgPath);
					int resId = getResources().getIdentifier(
							"iconmarka", "drawable",
							getActivity().getPackageName());
					marker = getResources().getDrawable(resId);
				}
			}

		} else {
			int resId = getResources().getIdentifier(
					"iconmarka", "drawable",
					getActivity().getPackageName());
			marker = getResources().getDrawable(resId);
		}

		// 图片无法解码时使用默认图标
		if (marker == null) {
			Log.e(TAG, "can not get image from " + imgPath);
			int resId = getResources().getIdentifier(
					"iconmarka", "drawable",
					getActivity().getPackageName());
			marker = getResources().getDrawable(resId);
		}

		// Bounds come from the image's intrinsic size; OverItemT anchors the marker at its bottom
		// center.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		// Each call adds a new overlay, so markers from earlier calls stay until clearOverlays
		// removes them.
		OverItemT overlay = new OverItemT(marker, points, connected, this);
		mapView.getOverlays().add(overlay);
		int resid = getResources().getIdentifier(
				"popview", "layout",
				getActivity().getPackageName());
		// A fresh pop-up is inflated on each call and replaces the static popView that OverItemT
		// uses; pop-ups added by earlier calls stay in the map view, hidden.
		popView = super.getLayoutInflater().inflate(resid, null);
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				Gravity.TOP | Gravity.LEFT));
		// Starts hidden; OverItemT.onTap positions and shows it.
		popView.setVisibility(View.GONE);
	}

	/**
	 * 清除指定覆盖物，当不指定下标时，清除全部覆盖物
	 * 
	 * @param index
	 */
	public void clearOverlays(int index) {
		if (mapView != null) {
			// A non-negative index removes that one overlay, shifting later ones down; any
			// negative index clears them all, and with no map view nothing happens.
			if (index >= 0) {
				mapView.getOverlays().remove(index);
			} else {
				mapView.getOverlays().clear();
			}
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		LOG.d(TAG, "Offline map");
		// For type 0 the state is a city ID whose download progress is logged as a percentage;
		// types 4 and 6 only log, and other types are ignored.
		switch (type) {
		case 0: {
			// 下载进度更新
			Log.d(TAG, String.format("cityid:%d update", state));
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			Log
					.d(TAG, String.format("%s : %d%%", update.cityName,
							update.ratio));
		}
			break;
		case 4:
			// 版本更新提示
			Log.d(TAG, String.format("new offlinemap ver"));
			break;
		case 6:
			// 有新离线地图安装
			Log.d(TAG, String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}

	/**
	 * 根据城市名称查城市ID,结果通过javascript:BaiduMap.listener[城市名称]的win或fail返回
	 * 
	 * @param city
	 */
	public void searchCityId(String city) {
		ArrayList<MKOLSearchRecord> records = mOffline.searchCity(city);
		String quotedCity = JSONObject.quote(city);
		StringBuffer javascript = new StringBuffer("BaiduMap.listener[");
		// Only exactly one match counts, and none or several give fail; e.g. one record with ID 5
		// for 北京 sends BaiduMap.listener["北京"].win("北京","5");.
		if (records != null && records.size() == 1) {
			javascript.append(quotedCity).append("].win(").append(quotedCity).append(
					",").append(JSONObject.quote(String.valueOf(records.get(0).cityID))).append(
					");");
		} else {
			javascript.append(quotedCity).append("].fail(").append(quotedCity).append(
					",'不能找到该城市的ID');");
		}
		sendJavascript(javascript.toString());
	}

	/**
	 * 扫描离线地图
	 */
	public void scanOfflineMap() {
		// The scan runs on a new thread, and the script carrying the found count is sent from that
		// thread.
		Thread thread = new Thread() {
			public void run() {
				int num = mOffline.scan();
				StringBuffer javascript = new StringBuffer(
						"BaiduMap.listener['scan'].win(");
				javascript.append(num).append(");");
				sendJavascript(javascript.toString());
			}
		};
		thread.start();
	}

	/**
	 * 下载离线地图
	 * 
	 * @param cityID
	 */
	public void downloadOfflineMap(Integer cityID) {
		// Example: cityID 12 whose download starts sends BaiduMap.listener['12'].win(12);,
		// otherwise BaiduMap.listener['12'].fail(12);; the pause and delete methods below build
		// the same shape.
		StringBuffer javascript = new StringBuffer("BaiduMap.listener['")
				.append(cityID).append("'].");
		if (mOffline.start(cityID)) {
			javascript.append("win(").append(cityID).append(");");
		} else {
			javascript.append("fail(").append(cityID).append(");");
		}
		sendJavascript(javascript.toString());
	}

	/**
	 * 暂停下载离线地图
	 * 
	 * @param cityID
	 */
	public void pauseDownloadOfflineMap(Integer cityID) {
		StringBuffer javascript = new StringBuffer("BaiduMap.listener['")
				.append(cityID).append("'].");
		if (mOffline.pause(cityID)) {
			javascript.append("win(").append(cityID).append(");");
		} else {
			javascript.append("fail(").append(cityID).append(");");
		}
		sendJavascript(javascript.toString());
	}

	/**
	 * 删除离线地图
	 * 
	 * @param cityID
	 */
	public void delOfflineMap(Integer cityID) {
		StringBuffer javascript = new StringBuffer("BaiduMap.listener['")
				.append(cityID).append("'].");
		if (mOffline.remove(cityID)) {
			javascript.append("win(").append(cityID).append(");");
		} else {
			javascript.append("fail(").append(cityID).append(");");
		}
		sendJavascript(javascript.toString());
	}

	/**
	 * 获取更新信息
	 * 
	 * @param cityID
	 */
	public void getOfflineMapInfo(Integer cityID) {
		// On success the callback gets the city ID, quoted name, size and ratio, e.g.
		// win(12,"name",1024,50); a null update gives fail with the requested ID.
		MKOLUpdateElement update = mOffline.getUpdateInfo(cityID);
		StringBuffer javascript = new StringBuffer("BaiduMap.listener['")
				.append(cityID).append("'].");
		if (update != null) {
			javascript.append("win(").append(update.cityID).append(",")
					.append(JSONObject.quote(update.cityName)).append(",");
			javascript.append(update.size).append(",").append(update.ratio)
					.append(");");
		} else {
			javascript.append("fail(").append(cityID).append(");");
		}
		sendJavascript(javascript.toString());
	}
}
