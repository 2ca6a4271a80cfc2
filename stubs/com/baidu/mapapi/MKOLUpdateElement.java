package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK: the offline map of one city on this phone. */
public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int SUSPENDED = 2;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	/** The size of the city's map in bytes. */
	public int size;
	/** How much of it is here, in percent. */
	public int ratio;
	public int status;
}
