/*
 * Receives the Yixin SDK's callbacks after a share started by YixinSharingPlugin.
 * BaseYXEntryActivity gets its API from getIYXAPI, which is built from the plugin's appId. It
 * passes responses to onResp and requests to onReq, and both first show the yixin_callback layout
 * when the app has one.
 */
package com.zendetro.mobile.plugins.sharing;

import android.util.Log;
import android.widget.Toast;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

import org.apache.cordova.DroidGap;

public class YXCallbackActivity extends BaseYXEntryActivity {
    private void showUI() {
        // getIdentifier returns 0 when no such layout exists, and the screen is then left without
        // content.
        int layoutid = getResources().getIdentifier("yixin_callback", "layout", getPackageName());
        if (layoutid > 0)
            setContentView(layoutid);
    }
    @Override
    protected IYXAPI getIYXAPI() {
        return YXAPIFactory.createYXAPI(this, YixinSharingPlugin.appId);
    }
    @Override
    public void onResp(BaseResp resp) {
        showUI();
        Log.i("Yixin.SDK.YXEntryActivity", "onResp called: errCode=" + resp.errCode + ",errStr=" + resp.errStr + ",transaction="
                + resp.transaction);
        StringBuffer script = new StringBuffer("plugins.sharing.YixinSharing.callback.win(");
        // Only response type 1 is handled, cast to SendMessageToYX.Resp; other types send nothing.
        switch (resp.getType()) {
        case 1:
            SendMessageToYX.Resp sendResp = (SendMessageToYX.Resp) resp;
            script.append(sendResp.errCode).append(",'");
            // Each known code appends the code and its message to the win call, then adds a second
            // statement that replaces win with an empty object, so a repeated call finds an object
            // instead of the function. Other codes send no script.
            switch (sendResp.errCode) {
	            case 0:
	            	script.append("分享成功');");
	            	script.append("plugins.sharing.YixinSharing.callback.win = {};");
	            	((DroidGap) YixinSharingPlugin.activity).sendJavascript(script.toString());
	                break;
	            case -2:
	            	script.append("用户取消');");
	            	script.append("plugins.sharing.YixinSharing.callback.win = {};");
	            	((DroidGap) YixinSharingPlugin.activity).sendJavascript(script.toString());
	                break;
	            case -1:
	            	script.append("分享失败');");
	            	script.append("plugins.sharing.YixinSharing.callback.win = {};");
	            	((DroidGap) YixinSharingPlugin.activity).sendJavascript(script.toString());
	            	break;
	            case -3:
	            	script.append("发送失败');");
	            	script.append("plugins.sharing.YixinSharing.callback.win = {};");
		            ((DroidGap) YixinSharingPlugin.activity).sendJavascript(script.toString());
		            break;
	            default:
	                break;
            }
            break;
        default:
            break;
        }
        // The activity closes after every response, while onReq leaves it open.
        finish();
    }
    @Override
    public void onReq(BaseReq req) {
        showUI();
        Log.i("YX-SDK-Client", "onReq called: transaction=" + req.transaction);
        switch (req.getType()) {
        case 1:
            SendMessageToYX.Req sendReq = (SendMessageToYX.Req) req;
            // Type 1 requests show the message title in a long toast; other request types do
            // nothing.
            Toast.makeText(this, sendReq.message.title, Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }
}
