/*
 * Lets an activity supply the handler that renders web-page thumbnails.
 */
package com.zendetro.mobile.plugins.sharing;

public interface YxSharingActivityInterface {
	public YXSharingHandler getYXSharingHandler();
}
