/*
 * Turns three broadcast actions into a start of FlowNotificationService, passing the action on as
 * the service intent's action. A refresh-button click becomes the refresh action, an init
 * broadcast copies user fields, and an update broadcast forwards all extras. Any other action is
 * forwarded with no extras.
 */
package cordova.plugins.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播监听
 *
 */
public class FlowNotificationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    Intent serviceIntent = new Intent(context, FlowNotificationService.class);
    if ("com.fenreren.tianyi.plugin.widget.action.FlowNotiButtonClick".equals(action)) {//按钮点击事件
      // Defaults to -1 when the extra is missing; only BUTTON_REFRESH_ID changes the action, and
      // other ids forward the click action unchanged.
      int buttonId = intent.getIntExtra("FlowNotiButtonId", -1);
      switch (buttonId) {
        case WidgetConstants.BUTTON_REFRESH_ID:
          //刷新流量
          action = "com.fenreren.tianyi.plugin.widget.action.refresh_flowNoti";
          break;
        default:
          break;
      }

    } else if ("com.fenreren.tianyi.plugin.widget.action.FlowNotiInit".equals(action)) {
      //初始化
      this.paramInit(intent, serviceIntent);
    } else if ("com.fenreren.tianyi.plugin.widget.action.updateNoti".equals(action)) {
      // The whole extras bundle is copied, so the service receives every field the sender set,
      // such as the refresh rate.
      serviceIntent.putExtras(intent);//刷新频率 refreshSpeed
    }
    serviceIntent.setAction(action);
    context.startService(serviceIntent);

  }


  private void paramInit(Intent intent, Intent serviceIntent) {
    // The four fields are copied only when phoneNum is present; areaCode, token and ztVersion may
    // still be null.
    if (intent.getStringExtra("phoneNum") != null) {
      serviceIntent.putExtra("phoneNum", intent.getStringExtra("phoneNum"));
      serviceIntent.putExtra("areaCode", intent.getStringExtra("areaCode"));
      serviceIntent.putExtra("token", intent.getStringExtra("token"));
      serviceIntent.putExtra("ztVersion", intent.getStringExtra("ztVersion"));
    }

  }


}
