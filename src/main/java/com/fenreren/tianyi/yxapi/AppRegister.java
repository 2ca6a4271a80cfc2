/*
 * Registers the app with the Yixin SDK by supplying its app id to the SDK's broadcast receiver;
 * nothing extra happens once Yixin starts.
 */
package com.fenreren.tianyi.yxapi;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * 将应用注册到易信。
 */
public class AppRegister extends YXAPIBaseBroadcastReceiver {

    @Override
    protected String getAppId() {
        return "YOUR_YIXIN_APP_ID";
    }

    @Override
    protected void onAfterYixinStart(YXMessageProtocol req) {
    }
}
