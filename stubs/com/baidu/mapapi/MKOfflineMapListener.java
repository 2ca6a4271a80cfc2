package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK: hears of the offline maps. type 0: the download of city id state
 * made progress; type 6: scan() found state new maps.
 */
public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
