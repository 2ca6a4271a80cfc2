/*
 * Plain holder for one map marker as the page sends it: a callback name, a description and a
 * title, and an optional size kept as Integers so an absent size stays null. It also holds extra
 * properties as a raw JSONArray and a Baidu GeoPoint position. Every accessor stores or returns
 * its value as it is.
 */
package com.zendetro.mobile.map;

import com.baidu.mapapi.GeoPoint;

import org.json.JSONArray;

/** One marked point of the map screen as the page gives it. */
public class Poi {
	private String callbackFunc;
	private String des;
	private String title;
	private Integer height;
	private Integer width;
	private JSONArray property;
	private GeoPoint geoPoint;

	public String getCallbackFunc() {
		return callbackFunc;
	}

	public void setCallbackFunc(String callbackFunc) {
		this.callbackFunc = callbackFunc;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public JSONArray getProperty() {
		return property;
	}

	public void setProperty(JSONArray property) {
		this.property = property;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}
}
