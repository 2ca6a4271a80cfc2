/*
 * Turns each broadcast it receives into a start command for DesktopWidgetService, passing the
 * action on unchanged. It keeps the monitor action repeating by scheduling it again 2 seconds
 * after every delivery.
 */
package cordova.plugins.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 开机自起、定时器的监听事件
 *
 * 监听5.0版本以上的情况，当在桌面的时候，展示该应用内widget
 */
public class DesktopWidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.fenreren.tianyi.plugin.widget.action.monitor".equals(action)) { // 循环，隔2秒监视一次
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent monitorIntent = new Intent("com.fenreren.tianyi.plugin.widget.action.monitor");
            // The service's hourly refresh alarm also uses request code 521, but the different
            // actions keep the two PendingIntents distinct. FLAG_UPDATE_CURRENT reuses this one on
            // every pass.
            PendingIntent m_intent = PendingIntent.getBroadcast(context, 521, monitorIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Setting an alarm with the same PendingIntent replaces any earlier pending one, so
            // only one monitor alarm is queued. The loop ends once the receiver is disabled and no
            // longer gets the broadcast.
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, m_intent);

        }

        // Every action is forwarded, monitor included, and the service ignores actions it does not
        // handle.
        Intent i = new Intent(context, DesktopWidgetService.class);

        i.setAction(action);

        context.startService(i);
    }
}
