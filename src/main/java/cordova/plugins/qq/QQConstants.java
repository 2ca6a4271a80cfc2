/*
 * Holds process-wide static state for QQ sharing. init creates the Tencent instance and reads the
 * host app's label from its app_name string resource, using a fixed name if the package lookup
 * fails. QQSharePlugin calls init before each action, reads mTencent and appName, and sets type
 * and activity after a share.
 */
package cordova.plugins.qq;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.tencent.tauth.Tencent;

import org.apache.cordova.CordovaActivity;

public class QQConstants {
    public static Tencent mTencent;
    public static String payAppId = "";
    public static String appName = "";
    public static Integer type;
    public static CordovaActivity activity;

    public static void init(Activity context) {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(context.getPackageName());
            Application application = context.getApplication();
            int labelRes = application.getResources().getIdentifier("app_name", "string", context.getPackageName());
            appName = resources.getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            appName = "示例应用";
        }
    }
}
