package com.zendetro.mobile.lbs;

import com.baidu.mapapi.BMapManager;
import com.zendetro.jszx.GlobalApplication;

/**
 * Application of the map generation of the app; the map screen reaches its map manager here.
 */
public class BMapApplication extends GlobalApplication {
	/** The app's Baidu map manager, made before any screen starts. */
	public BMapManager mBMapMan;

	@Override
	public void onCreate() {
		super.onCreate();
		mBMapMan = new BMapManager(this);
	}
}
