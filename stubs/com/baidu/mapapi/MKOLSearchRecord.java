package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK: a city that MKOfflineMap.searchCity found. */
public class MKOLSearchRecord {
	public int cityID;
}
