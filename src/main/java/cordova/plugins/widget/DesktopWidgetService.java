/*
 * Keeps a floating overlay over the home screen that shows mobile data usage, driven by intent
 * actions arriving in onStartCommand. A refreshForPlugin or boot action loads configuration row
 * "1", schedules an hourly refresh alarm and sends a first monitor broadcast, which the receiver
 * then repeats every 2 seconds. Refresh runs LoadFlowDataIS on a worker thread; it queries
 * FlowDataHelper, puts display values on the shared static entity and broadcasts updateDatas so
 * showWidget can draw them. Monitor shows the overlay only while the widget is enabled and a home
 * app is in front, and hides it otherwise. Destroying the service cancels the alarm, removes the
 * view and disables the receiver.
 */
package cordova.plugins.widget;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cordova.plugins.io.sqlc.DBHelper;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制widget显示与否
 *
 * 监听5.0版本以上的情况，当在桌面的时候，展示该应用内widget
 */
public class DesktopWidgetService extends Service {

    private WindowManager widgetManager;

    /**
     * Created by the first showWidget call that has data, then reused until onDestroy removes it.
     */
    private DesktopWidgetView desktopView;

    /**
     * Built once and reused, so a view created again starts from the position stored the first
     * time.
     */
    private WindowManager.LayoutParams desktopViewParams;

    /**
     * The hourly refresh alarm from openTimer, cancelled in onDestroy.
     */
    private PendingIntent am_intent;

    /**
     * These are static so the nested LoadFlowDataIS can reach the configuration, context and
     * database; content is the live service instance and is cast back to Service to stop it.
     */
    private static Context content;

    private static WidgetEntity widgetEntity; // widget配置实体

    private static AlarmManager am;

    private static SQLiteDatabase widgetDB;

    /**
     * The processState field, looked up once by reflection in getTopPN and cached here.
     */
    private Field field;


    @SuppressLint("InlinedApi")
    @Override
    public void onCreate() {
        try {
            // A service made anew after one was destroyed takes its place.
            content = this;
            widgetEntity = null;

            am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            widgetManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            // This must follow the assignment of content, which getWidgetDB passes to DBHelper.
            // The static database stays open and is reused by any later service instance.
            getWidgetDB();
            super.onCreate();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static SQLiteDatabase getWidgetDB() {
        if (widgetDB == null) {
            widgetDB = new DBHelper(content).getWritableDatabase();
        }
        return widgetDB;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, which is ignored. onCreate has cleared
        // the entity by then, so monitor hides the view until a refreshForPlugin or boot action
        // reloads it.
        if (i != null) {
            String action = i.getAction();

            if ("com.fenreren.tianyi.plugin.widget.action.refreshForPlugin".equals(action) // 配置加载请求或者初始化加载，载入桌面widget
                    || Intent.ACTION_BOOT_COMPLETED.equals(action)) {

                // Reloads the row written by the plugin's update. A missing row leaves
                // widgetEntity null.
                widgetEntity = getWidgetEntity("1");

                openTimer();

            } else if ("com.fenreren.tianyi.plugin.widget.action.refresh"
                    .equals(action)) {
                // The data query runs in LoadFlowDataIS on its own worker thread instead of in
                // this main-thread callback.
                final Intent IS = new Intent(this, LoadFlowDataIS.class);

                startService(IS);

            } else if ("com.fenreren.tianyi.plugin.widget.action.updateDatas"
                    .equals(action)) {
                showWidget();
            } else if ("com.fenreren.tianyi.plugin.widget.action.monitor"
                    .equals(action)) {
                // The monitor loop checks this every 2 seconds, so the overlay appears or
                // disappears within about that time after the home screen gains or loses the
                // front.
                if (widgetEntity != null && "1".equals(widgetEntity.getEnable()) // 天翼开启了桌面widget
                        && isHome()) {
                    showWidget();
                } else {
                    hideWidget();
                }
            }
        }
        return START_STICKY;

    }

    // widget状态数据更新处理(间隔1小时执行一回)
    public static class LoadFlowDataIS extends IntentService {

        public LoadFlowDataIS() {
            super("加载流量数据");
        }

        /**
         * Runs on the IntentService worker thread and reads the outer static widgetEntity and
         * content. It does nothing when no configuration is loaded.
         */
        @Override
        protected void onHandleIntent(Intent intent) {

            if (widgetEntity != null) {
                // A null result becomes "", which fails JSON parsing in handleResult, so nothing
                // changes.
                String filterResult = FlowDataHelper.getFLowDataCommon(widgetEntity.getParams(), content);
                if (filterResult == null) {
                    filterResult = "";
                }

                handleResult(filterResult);

            }

        }

        private void handleResult(String str) {
            try {
                if (str != null) {
                    Integer showNum = 0;
                    JSONObject json = new JSONObject(str);

                    Integer total = 0, used = 0, remain = 0;
                    // A missing TSR_RESULT key throws JSONException. That exception, like any
                    // other parse failure, is swallowed below.
                    String result = json.getString("TSR_RESULT");
                    if (result == null || "".equals(result.trim())) {
                        return;
                    }
                    result = result.trim();
                    if ("0".equals(result)) {
                        // 此处只查询移动数据
                        total = json.getInt("total"); // 总流量
                        remain = json.getInt("totalLeft"); // 剩余总流量

                        used = total - remain; // 已用流量

                        // Example: total 1000 and totalLeft 150 give remainPercent 15 (the
                        // fraction is truncated), usedPercent 85 and used 850. A remain of 0 or
                        // less gives 0, and then usedPercent is 100.
                        Integer remainPercent = remain > 0 ? (int) (((float) remain / (float) total) * 100) : 0;

                        Integer usedPercent = 100 - remainPercent; // 已用流量百分比

                        Map<String, String> data = new HashMap<String, String>(15);
                        showNum = 0;

                        Integer showNumber = 0;
                        // For the 15%/85% example, interfaceType "1" sets had to "1" because 15 is
                        // at most 20, and "2" also sets it to "1" because 85 is at least 80. Any
                        // other interfaceType leaves showNum and showNumber at 0 and had unset.
                        if ("1".equals(widgetEntity.getInterfaceType())) { // ”剩余流量“

                            showNum = remain;

                            showNumber = remainPercent;

                            // 判断剩余流量百分比提示红色预警，只判断即可
                            data.put("had", showNumber <= 20 ? "1" : "0"); // 剩余流量小于等于20%为预警值

                        } else if ("2".equals(widgetEntity.getInterfaceType())) { // ”已用流量“

                            showNum = used;
                            showNumber = usedPercent;

                            // 判断已用流量百分比提示红色预警，只判断即可
                            data.put("had", showNumber >= 80 ? "1" : "0"); // 已用流量大于等于80%为预警值

                        }

                        // 判断是否优先显示流量百分比，显示的数值（流量、百分比）
                        if ("1".equals(widgetEntity.getShowType())) {
                            // showType "1" shows the percentage, such as "15%", and "2" shows the
                            // amount through getFormatValue. Any other value leaves showKey unset.
                            data.put("showKey", showNumber + "%");
                        } else if ("2".equals(widgetEntity.getShowType())) {
                            data.put("showKey", getFormatValue(showNum));
                        }

                        // 显示数值的百分比（注意，不是代表显示类型是流量还是百分比，而是代表所需呈现背景占比的数据，已用和剩余流量的体现）
                        data.put("showPercent", showNumber.toString());

                        // 设置widget透明度
                        data.put("alpha", widgetEntity.getAlpha());

                        // The map goes onto the shared static entity, and showWidget reads it once
                        // the updateDatas action reaches onStartCommand.
                        widgetEntity.setRefresh("1");

                        widgetEntity.setData(data);

                        // 发送数据更新展示广播
                        final Intent updateIntent = new Intent("com.fenreren.tianyi.plugin.widget.action.updateDatas");
                        // The view is not touched on this worker thread. Drawing happens in
                        // showWidget, on the main thread.
                        sendBroadcast(updateIntent);

                    } else if ("110001".equals(result)) {
                        ((Service) content).stopSelf();
                    }
                }
            } catch (JSONException e) {
            }
        }

    }

    /**
     * 根据流量数值大小，格式化为一定格式，统一展示 不足1024MB，转换为“M”展示 大于等于1024，转换为“G”，最多保留两位小数
     */
    private static String getFormatValue(final Integer initNum) {
        // Example: 512 gives "512M", 1536 gives "1.5G", and 2000 gives 1.953125, formatted as
        // "1.95G". "#.##" drops trailing zeros, so 2048 gives "2G".
        String result = "";

        DecimalFormat df = new DecimalFormat("#.##");

        if (initNum >= 1024) {
            float f = (float) initNum / (float) 1024;
            result = df.format(f) + "G";
        } else {
            result = df.format(initNum) + "M";
        }

        return result;
    }

    // 定时器
    private void openTimer() {
        Intent intent = new Intent("com.fenreren.tianyi.plugin.widget.action.refresh");
        // The request code and action are the same on every call, so FLAG_UPDATE_CURRENT reuses
        // one PendingIntent and setRepeating replaces the previous alarm instead of adding
        // another.
        am_intent = PendingIntent.getBroadcast(this, 521, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is immediate, then one every hour on elapsed time; this alarm type
        // does not wake the device.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR, am_intent);
        // Starts the 2-second monitor loop. Repeated calls send it again, but the receiver's alarm
        // still holds a single pending monitor.
        sendBroadcast(new Intent("com.fenreren.tianyi.plugin.widget.action.monitor"));

    }

    /**
     * 获取widget配置实体
     */
    private static WidgetEntity getWidgetEntity(final String type) {
        WidgetEntity entity = null;
        // Unlike the plugin's lookup, exceptions here reach the caller. Columns are read in the
        // same positions that the plugin's insert writes.
        SQLiteDatabase db = getWidgetDB();
        String sql = "select * from ztWidget where type = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{type});
        if (cursor != null && cursor.moveToFirst()) {
            String phoneNum = cursor.getString(0);
            String token = cursor.getString(1);
            String isopen = cursor.getString(2);
            String islogin = cursor.getString(3);
            String showKey = cursor.getString(4);
            String showKeyType = cursor.getString(5);
            String interfaceType = cursor.getString(6);
            String alpha = cursor.getString(7);
            String params = cursor.getString(8);
            String widgetType = cursor.getString(9);
            entity = new WidgetEntity(phoneNum, token, isopen, islogin, showKey, showKeyType, interfaceType, alpha, params, widgetType);

        }
        cursor.close();
        return entity;
    }

    @Override
    public void onDestroy() {
        // Clears the static configuration so that a LoadFlowDataIS run after this point does
        // nothing.
        if (widgetEntity != null) {
            widgetEntity = null;
        }

        if (am != null) {
            am.cancel(am_intent);
        }

        // Removal errors are ignored, and the view reference is dropped either way.
        if (widgetManager != null) {
            try {
                if (desktopView != null) {
                    widgetManager.removeView(desktopView);
                }
                desktopView = null;
            } catch (Exception e) {
            }
        }
        widgetManager = null;


        if (desktopView != null)
            desktopView = null;

        // Disabling the receiver ends the monitor loop, because monitor broadcasts are no longer
        // received or rescheduled. DesktopWidget.execute enables it again.
        PackageManager pm = getPackageManager();
        ComponentName cn = new ComponentName(this, DesktopWidgetReceiver.class);
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        super.onDestroy();
    }

    // 隐藏桌面widget
    private void hideWidget() {
        // The view is only hidden and stays attached to the window manager, so showWidget can make
        // it visible again.
        if (desktopView != null) {
            desktopView.setVisibility(View.GONE);
        }
    }

    // 展示桌面widget
    private void showWidget() {

        // 获取展示的数据(widget展示的内容全部取决于参数传值)
        Map<String, String> map = widgetEntity.getData();
        // Nothing is drawn until handleResult has filled showPercent. The same map gains alpha,
        // phoneNum and token and is then handed to the view.
        if (map.get("showPercent") != null) {
            map.put("alpha", widgetEntity.getAlpha());// 设置widget透明度
            map.put("phoneNum", widgetEntity.getPhoneNum());
            map.put("token", widgetEntity.getToken());

            // widget为空，则创建并添加到窗口
            if (desktopView == null) {

                DisplayMetrics dm = new DisplayMetrics();
                (widgetManager.getDefaultDisplay()).getMetrics(dm);
                WindowManager.LayoutParams wmParams = null;

                int screenWidth = dm.widthPixels;

                int screenHeight = dm.heightPixels;

                desktopView = new DesktopWidgetView(content, map);

                if (desktopViewParams == null) {
                    desktopViewParams = new WindowManager.LayoutParams();

                    wmParams = desktopViewParams;

                    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;

                    wmParams.format = PixelFormat.RGBA_8888;

                    // 不获取焦点，不拦截窗口外的触摸事件
                    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                    // 悬浮窗停靠在左上角
                    wmParams.gravity = Gravity.LEFT | Gravity.TOP;

                    // 以屏幕左上角为原点，设置x、y初始值
                    wmParams.width = DesktopWidgetView.viewWidth;
                    wmParams.height = DesktopWidgetView.viewHeight;

                    // Example: on a 1080x1920 screen the window starts at x 1080 and y 960,
                    // measured from the top-left corner.
                    wmParams.x = screenWidth;

                    wmParams.y = screenHeight / 2;

                }

                desktopView.setmParams(desktopViewParams);

                try {
                    // An addView failure is only logged. desktopView is still kept, so later calls
                    // skip the add and just update it.
                    widgetManager.addView(desktopView, desktopViewParams);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            desktopView.updateData(content, map);
            desktopView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 当前前台是否为桌面
     */
    private boolean isHome() {

        // True for API levels above KITKAT, that is, Lollipop and later.
        boolean is5_0 = (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT);


        String homePage = getTopPN(is5_0);

        if (homePage == null)
            homePage = "";

        // The front package name is compared against the packages of all home apps found by
        // getHomes.
        return getHomes().contains(homePage);
    }

    /**
     * 获取当前前台应用的包名
     */
    private String getTopPN(boolean is5_0) {
        String homePageName = "";
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (is5_0) {
            // If the field cannot be found, null is returned, which isHome turns into "" and
            // treats as not home.
            if (field == null) {
                try {
                    field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                } catch (Exception e) {
                    return null;
                }
            }

            int START_TASK_TO_FRONT = 2;

            List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();

            ActivityManager.RunningAppProcessInfo currentInfo = null;
            Integer state = null;
            // Takes the first foreground process whose reflected processState equals 2. A
            // reflection error is logged and that process is skipped.
            for (ActivityManager.RunningAppProcessInfo app : appList) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    state = null;

                    try {
                        state = field.getInt(app);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (state != null && state == START_TASK_TO_FRONT) {
                        currentInfo = app;
                        break;
                    }
                }
            }

            if (currentInfo != null) {
                homePageName = currentInfo.processName;
            }

            // Falls back to the package of the top task when no process matched.
            if (homePageName == null || "".equals(homePageName.trim())) {

                List<ActivityManager.RunningTaskInfo> forgroundTask = mActivityManager.getRunningTasks(1);

                // Newer Android lists only the app's own tasks, which may be none.
                if (!forgroundTask.isEmpty()) {
                    ActivityManager.RunningTaskInfo task = forgroundTask.get(0);

                    homePageName = task.topActivity.getPackageName();
                }
            }

        } else {
            // On older versions the top task's activity package is used directly.
            List<ActivityManager.RunningTaskInfo> forgroundTask = mActivityManager.getRunningTasks(1);

            ActivityManager.RunningTaskInfo task = forgroundTask.get(0);

            homePageName = task.topActivity.getPackageName();
        }

        return homePageName;
    }

    /**
     * 获取所有桌面应用的包名
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();

        PackageManager packageManager = this.getPackageManager();

        // Matches every activity that handles MAIN with the HOME category, so any installed
        // launcher counts as home, not only the default one.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }

        return names;
    }

}
