package com.zendetro.mobile.lbs;

import com.zendetro.jszx.GlobalApplication;

/**
 * Application of the map generation of the app; the map screen reaches its map manager here.
 */
public class BMapApplication extends GlobalApplication {
}
