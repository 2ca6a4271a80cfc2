package com.fenreren.tianyi.yxapi;

import com.zendetro.mobile.plugins.sharing.YXCallbackActivity;

import cordova.plugins.yixin.YixinConstants;

import im.yixin.sdk.api.BaseResp;

import org.apache.cordova.CallbackContext;

public class YXEntryActivity extends YXCallbackActivity {
    @Override
    public void onResp(BaseResp resp) {

        // A response to a YixinShare share answers the callback that YixinShare kept open, with
        // YXCallbackActivity's text for its code; the older YixinSharingPlugin's go on to it.
        CallbackContext callback = YixinConstants.callbackContext;
        if (callback == null || callback.isFinished()) {
            super.onResp(resp);
            return;
        }
        switch (resp.errCode) {
        case 0:
            callback.success("分享成功");
            break;
        case -2:
            callback.error("用户取消");
            break;
        case -1:
            callback.error("分享失败");
            break;
        case -3:
            callback.error("发送失败");
            break;
        default:
            callback.error(resp.errStr);
            break;
        }
        finish();
    }
}
