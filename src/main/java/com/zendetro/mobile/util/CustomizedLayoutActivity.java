package com.zendetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.apache.cordova.CordovaActivity;

/**
 * A Cordova host whose page lies in a root layout of its own: a screen built on it lays its own
 * views over the page in getRoot() and talks to the page with sendJavascript. It loads the app's
 * start page.
 */
public class CustomizedLayoutActivity extends CordovaActivity {
	private RelativeLayout root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
	}

	@Override
	protected void createViews() {
		root = new RelativeLayout(this);
		root.addView(appView.getView(), new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		appView.getView().requestFocusFromTouch();
	}

	/** The root layout, which holds the page. */
	public ViewGroup getRoot() {
		return root;
	}

	public Context getContext() {
		return this;
	}

	public Activity getActivity() {
		return this;
	}

	/** Runs statement in the page; from any thread. */
	public void sendJavascript(String statement) {
		appView.sendJavascript(statement);
	}
}
