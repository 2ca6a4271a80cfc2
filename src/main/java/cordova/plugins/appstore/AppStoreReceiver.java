/*
 * Forwards system broadcasts to AppStoreHelper once it is initialised, and ignores them before
 * that. A connectivity change triggers a network notification, and any other action is handled as
 * a package install or removal event.
 */
package cordova.plugins.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class AppStoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (AppStoreHelper.isInited()) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 网络状态变化
                handleDownloadInfo(context, intent);
            } else {
                // 安装或卸载
                handleAppInfo(context, intent);
            }
        }

    }

    private void handleDownloadInfo(Context context, Intent intent) {
        AppStoreHelper.notifWhenNetChange();
    }

    private void handleAppInfo(Context context, final Intent intent) {
        String action = intent.getAction();
        // The data URI has the form package:name, so the scheme-specific part is the bare package
        // name. Any action other than package removal is reported with isAppRemove false.
        String packageName = intent.getData().getSchemeSpecificPart();
        boolean isAppRemove = action.equals(Intent.ACTION_PACKAGE_REMOVED);
        AppStoreHelper.notifWhenPackageChange(packageName, isAppRemove);
    }

}
