package com.zendetro.mobile.plugins.sharing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.util.BitmapUtil;

/**
 * 分享web页面
 */
public class YXSharingHandler extends Handler {
	/**
	 * Copied from the plugin each time a message is handled, so the page-load callback always
	 * sends the latest request.
	 */
	YixinSharingPlugin plugin;
	IYXAPI api;
	String webPage;
	boolean isTimelineCb;
	YXMessage msg;
	WebView wv;
	WebChromeClient wcc = new WebChromeClient() {// monitor web page load
		// schedule
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
			// The share is sent only from here, once loading reaches 100, so the thumbnail shows
			// the fully loaded page. A page may report 100 again (a redirect, a frame), so the
			// message is sent once and then let go.
			if (newProgress == 100 && msg != null) {
				Bitmap imageGen = null;
				// draw the loaded page into a bitmap to use as thumbnail
				Picture pct = wv.capturePicture();
				int imWidth = pct.getWidth();
				int imHeight = pct.getHeight();
				// Bitmap.createBitmap throws for a zero width or height, so an empty capture skips
				// drawing.
				if (imWidth > 0 && imHeight > 0) {
					imageGen = Bitmap.createBitmap(pct.getWidth(),
							pct.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(imageGen);
					pct.draw(canvas);
				}
				// A missing thumbnail only shows a toast; the share is still sent. The page is
				// scaled to a 200x200 thumbnail, as the plugin's thumbnails are.
				if (imageGen != null) {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(imageGen, 200, 200, true);
					if (thumbBmp != imageGen)
						imageGen.recycle();
					msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
				} else
					Toast.makeText(YixinSharingPlugin.activity, "无法生成缩略图",
							Toast.LENGTH_LONG).show();

				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = plugin.buildTransaction("webpage");
				req.message = msg;
				req.scene = isTimelineCb ? 1 : 0;
				api.sendRequest(req);
				msg = null;
				wv.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void handleMessage(Message msg) {
		// The plugin arrives in msg.obj. The WebView is created once and reused across shares.
		plugin = (YixinSharingPlugin) msg.obj;
		if (null == wv)
			wv = new WebView(YixinSharingPlugin.activity);
		this.msg = plugin.msg;
		this.isTimelineCb = plugin.isTimelineCb;
		this.api = plugin.api;
		this.webPage = plugin.webPage;
		wv.setDrawingCacheEnabled(true);
		// The client must be set before loadUrl, or the progress callback that sends the share
		// never fires.
		wv.setWebChromeClient(wcc);
		wv.loadUrl(webPage);

	}

}
