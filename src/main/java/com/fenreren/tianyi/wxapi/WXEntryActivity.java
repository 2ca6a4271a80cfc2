/*
 * Reuses the sharing plugin's WXEntryActivity unchanged under this app's package.
 */
package com.fenreren.tianyi.wxapi;

public class WXEntryActivity extends com.zendetro.mobile.plugins.sharing.WXEntryActivity{

}
