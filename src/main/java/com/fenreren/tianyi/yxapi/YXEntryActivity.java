package com.fenreren.tianyi.yxapi;

import com.zendetro.mobile.plugins.sharing.YXCallbackActivity;

import im.yixin.sdk.api.BaseResp;

public class YXEntryActivity extends YXCallbackActivity {
    @Override
    public void onResp(BaseResp resp) {

        // Passes every response on unchanged, so behaviour is the same as YXCallbackActivity.
        super.onResp(resp);
    }
}
