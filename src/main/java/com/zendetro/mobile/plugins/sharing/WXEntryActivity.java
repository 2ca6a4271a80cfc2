/*
 * Receives the results that the Weixin SDK delivers after a share started by WeixinSharingPlugin,
 * and reports them to the web page. onCreate builds an IWXAPI from the APP_ID stored by the
 * plugin's register action and passes the launching intent to it, which calls back onReq or
 * onResp. Both callbacks close the activity.
 */
package com.zendetro.mobile.plugins.sharing;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.LOG;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, WeixinSharingPlugin.APP_ID);
		
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		LOG.e("wxreq", "" + req.toString());
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		
		// The script takes the form plugins.sharing.WeixinSharing.callback.win(code,'message');
		// and runs in the page through the plugin's stored activity, so that activity must still
		// be set.
		StringBuffer script = new StringBuffer("plugins.sharing.WeixinSharing.callback.win(");
		script.append(resp.errCode).append(",'");
		
		LOG.e("wx", resp.errCode + "");
		
		switch (resp.errCode) {
	        case BaseResp.ErrCode.ERR_OK:
	        	script.append("分享成功');");
	        	((DroidGap) WeixinSharingPlugin.getActivity()).sendJavascript(script.toString());
	            break;
	        case BaseResp.ErrCode.ERR_USER_CANCEL:
	        	script.append("用户取消');");
	        	((DroidGap) WeixinSharingPlugin.getActivity()).sendJavascript(script.toString());
	            break;
	        case BaseResp.ErrCode.ERR_AUTH_DENIED:
	        	script.append("授权失败');");
	        	((DroidGap) WeixinSharingPlugin.getActivity()).sendJavascript(script.toString());
	            break;
	        case BaseResp.ErrCode.ERR_COMM:
	        	script.append("分享失败');");
	            ((DroidGap) WeixinSharingPlugin.getActivity()).sendJavascript(script.toString());
	            break;
	        case BaseResp.ErrCode.ERR_SENT_FAILED:
	        	script.append("发送失败');");
	            ((DroidGap) WeixinSharingPlugin.getActivity()).sendJavascript(script.toString());
	            break;
	        // Any other error code sends no script; the activity still finishes below.
	        default:
	            break;
	    }
		
		finish();
	}

}
