/*
 * Turns a JSON array of points into map markers: the constructor fills two index-aligned lists,
 * OverlayItems for the base overlay and Poi records holding each point's extra fields, and then
 * calls populate. draw writes each title and, when connected is set, a red line through the points
 * in list order, all before the markers. Tapping an item fills and places MapActivity's static
 * pop-up view and may attach a script callback, while each tap on the map first hides it.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zendetro.mobile.map.Poi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class OverItemT extends ItemizedOverlay<OverlayItem> {

	/** 覆盖物点集合 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	/** 自定义覆盖物集合 */
	private List<Poi> poiList = new ArrayList<Poi>();
	/** 覆盖物图片 */
	private Drawable marker;
	/** 管理该控件的activity */
	private MapActivity mContext;
	/** 是否点连线 */
	private Boolean connected;

	/**
	 * 标注点构造函数
	 * 
	 * @param marker
	 * @param data
	 * @param connected
	 * @param mContext
	 */
	public OverItemT(Drawable marker, JSONArray data, Boolean connected,
			MapActivity mContext) {
		super(boundCenterBottom(marker));
		this.marker = marker;
		this.mContext = mContext;
		this.connected = connected;
		// Each object needs latitude, longitude, title and des; the first one lacking any of them
		// ends parsing and keeps the points read so far. callbackFunc, property, height and width
		// are optional and stay null when absent.
		try {
			if (data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					JSONObject json = data.getJSONObject(i);
					double latitude = json.getDouble("latitude");
					double longitude = json.getDouble("longitude");
					String title = json.getString("title");
					String des = json.getString("des");
					String callbackFunc = null;
					try {
						callbackFunc = json.getString("callbackFunc");
					} catch (Exception e) {
					}
					JSONArray property = null;
					try {
						property = json.getJSONArray("property");
					} catch (Exception e) {
					}
					Integer height = null;
					try {
						height = json.getInt("height");
					} catch (Exception e) {
					}
					Integer width = null;
					try {
						width = json.getInt("width");
					} catch (Exception e) {
					}
					Poi poi = new Poi();
					poi.setCallbackFunc(callbackFunc);
					poi.setDes(des);
					poi.setHeight(height);
					poi.setTitle(title);
					poi.setWidth(width);
					poi.setProperty(property);
					// Coordinates become microdegrees, e.g. 31.23 becomes 31230000.
					GeoPoint point = new GeoPoint(
							(int) (1E6 * latitude), (int) (1E6 * longitude));
					poi.setGeoPoint(point);
					poiList.add(poi);
					// Poi and OverlayItem are added together, so the same index finds both in
					// onTap.
					mGeoList.add(new OverlayItem(point, title, des));
				}
			}
		} catch (Exception e) {
			Log.e(OverItemT.class.getCanonicalName(), "数据错误");
		}
		// Called even after a parse failure, so the overlay shows whatever was read.
		populate();
	}

	/**
	 * 绘制标注点标题及连线
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		Paint paint = null;
		Path path = null;
		// The paint and path exist only when points are connected; the later connected checks
		// guard every use of them.
		if (connected) {
			paint = new Paint();// 画笔
			paint.setColor(Color.RED);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(4);
			path = new Path();
		}
		Projection projection = mapView.getProjection();
		for (int index = 0; index <= size() - 1; index++) {
			OverlayItem overLayItem = getItem(index);
			String title = overLayItem.getTitle();
			Point point = projection.toPixels(overLayItem.getPoint(), null);

			Paint paintText = new Paint();
			paintText.setColor(Color.BLUE);
			paintText.setTextSize(15);
			// Titles are drawn in 15px blue text starting 30px left of the projected point.
			canvas.drawText(title, point.x - 30, point.y, paintText);

			if (connected) {
				// The first point starts the path and each later point extends it, so a single
				// point adds no segment.
				if (index == 0) {
					path.moveTo(point.x, point.y);
				} else {
					path.lineTo(point.x, point.y);
				}
			}

		}
		if (connected) {
			canvas.drawPath(path, paint);
		}

		// Markers are drawn after the titles and line, so they sit on top.
		super.draw(canvas, mapView, shadow);

		boundCenterBottom(marker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	/**
	 * 显示标注点弹窗
	 */
	protected boolean onTap(final int i) {
		// i indexes mGeoList and poiList alike.
		setFocus(mGeoList.get(i));
		GeoPoint pt = mGeoList.get(i).getPoint();
		int id = mContext
				.getResources().getIdentifier(
						"popTxt", "id",
						mContext.getActivity().getPackageName());
		TextView popupText = (TextView) MapActivity.popView.findViewById(id);

		final Poi poi = poiList.get(i);
		// The click script is built at click time as
		// callbackFunc(latE6,lonE6,"title","des"[,property]); e.g. 39.9 and 116.4 with title A,
		// des B and property [1] give f(39900000,116400000,"A","B",[1]);.
		if (poi.getCallbackFunc() != null) {
			MapActivity.popView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Poi poi = poiList.get(i);
							StringBuffer javascript = new StringBuffer(poi
									.getCallbackFunc());
							javascript.append("(").append(
									poi.getGeoPoint().getLatitudeE6()).append(
									",");
							javascript.append(poi.getGeoPoint().getLongitudeE6());
							javascript.append(",").append(
									JSONObject.quote(poi.getTitle()));
							javascript.append(",").append(
									JSONObject.quote(poi.getDes()));
							if (poi.getProperty() != null) {
								javascript.append(",").append(poi.getProperty());
							}
							javascript.append(");");
							mContext.sendJavascript(javascript.toString());
						}
					});
		} else {
			// the pop-up is shared: a point without a callback takes the previous point's off it
			MapActivity.popView.setOnClickListener(null);
		}
		// The pop-up shows the description, not the title.
		popupText.setText(poi.getDes());
		// WRAP_CONTENT is used when the point gives no size.
		Integer height = new Integer(MapView.LayoutParams.WRAP_CONTENT);
		Integer width = new Integer(MapView.LayoutParams.WRAP_CONTENT);
		if (poi.getHeight() != null) {
			height = poi.getHeight();
		}
		if (poi.getWidth() != null) {
			width = poi.getWidth();
		}
		// The pop-up is anchored at the tapped point, with its bottom center on it.
		MapActivity.mapView.updateViewLayout(MapActivity.popView,
				new MapView.LayoutParams(width, height, pt,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		MapActivity.popView.setVisibility(View.VISIBLE);
		return true;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		// Each tap hides the pop-up before the default tap handling runs.
		MapActivity.popView.setVisibility(View.GONE);
		return super.onTap(p, mapView);
	}
}
