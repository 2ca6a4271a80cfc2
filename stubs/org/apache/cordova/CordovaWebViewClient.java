package org.apache.cordova;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Stand-in for the Cordova 2.x CordovaWebViewClient: Cordova 10's SystemWebViewClient of the
 * given web view's engine, built the 2.x way.
 */
public class CordovaWebViewClient extends SystemWebViewClient {
	public CordovaWebViewClient(org.apache.cordova.api.CordovaInterface cordova, CordovaWebView view) {
		super((SystemWebViewEngine) view.getEngine());
	}
}
