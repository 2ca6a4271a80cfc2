/*
 * Started from the download notification with no screen of its own: it reads the extras, cancels
 * the download when asked, and finishes at once.
 */
package com.zendetro.mobile.download;

import android.app.Activity;
import android.os.Bundle;

/**
 * 下载通知栏的响应: 删除通知(extra delete=true)时取消该下载编号(extra downloadCode)的下载,
 * 与 DownloadPlugin 的 cancelDownload 相同; 点击通知时下载继续.
 */
public class DownloadActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String downloadCode = getIntent().getStringExtra("downloadCode");
		if (getIntent().getBooleanExtra("delete", false) && DownloadPlugin.threadMap != null) {
			// The entry is removed from the shared map before the thread is flagged, so later
			// lookups by this code find nothing; an unknown code gives null and nothing is
			// cancelled.
			DownloadThread thread = DownloadPlugin.threadMap.remove(downloadCode);
			if (thread != null) {
				thread.setIsCanceled(true);
			}
		}
		finish();
	}
}
