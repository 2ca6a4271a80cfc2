/*
 * Lets plugins reach the host activity's DownloadHandler through one method.
 */
package com.zendetro.mobile.plugin;

/**
 * 提供下载处理器的宿主 Activity
 */
public interface PluginMgrActivity {
	DownloadHandler getDownloadHandler();
}
