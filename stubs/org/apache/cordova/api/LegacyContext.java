/*
 * Each CordovaInterface call passes straight to the wrapped host object. The last four Context
 * calls (getApplicationContext, getResources, getSystemService and startActivity) go through
 * getActivity() instead, so they need the host to return an activity there.
 */
package org.apache.cordova.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaPlugin;

/**
 * Stand-in for the Cordova 2.x API's LegacyContext, the type of Plugin.ctx: the host's
 * CordovaInterface with the Context calls the older plugins make on it.
 */
public class LegacyContext implements CordovaInterface {
	private final org.apache.cordova.CordovaInterface cordova;

	public LegacyContext(org.apache.cordova.CordovaInterface cordova) {
		this.cordova = cordova;
	}

	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		cordova.startActivityForResult(command, intent, requestCode);
	}

	public void setActivityResultCallback(CordovaPlugin plugin) {
		cordova.setActivityResultCallback(plugin);
	}

	public AppCompatActivity getActivity() {
		return cordova.getActivity();
	}

	public Context getContext() {
		return cordova.getContext();
	}

	public Object onMessage(String id, Object data) {
		return cordova.onMessage(id, data);
	}

	public ExecutorService getThreadPool() {
		return cordova.getThreadPool();
	}

	public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
		cordova.requestPermission(plugin, requestCode, permission);
	}

	public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
		cordova.requestPermissions(plugin, requestCode, permissions);
	}

	public boolean hasPermission(String permission) {
		return cordova.hasPermission(permission);
	}

	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	public Resources getResources() {
		return getActivity().getResources();
	}

	public Object getSystemService(String name) {
		return getActivity().getSystemService(name);
	}

	public void startActivity(Intent intent) {
		getActivity().startActivity(intent);
	}
}
