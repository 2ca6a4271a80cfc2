package com.zendetro.mobile.plugins.sharing;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXVideoMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;
import im.yixin.sdk.util.SDKLogger;

import java.net.URL;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

public class YixinSharingPlugin extends Plugin {

	/**
	 * Static, so every plugin instance shares it; it is set on each "register" and cleared by
	 * onDestory.
	 */
	public static String appId = null;
	/**
	 * Refreshed from the Cordova context at the start of every execute call; YXSharingHandler
	 * reads this static to create its WebView and to show toasts.
	 */
	public static Activity activity;
	/**
	 * Created only by the "register" action; a send on an instance that has not run it reaches api
	 * as null, and the exception that follows ends as an ERROR result.
	 */
	IYXAPI api;
	/**
	 * msg, webPage and isTimelineCb are written by "sendWebPage" and read by
	 * YXSharingHandler.handleMessage, which receives this plugin as Message.obj.
	 */
	YXMessage msg;
	String webPage;
	boolean isTimelineCb;

	/**
	 * Returns NO_RESULT once a send request is passed on, OK or ERROR for register, INVALID_ACTION
	 * for unknown names, and ERROR with the exception message when any step throws, such as a
	 * missing JSON argument.
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult r = null;
		activity = ctx.getActivity();
		try {

			if ("register".equals(action)) {
				SDKLogger.setOpenInfoLogger(true);
				// With no arguments a built-in id string is used; otherwise the first argument is
				// the app id.
				if (args == null || args.length() == 0) {
					appId = "YOUR_YIXIN_APP_ID";
				} else
					appId = args.getString(0);
				api = YXAPIFactory.createYXAPI(activity, appId);
				boolean ret = api.registerApp();
				// The boolean from registerApp maps straight to OK or ERROR.
				if (ret)
					r = new PluginResult(Status.OK);
				else
					r = new PluginResult(Status.ERROR);
			} else if ("sendTxt".equals(action)) {
				String txt = args.getString(0);
				// The timeline flag is optional here: with only the text argument the message goes
				// to scene 0.
				boolean isTimelineCb = false;
				if (args.length() > 1)
					isTimelineCb = args.getBoolean(1);

				YXTextMessageData textObj = new YXTextMessageData();
				textObj.text = txt;

				YXMessage msg = new YXMessage();
				msg.messageData = textObj;
				msg.description = txt;

				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("text");
				req.message = msg;
				req.scene = isTimelineCb ? 1 : 0;

				api.sendRequest(req);
				r = new PluginResult(Status.NO_RESULT);
			} else if ("sendPic".equals(action)) {
				Bitmap imageGen = null;
				byte[] imageBt = null;
				YXImageMessageData imgObj = null;
				switch (args.getInt(0)) {
				case 0:// base64
					String base64Str = args.getString(1);
					imageBt = Base64.decode(base64Str, Base64.DEFAULT);
					imageGen = BitmapFactory.decodeByteArray(imageBt, 0,
							imageBt.length);
					imgObj = new YXImageMessageData(imageGen);
					break;
				case 1:// filePath
					String filePath = args.getString(1);
					if (filePath.startsWith("file://"))
						filePath = filePath.replace("file://", "");
					else if (filePath.startsWith("content://")) {
						Uri uri = Uri.parse(filePath); // uri 代表了要查询的数据
						// 主动查询时，指定要返回的列
						String[] proj = { MediaStore.Images.Media.DATA };
						// The content URI is resolved to a filesystem path through the MediaStore
						// DATA column of the first row, because both imagePath and decodeFile take
						// a path.
						Cursor actualimagecursor = activity.managedQuery(uri,
								proj, null, null, null);
						// 获取字段下标
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 将光标移至开头
						actualimagecursor.moveToFirst();
						// 最后根据索引值获取图片路径
						filePath = actualimagecursor
								.getString(actual_image_column_index);
					}
					imgObj = new YXImageMessageData();
					imgObj.imagePath = filePath;
					imageGen = BitmapFactory.decodeFile(filePath);
					break;
				case 2:// web url
					String imgUrl = args.getString(1);
					imgObj = new YXImageMessageData();
					imgObj.imageUrl = imgUrl;
					URL url = null;
					url = new URL(imgUrl);

					imageGen = BitmapFactory.decodeStream(url.openStream());
					break;
				}
				// Unlike sendTxt, the timeline flag in argument 2 is required; if it is missing,
				// getBoolean throws and the action returns ERROR.
				boolean isTimelineCb = args.getBoolean(2);

				YXMessage message = new YXMessage();
				message.messageData = imgObj;

				// The thumbnail is always 200x200 whatever the source shape, so an 800x400 image
				// is squashed to half its width ratio. The source is recycled only after scaling,
				// and not when it is already 200x200 and so is the thumbnail itself.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(imageGen, 200, 200,
						true);
				if (thumbBmp != imageGen)
					imageGen.recycle();
				message.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true); // 设置消息缩略图

				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("img");
				req.message = message;
				req.scene = isTimelineCb ? 1 : 0;

				api.sendRequest(req);
				r = new PluginResult(Status.NO_RESULT);
			} else if ("sendMusic".equals(action)) {
				JSONObject music = args.getJSONObject(0);

				String dataUrl = music.getString("dataUrl");
				// Each optional key is read in its own try block, so a missing or mistyped key
				// leaves only that value at its default while the rest are still read; dataUrl
				// alone is required.
				boolean isLowBand = false;
				try {
					isLowBand = music.getBoolean("isLowBand");
				} catch (Exception e) {
				}
				boolean isTimelineCb = false;
				try {
					isTimelineCb = music.getBoolean("isTimelineCb");
				} catch (Exception e) {
				}
				String musicUrl = null;
				try {
					musicUrl = music.getString("url");
				} catch (Exception e) {
				}
				String imageUrl = null;
				try {
					imageUrl = music.getString("imgUrl");
				} catch (Exception e) {
				}
				String title = null;
				try {
					title = music.getString("title");
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = music.getString("description");
				} catch (Exception e) {
				}

				YXMusicMessageData musicObj = new YXMusicMessageData();
				// The low-band flag decides which pair of URL fields is filled; the other pair
				// stays unset.
				if (isLowBand) {
					if (musicUrl != null)
						musicObj.musicLowBandUrl = musicUrl;
					musicObj.musicLowBandDataUrl = dataUrl;
				} else {
					if (musicUrl != null)
						musicObj.musicUrl = musicUrl;
					musicObj.musicDataUrl = dataUrl;
				}
				YXMessage message = new YXMessage();
				message.messageData = musicObj;
				if (description != null)
					message.description = description;
				if (title != null)
					message.title = title;
				// An empty or blank string, or the literal text "null", counts as no thumbnail, so
				// the message is sent without thumbData.
				if (imageUrl != null && !imageUrl.trim().equals("")
						&& !imageUrl.trim().equals("null")) {
					Bitmap imageGen = null;
					if (imageUrl.startsWith("file://"))
						imageGen = BitmapFactory.decodeFile(imageUrl.replace(
								"file://", ""));
					else if (imageUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imageUrl); // uri 代表了要查询的数据
						// 主动查询时，指定要返回的列
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = activity.managedQuery(uri,
								proj, null, null, null);
						// 获取字段下标
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 将光标移至开头
						actualimagecursor.moveToFirst();
						// 最后根据索引值获取图片路径
						String img_path = actualimagecursor
								.getString(actual_image_column_index);
						imageGen = BitmapFactory.decodeFile(img_path);
					} else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
						URL url = null;
						url = new URL(imageUrl);
						imageGen = BitmapFactory.decodeStream(url.openStream());
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(imageGen, 200,
							200, true);
					if (thumbBmp != imageGen)
						imageGen.recycle();
					message.thumbData = BitmapUtil
							.bmpToByteArray(thumbBmp, true); // 设置消息缩略图
				}

				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("music");
				req.message = message;
				req.scene = isTimelineCb ? 1 : 0;

				api.sendRequest(req);
				r = new PluginResult(Status.NO_RESULT);
			} else if ("sendVideo".equals(action)) {
				String videoUrl = args.getString(0);
				String title = args.getString(1);
				String description = args.getString(2);
				boolean isLowBand = false;
				// Arguments after the description are positional and optional: 3 is low band, 4
				// timeline, 5 thumbnail source; a later one can only be given together with all
				// the earlier ones.
				if (args.length() > 3)
					isLowBand = args.getBoolean(3);
				boolean isTimelineCb = false;
				if (args.length() > 4)
					isTimelineCb = args.getBoolean(4);
				String imageUrl = null;
				if (args.length() > 5)
					imageUrl = args.getString(5);

				// Only one of the two video URL fields is filled, chosen by the low-band flag.
				YXVideoMessageData video = new YXVideoMessageData();
				if (isLowBand)
					video.videoLowBandUrl = videoUrl;
				else
					video.videoUrl = videoUrl;

				YXMessage message = new YXMessage(video);
				message.title = title;
				message.description = description;
				if (imageUrl != null && !imageUrl.trim().equals("")
						&& !imageUrl.trim().equals("null")) {
					Bitmap imageGen = null;
					if (imageUrl.startsWith("file://"))
						imageGen = BitmapFactory.decodeFile(imageUrl.replace(
								"file://", ""));
					else if (imageUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imageUrl); // uri 代表了要查询的数据
						// 主动查询时，指定要返回的列
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = activity.managedQuery(uri,
								proj, null, null, null);
						// 获取字段下标
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 将光标移至开头
						actualimagecursor.moveToFirst();
						// 最后根据索引值获取图片路径
						String img_path = actualimagecursor
								.getString(actual_image_column_index);
						imageGen = BitmapFactory.decodeFile(img_path);
					} else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
						URL url = null;
						url = new URL(imageUrl);
						imageGen = BitmapFactory.decodeStream(url.openStream());
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(imageGen, 200,
							200, true);
					if (thumbBmp != imageGen)
						imageGen.recycle();
					message.thumbData = BitmapUtil
							.bmpToByteArray(thumbBmp, true); // 设置消息缩略图
				}
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = message;
				req.scene = isTimelineCb ? 1 : 0;

				api.sendRequest(req);
				r = new PluginResult(Status.NO_RESULT);
			} else if ("sendWebPage".equals(action)) {
				// webPage, isTimelineCb and msg go into fields rather than locals because the
				// deferred path hands this plugin to YXSharingHandler, which reads them when it
				// starts loading the page.
				webPage = args.getString(0);
				String title = args.getString(1);
				String description = args.getString(2);
				// Reset on each call so a flag from an earlier share does not carry over.
				isTimelineCb = false;
				if (args.length() > 3)
					isTimelineCb = args.getBoolean(3);
				String imageUrl = null;
				if (args.length() > 4)
					imageUrl = args.getString(4);

				YXWebPageMessageData webPageObj = new YXWebPageMessageData();
				webPageObj.webPageUrl = webPage;

				msg = new YXMessage(webPageObj);
				msg.title = title;
				msg.description = description;
				// True when the current activity does not implement YxSharingActivityInterface, so
				// no handler can render the page; a share without a thumbnail is then sent at once
				// with no thumbData.
				boolean haveNoYXSharingHandle = false;
				try {
					haveNoYXSharingHandle = (this.activity instanceof YxSharingActivityInterface) ? false
							: true;
				} catch (Exception e) {
					haveNoYXSharingHandle = true;
				}
				if (imageUrl != null && !imageUrl.trim().equals("")
						&& !imageUrl.trim().equals("null")) {
					Bitmap imageGen = null;
					if (imageUrl.startsWith("file://"))
						imageGen = BitmapFactory.decodeFile(imageUrl.replace(
								"file://", ""));
					else if (imageUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imageUrl); // uri 代表了要查询的数据
						// 主动查询时，指定要返回的列
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = activity.managedQuery(uri,
								proj, null, null, null);
						// 获取字段下标
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 将光标移至开头
						actualimagecursor.moveToFirst();
						// 最后根据索引值获取图片路径
						String img_path = actualimagecursor
								.getString(actual_image_column_index);
						imageGen = BitmapFactory.decodeFile(img_path);
					} else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
						URL url = null;
						url = new URL(imageUrl);
						imageGen = BitmapFactory.decodeStream(url.openStream());
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(imageGen, 200,
							200, true);
					if (thumbBmp != imageGen)
						imageGen.recycle();
					msg.thumbData = BitmapUtil
							.bmpToByteArray(thumbBmp, true); // 设置消息缩略图

					// With a thumbnail, the request is sent straight away whether or not the
					// activity offers a handler.
					SendMessageToYX.Req req = new SendMessageToYX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = isTimelineCb ? 1 : 0;
					api.sendRequest(req);
					r = new PluginResult(Status.NO_RESULT);
				} else {// no thumb
					if (haveNoYXSharingHandle) {
						SendMessageToYX.Req req = new SendMessageToYX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = isTimelineCb ? 1 : 0;
						api.sendRequest(req);
					} else {
						// let the activity's handler render the page and build the thumbnail
						YXSharingHandler yxSharingHandler = ((YxSharingActivityInterface) this.activity).getYXSharingHandler();
						// The message carries this plugin as obj; handleMessage then loads webPage
						// in a WebView and sends the request once progress reaches 100, so execute
						// returns NO_RESULT before the share is sent.
						Message yxSharingMsg = new Message();
						yxSharingMsg.obj = this;
						yxSharingHandler.sendMessage(yxSharingMsg);
					}
					r = new PluginResult(Status.NO_RESULT);
				}
			} else
				r = new PluginResult(Status.INVALID_ACTION);
		} catch (Exception e) {

			// Every exception from any action ends here: it is logged with its stack trace, and
			// its message becomes the payload of the ERROR result.
			Log.e(YixinSharingPlugin.class.getCanonicalName(),
					e.getLocalizedMessage(), e);

			r = new PluginResult(Status.ERROR, e.getLocalizedMessage());
		}
		return r;
	}

	// 构建唯一标识
	String buildTransaction(final String type) {
		// Yields the type followed by the current milliseconds, so "img" at 1234 ms gives
		// "img1234"; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Clears both statics before delegating to the base onDestroy; execute sets activity again on
	 * its next call, but appId stays null until "register" runs again.
	 */
	public void onDestory() {
		appId = null;
		activity = null;
		super.onDestroy();
	}
	

}
