/*
 * Cordova plugin that reads and writes the widget configuration kept in the local SQLite table
 * ztWidget, and starts or stops DesktopWidgetService to match it. Each execute call opens the
 * database once per instance and loads row type "1" into widgetEntity. "get" returns that row's
 * fields as a JSON string. "update" merges the non-blank arguments through initParams and saves on
 * the thread pool, and "hide" stops the service. Every action other than get first enables
 * DesktopWidgetReceiver, which the service disables again when it is destroyed.
 */
package cordova.plugins.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cordova.plugins.io.sqlc.DBHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置信息、更新数据入口
 */
public class DesktopWidget extends CordovaPlugin {

    /**
     * One instance serves get, update and hide; widgetEntity holds the row loaded at the start of
     * each call, and the update task takes the entity of its own call.
     */
    private Context context;

    /**
     * Opened on the first execute and reused by later calls, including the background write in
     * updateWidgetDBEntity.
     */
    private SQLiteDatabase widgetDB;// 数据库

    /**
     * Replaced on every execute call, and again by updateWidgetDBEntity after a save.
     */
    private WidgetEntity widgetEntity; // 相应实体

    /*
     * 获取或者更新桌面widget的相关数据
     */
    public boolean execute(final String action, final JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {

        // The application context is used for the database helper, the package manager and the
        // service intents, and it stays valid after the activity goes away.
        context = this.cordova.getActivity().getApplicationContext();

        if (widgetDB == null) {
            widgetDB = new DBHelper(context).getWritableDatabase();
        }

        // Only row type "1" is read, whatever type an update writes. A missing row or a failing
        // query yields null, which is replaced below by an empty WidgetEntity so the getters can
        // still be called.
        widgetEntity = getWidgetEntityDB("1");

        if (widgetEntity == null) {
            widgetEntity = new WidgetEntity();
        }

        boolean returnValue = true;
        // The result is sent as a JSON string rather than an object, so the JavaScript side must
        // parse it. A put failure still reports success, with "{}".
        if ("get".equals(action)) {
            JSONObject json = new JSONObject();

            try {
                json.put("type", widgetEntity.getType());
                json.put("show", widgetEntity.getShow());
                json.put("showType", widgetEntity.getShowType());
                json.put("login", widgetEntity.getLogin());
                json.put("interfaceType", widgetEntity.getInterfaceType());
                json.put("enable", widgetEntity.getEnable());
                json.put("alpha", widgetEntity.getAlpha());
                json.put("phoneNum", widgetEntity.getPhoneNum());
                json.put("token", widgetEntity.getToken());
                json.put("params", widgetEntity.getParams());

                callbackContext.success(json.toString());
            } catch (JSONException e) {
                callbackContext.success("{}");
            }
        } else {
            // Every non-get action, including hide and unknown ones, enables the receiver so that
            // its broadcasts are forwarded to the service. DesktopWidgetService.onDestroy disables
            // it again.
            ComponentName name = new ComponentName(context,
                    DesktopWidgetReceiver.class);

            PackageManager pm = context.getPackageManager();

            // 开启开机自启广播接收
            pm.setComponentEnabledSetting(name,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            if ("update".equals(action)) { // 更新各种数据
                // initParams fails when args has fewer than ten entries. No field has been changed
                // in that case, because all ten reads come before the first setter, and nothing is
                // saved.
                boolean useful = initParams(args);
                if (!useful) {
                    callbackContext.error("参数有误");
                    return true;
                }
                // The database write and service start run on Cordova's thread pool, off the
                // calling thread, with this update's entity: a later call reloads the field from
                // the database, which the task may not have written yet.
                final WidgetEntity entity = widgetEntity;
                cordova.getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        updateWidgetDBEntity(entity);

                        try {

                            // The service is started only when enable is exactly "1". Any other
                            // value stops it, and its onDestroy then removes the overlay.
                            boolean isopen = "1".equals(entity.getEnable()); // 是否开启widget

                            if (isopen) {

                                Intent intent = new Intent(context, DesktopWidgetService.class);

                                // This action makes the service reload row "1" and reset its
                                // timers, so it must come after updateWidgetDBEntity above has
                                // written the row.
                                intent.setAction("com.fenreren.tianyi.plugin.widget.action.refreshForPlugin");

                                context.startService(intent);
                            } else {
                                final Intent i = new Intent(context, DesktopWidgetService.class);

                                context.stopService(i);

                            }

                            // Success is reported only after both the save and the service call.
                            // An exception from starting or stopping the service answers "error".
                            callbackContext.success("success");
                        } catch (Exception e) {
                            callbackContext.error("error");
                        }

                    }
                });

            } else if ("hide".equals(action)) { // 销毁桌面widgetservice
                // hide stops the service without sending any result to callbackContext, and the
                // action still returns true.
                final Intent s = new Intent(context, DesktopWidgetService.class);
                context.stopService(s);
            } else {
                // Returning false makes Cordova report the action as unknown.
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * 从本地数据库查询item对应的widget配置信息
     */
    private WidgetEntity getWidgetEntityDB(final String type) {
        // Any exception, such as a missing ztWidget table, gives null, so execute falls back to an
        // empty entity.
        WidgetEntity entity = null;
        try {
            String sql = "select * from ztWidget where type = ?";
            Cursor cursor = widgetDB.rawQuery(sql, new String[]{type});
            entity = toWidgetEntity(cursor);
            cursor.close();
        } catch (Exception e) {
            entity = null;
        }
        return entity;
    }

    /**
     * 转换游标到实体entity
     */
    private WidgetEntity toWidgetEntity(Cursor cursor) {
        WidgetEntity entity = null;
        // Only the first matching row is used. Columns are read by position, so their order must
        // match the insert in updateWidgetDBEntity: phoneNum, token, enable, login, show,
        // showType, interfaceType, alpha, params, type.
        if (cursor != null && cursor.moveToFirst()) {
            String phoneNum = cursor.getString(0);
            String token = cursor.getString(1);
            String isopen = cursor.getString(2);
            String islogin = cursor.getString(3);
            String show = cursor.getString(4);
            String showType = cursor.getString(5);
            String interfaceType = cursor.getString(6);
            String alpha = cursor.getString(7);
            String params = cursor.getString(8);
            String type = cursor.getString(9);

            entity = new WidgetEntity(phoneNum, token, isopen, islogin, show,
                    showType, interfaceType, alpha, params, type);

        }
        return entity;
    }

    /**
     * 数据库更新widget配置信息
     */
    private void updateWidgetDBEntity(WidgetEntity entity) {
        if (entity != null) {
            // Each value passes through String.valueOf, so a null field is stored as the text
            // "null", which isNotNull later treats as unset.
            Object[] values = new Object[]{
                    String.valueOf(entity.getPhoneNum()),
                    String.valueOf(entity.getToken()),
                    String.valueOf(entity.getEnable()),
                    String.valueOf(entity.getLogin()),
                    String.valueOf(entity.getShow()),
                    String.valueOf(entity.getShowType()),
                    String.valueOf(entity.getInterfaceType()),
                    String.valueOf(entity.getAlpha()),
                    String.valueOf(entity.getParams()),
                    String.valueOf(entity.getType())};
            // Deleting and then inserting replaces the row for this type, leaving a single row for
            // each type written here.
            widgetDB.execSQL("delete from ztWidget where type=?",
                    new Object[]{String.valueOf(entity.getType())});
            widgetDB.execSQL("insert into ztWidget values(?,?,?,?,?,?,?,?,?,?)", values);
        }
        // A null entity also reaches this line and clears the field.
        widgetEntity = entity;
    }

    /**
     * 初始化参数
     */
    private boolean initParams(JSONArray args) {
        // A null args array returns true and leaves the entity untouched. Otherwise the result is
        // false when any of the ten getString reads throws, for example on a missing index.
        boolean flag = true;
        if (args != null) {
            String type, show, showType, login, interfaceType, enable, params, alpha;
            String phoneNum = "", token = "";
            try {
                // Argument order is type, phoneNum, token, enable, login, show, showType,
                // interfaceType, params, alpha. params comes before alpha here, unlike the column
                // order.
                type = args.getString(0);

                phoneNum = args.getString(1);

                token = args.getString(2);

                enable = args.getString(3);
                login = args.getString(4);
                show = args.getString(5);
                showType = args.getString(6);
                interfaceType = args.getString(7);
                params = args.getString(8);

                alpha = args.getString(9);

                // Blank values keep what was loaded from row "1", so a caller can change a single
                // field. For example, ["","","","0","","","","","",""] only sets enable to "0".
                if (isNotNull(type)) {
                    widgetEntity.setType(type);
                }

                if (isNotNull(phoneNum)) {
                    widgetEntity.setPhoneNum(phoneNum);
                }

                if (isNotNull(token)) {
                    widgetEntity.setToken(token);
                }

                if (isNotNull(enable)) {
                    widgetEntity.setEnable(enable);
                }
                if (isNotNull(login)) {
                    widgetEntity.setLogin(login);
                }
                if (isNotNull(show)) {
                    widgetEntity.setShow(show);
                }
                if (isNotNull(showType)) {
                    widgetEntity.setShowType(showType);
                }
                if (isNotNull(interfaceType)) {
                    widgetEntity.setInterfaceType(interfaceType);
                }
                if (isNotNull(params)) {
                    widgetEntity.setParams(params);
                }
                if (isNotNull(alpha)) {
                    widgetEntity.setAlpha(alpha);
                }

            } catch (Exception e) {
                flag = false;
            }

        }

        return flag;
    }

    /**
     * 判断字符串是否为空
     */
    private boolean isNotNull(String val) {
        // Values are trimmed, so "  " and " null " also count as empty.
        if (val != null && !"".equals(val.trim()) && !"null".equals(val.trim())) {
            return true;
        } else {
            return false;
        }
    }
}
