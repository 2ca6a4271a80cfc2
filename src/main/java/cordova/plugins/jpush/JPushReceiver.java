/*
 * Receives push broadcasts and, when a notification is opened, starts an app activity carrying
 * that notification's data. onReceive checks the intent action, and only the opened-notification
 * action leads to work, through handlingNotificationOpen. That method takes the activity class
 * from Util, falls back to the launch intent of a fixed package, then copies the title, the alert
 * and all incoming extras onto the new intent.
 */
package cordova.plugins.jpush;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cordova.plugins.Util;

@SuppressLint({"SdCardPath", "SimpleDateFormat"})
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action) ||
                "cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {


        }else if("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            // 打开自定义的Activity
            handlingNotificationOpen(context, intent);

        } else if("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {


        }
    }
    private void handlingNotificationOpen(Context ctx, Intent intent){
        try {
            Intent i = null;
            // A null class means Util found no main activity, so the fixed package's launch intent
            // is used instead.
            Class<?> c = Util.getMainAcitityClass(ctx);
            if (c != null) {
                i = new Intent(ctx, c);
            } else {
                String packageName = "com.fenreren.tianyi";
                i = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            // NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
            // reuses an existing instance of the target rather than stacking a copy.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("TYPE", "cn.jpush.android.intent.NOTIFICATION_OPENED");
            i.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
            i.putExtra("cn.jpush.android.ALERT", intent.getStringExtra("cn.jpush.android.ALERT"));
            // All extras are copied last, so any incoming extra with the same key overwrites the
            // values set just above.
            i.putExtras(intent.getExtras());

            ctx.startActivity(i);
        } catch (Exception e) {
            // Any failure, such as a null launch intent, is only printed, and no activity is
            // started.
            e.printStackTrace();
        }
    }

    // Forwards data the same way as an opened notification, but uses the message title and body
    // keys and sets no task flags.
    private void handlingMessageReceive(Context ctx, Intent intent){
        try {
            String packageName = "com.fenreren.tianyi";
            Intent i = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
            i.putExtra("TYPE", "cn.jpush.android.intent.MESSAGE_RECEIVED");
            i.putExtra("cn.jpush.android.TITLE", intent.getStringExtra("cn.jpush.android.TITLE"));
            i.putExtra("cn.jpush.android.MESSAGE", intent.getStringExtra("cn.jpush.android.MESSAGE"));
            i.putExtras(intent.getExtras());

            ctx.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
