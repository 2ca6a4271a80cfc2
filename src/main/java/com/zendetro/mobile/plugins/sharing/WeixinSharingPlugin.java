/*
 * A Cordova plugin that builds Weixin share requests from JavaScript arguments. execute stores the
 * Cordova activity in a static field and then dispatches on the action name. "register" creates
 * the IWXAPI and registers the app id. Each send action wraps a text, image, music, video or web
 * page object in a WXMediaMessage, optionally attaches a 200x200 thumbnail, and sends it to the
 * chat or timeline scene. Send actions return NO_RESULT; the outcome reaches the page later
 * through WXEntryActivity, which reads APP_ID and the static activity.
 */
package com.zendetro.mobile.plugins.sharing;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.Base64;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;

import org.apache.cordova.api.LOG;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeixinSharingPlugin extends Plugin {
	/**
	 * Set by register and read by WXEntryActivity to build its own IWXAPI; cleared in onDestroy.
	 */
	static String APP_ID = null;
	
	/**
	 * Created only by register. A send action before register calls sendReq on null, and the
	 * resulting exception is caught and returned as ERROR.
	 */
	private IWXAPI api;
	
	/**
	 * Builds the request id as the type followed by the current time in milliseconds. For example,
	 * "img" at 12345 gives "img12345"; a null type gives the number alone.
	 */
	String buildTransaction(final String type) {
	   return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
	private static Activity activity;
	 
    public static Activity getActivity() {
       return activity;
    }
	
    public static void setActivity(Activity activity) {
    	WeixinSharingPlugin.activity = activity;
	}
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		
		PluginResult result = null;
		
		// Refreshed on every call, so callbacks and queries use the current Cordova activity.
		WeixinSharingPlugin.setActivity(this.cordova.getActivity());
		
		try {
			if ("register".equals(action)) {
				String appId = data.getString(0);
				APP_ID = appId;
				
				api = WXAPIFactory.createWXAPI(WeixinSharingPlugin.getActivity(), appId, true);
				
				// The boolean from registerApp alone decides whether the page gets OK or ERROR.
				boolean success = api.registerApp(appId);
				
				LOG.e("WeiXin", success + "");
				
				if (success) {
					result = new PluginResult(Status.OK);
				} else {
					result = new PluginResult(Status.ERROR);
				}
				
			} else if ("sendTxt".equals(action)) {
				// 0=session, 1=timeLine
				String text = data.getString(0);
				// Arguments are the text, then an optional flag that chooses the timeline over a
				// one-to-one chat.
				boolean isTimelineCb = false;
				if (data.length() > 1) {
					isTimelineCb = data.getBoolean(1);
				}
				
				WXTextObject textObj = new WXTextObject();
				textObj.text = text;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = text;
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text"); 
				req.message = msg;
				// true selects WXSceneTimeline, and false or absent selects WXSceneSession; every
				// send action uses the same rule.
				req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				
				// NO_RESULT, because the share outcome arrives later through WXEntryActivity, not
				// from sendReq.
				result = new PluginResult(Status.NO_RESULT);
				
			} else if ("sendPic".equals(action)) {
				// 0: base64, 1:file, 2:url
				// 0=session, 1=timeLine
				int type = data.getInt(0);
				Bitmap bmp = null;
				WXImageObject imgObj = null;
				
				// Argument 0 picks the image source (0 base64, 1 file, 2 URL) and argument 1 holds
				// its data. Any other value leaves bmp null, so scaling the thumbnail throws and
				// the call returns ERROR.
				switch (type) {
				case 0:
					String base64 = data.getString(1);
					// The decoded bitmap is both the shared image and the source for the
					// thumbnail.
					byte[] base64Bytes = Base64.decode(base64, Base64.DEFAULT);
					bmp = BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes.length);
					imgObj = new WXImageObject(bmp);
					
					break;
				case 1:
					String filePath = data.getString(1);
	                if (filePath.startsWith("file://")) {
	                	filePath = filePath.replace("file://", "");
	                } else if (filePath.startsWith("content://")) {
	                	Uri uri = Uri.parse(filePath);
	                	String[] proj = { Images.Media.DATA }; 
	                	Cursor actualimagecursor = WeixinSharingPlugin.getActivity().managedQuery(uri, proj, null, null, null); 
	                	int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(Images.Media.DATA); 
	                	// Only the first row of the query result is read.
	                	actualimagecursor.moveToFirst(); 
	                	filePath = actualimagecursor.getString(actual_image_column_index); 
	                }
	                
	                imgObj = new WXImageObject();
	                imgObj.imagePath = filePath;
	                
	                // The image is sent by path; the bitmap is decoded here only to make the
	                // thumbnail.
	                bmp = BitmapFactory.decodeFile(filePath);
	                
					break;
				case 2:
					String imgUrl = data.getString(1);
					imgObj = new WXImageObject();
					imgObj.imageUrl = imgUrl;
					
					// The URL is opened here only to decode a thumbnail; the shared image itself
					// is passed as imageUrl.
					InputStream imgStream = new URL(imgUrl).openStream();
					bmp = BitmapFactory.decodeStream(imgStream);
					
					break;
				}
				
				// Unlike in sendTxt, the scene flag at index 2 is required; a missing value throws
				// and returns ERROR.
				boolean isTimelineCb = data.getBoolean(2);
				
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				
				// The thumbnail is always 200x200 whatever the aspect ratio. The source is
				// recycled at once because only the thumbnail is kept, unless it is already
				// 200x200 and so is the thumbnail itself.
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, 200, 200, true );
				if (thumb != bmp) {
					bmp.recycle();
				}
				msg.setThumbImage( thumb ); 

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				
				result = new PluginResult(Status.NO_RESULT);
				
			} else if ("sendMusic".equals(action)) {
				// Arguments come as one JSON object. Only dataUrl is required; every other key
				// falls back to false or null when it is absent or has the wrong type.
				JSONObject config = data.getJSONObject(0);
				String dataUrl = config.getString("dataUrl");
				boolean isLowBand = false;
				try {
					isLowBand = config.getBoolean("isLowBand");
				} catch (Exception e) {
				}
				boolean isTimelineCb = false;
				try {
					isTimelineCb = config.getBoolean("isTimelineCb");
				} catch (Exception e) {
				}
				
				String musicUrl = null;
				try {
					musicUrl = config.getString("url");
				} catch (Exception e) {
				}
				String imgUrl = null;
				try {
					imgUrl = config.getString("imgUrl");
				} catch (Exception e) {
				}
				String title = null;
				try {
					title = config.getString("title");
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = config.getString("description");
				} catch (Exception e) {
				}
				
				WXMusicObject music = new WXMusicObject();
				// isLowBand decides whether the URLs go into the low-band fields or the normal
				// ones. url is optional, while dataUrl is always set.
				if (isLowBand) {
					if (musicUrl != null) {
						music.musicLowBandUrl = musicUrl;
					}
					music.musicLowBandDataUrl = dataUrl;
				} else {
					if (musicUrl != null) {
						music.musicUrl = musicUrl;
					}
					music.musicDataUrl = dataUrl;
				}
				
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = music;
				if (description != null) {
					msg.description = description;
				}
				if (title != null) {
					msg.title = title;
				}
								
				// A thumbnail is made only for an imgUrl that is not blank and is not the literal
				// string "null".
				if (imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
	                	imgUrl = imgUrl.replace("file://", "");
	                	bmp = BitmapFactory.decodeFile(imgUrl);
	                } else if (imgUrl.startsWith("content://")) {
	                	Uri uri = Uri.parse(imgUrl);
	                	String[] proj = { Images.Media.DATA }; 
	                	Cursor actualimagecursor = WeixinSharingPlugin.getActivity().managedQuery(uri, proj, null, null, null); 
	                	int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(Images.Media.DATA); 
	                	actualimagecursor.moveToFirst();
	                	imgUrl = actualimagecursor.getString(actual_image_column_index);
	                	
	                	bmp = BitmapFactory.decodeFile(imgUrl);
	                } else if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
	                	InputStream imgStream = new URL(imgUrl).openStream();
						bmp = BitmapFactory.decodeStream(imgStream);
	                }
					
					Bitmap thumb = Bitmap.createScaledBitmap(bmp, 200, 200, true );
					if (thumb != bmp) {
						bmp.recycle();
					}
	                msg.setThumbImage( thumb ); 
				}
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("music");
				req.message = msg;
				req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				
				result = new PluginResult(Status.NO_RESULT);
				
			} else if ("sendVideo".equals(action)) {
				// 0=session, 1=timeLine
				String videoUrl = data.getString(0);
				// Arguments are the url, title and description, then an optional low-band flag,
				// scene flag and thumbnail URL at indexes 3 to 5.
				String title = data.getString(1);
				String description = data.getString(2);
				boolean isLowBand = false;
				if (data.length() > 3) {
					isLowBand = data.getBoolean(3);
				}
				boolean isTimelineCb = false;
				if (data.length() > 4) {
					isTimelineCb = data.getBoolean(4);
				}
				String imgUrl = null;
				if (data.length() > 5) {
					imgUrl = data.getString(5);
				}
				
				WXVideoObject video = new WXVideoObject();
				// The URL goes into either videoLowBandUrl or videoUrl depending on the flag,
				// never both.
				if (isLowBand) {
					video.videoLowBandUrl = videoUrl;
				} else {
					video.videoUrl = videoUrl;
				}
				
				WXMediaMessage msg = new WXMediaMessage(video);
				msg.title = title;
				msg.description = description;
				if (imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
	                	imgUrl = imgUrl.replace("file://", "");
	                	bmp = BitmapFactory.decodeFile(imgUrl);
	                } else if (imgUrl.startsWith("content://")) {
	                	Uri uri = Uri.parse(imgUrl);
	                	String[] proj = { Images.Media.DATA }; 
	                	Cursor actualimagecursor = WeixinSharingPlugin.getActivity().managedQuery(uri, proj, null, null, null); 
	                	int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(Images.Media.DATA); 
	                	actualimagecursor.moveToFirst();
	                	imgUrl = actualimagecursor.getString(actual_image_column_index);
	                	
	                	bmp = BitmapFactory.decodeFile(imgUrl);
	                } else if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
	                	InputStream imgStream = new URL(imgUrl).openStream();
						bmp = BitmapFactory.decodeStream(imgStream);
	                }
					
					Bitmap thumb = Bitmap.createScaledBitmap(bmp, 200, 200, true );
					if (thumb != bmp) {
						bmp.recycle();
					}
	                msg.setThumbImage( thumb ); 
				}
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The prefix here is "webpage" as well; it only forms the request id.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				
				result = new PluginResult(Status.NO_RESULT);
				
			} else if ("sendWebPage".equals(action)) {
				// 0=session, 1=timeLine
				String webPage = data.getString(0);
				// Arguments are the url, title and description, then an optional scene flag at
				// index 3 and a thumbnail URL at index 4.
				String title = data.getString(1);
				String description = data.getString(2);
				boolean isTimelineCb = false;
				if (data.length() > 3) {
					isTimelineCb = data.getBoolean(3);
				}
				String imgUrl = null;
				if (data.length() > 4) {
					imgUrl = data.getString(4);
				}

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webPage;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				// Both branches send the same request; they differ only in whether a thumbnail was
				// attached first.
				if (imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
	                	imgUrl = imgUrl.replace("file://", "");
	                	bmp = BitmapFactory.decodeFile(imgUrl);
	                } else if (imgUrl.startsWith("content://")) {
	                	Uri uri = Uri.parse(imgUrl);
	                	String[] proj = { Images.Media.DATA }; 
	                	Cursor actualimagecursor = WeixinSharingPlugin.getActivity().managedQuery(uri, proj, null, null, null); 
	                	int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(Images.Media.DATA); 
	                	actualimagecursor.moveToFirst();
	                	imgUrl = actualimagecursor.getString(actual_image_column_index);
	                	
	                	bmp = BitmapFactory.decodeFile(imgUrl);
	                } else if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
	                	InputStream imgStream = new URL(imgUrl).openStream();
						bmp = BitmapFactory.decodeStream(imgStream);
	                }
					
					Bitmap thumb = Bitmap.createScaledBitmap(bmp, 200, 200, true );
					if (thumb != bmp) {
						bmp.recycle();
					}
	                msg.setThumbImage( thumb ); 
	                
	                SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				} else {
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				}
				
				result = new PluginResult(Status.NO_RESULT);
			}
			
		} catch (Exception e) {
			// Any exception, including JSON errors from missing arguments, is logged and returned
			// as ERROR with its message.
			Log.e(WeixinSharingPlugin.class.getCanonicalName(), e.getLocalizedMessage(), e);
			result = new PluginResult(Status.ERROR, e.getLocalizedMessage());
		}
		
		// An unrecognised action leaves result null.
		return result;
	}
	
	@Override
	public void onDestroy() {
		// Clearing both statics means a later WXEntryActivity callback finds no APP_ID or activity
		// until execute runs again.
		APP_ID = null;
		WeixinSharingPlugin.setActivity(null);
		
		super.onDestroy();
	}
	
	
}
