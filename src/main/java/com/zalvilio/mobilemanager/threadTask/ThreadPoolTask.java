/*
 * Base for pool jobs that are Runnables carrying the URL they work on, exposed through getURL.
 */
package com.zalvilio.mobilemanager.threadTask;

public abstract class ThreadPoolTask implements Runnable {
	
	protected String url;
	public ThreadPoolTask(String url) {
		this.url = url;
	}
	public String getURL() {
		return url;
	}
}
