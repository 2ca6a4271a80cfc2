/*
 * Keeps the saved app version and the first-show time in a private SharedPreferences file, read
 * and written through paired getters and setters.
 */
package cordova.plugins.splashscreen;

import android.content.Context;
import android.content.SharedPreferences;

public class SplashConfig {

    private Context context;
    
    private final static String xmlFileName = "SplashConfigXML";

    private static final String APP_VERSION = "app_version";

    private static final String FIRST_SHOW_TIME = "first_show_time";

    private SharedPreferences config = null;

    private SharedPreferences.Editor editor = null;

    public SplashConfig(Context ctx) {
        context = ctx;
        config = context.getSharedPreferences(xmlFileName, Context.MODE_PRIVATE);
    }

    /**
     * 获取保存的版本号
     * @return
     */
    public String getAppVersion() {
        return config.getString(APP_VERSION, null);
    }

    /**
     * 获取首次显示时间
     * @return
     */
    public long getFirstShowTime() {
        // Until a time is saved, it returns the current time, so each call before saving gives a
        // new value.
        return config.getLong(FIRST_SHOW_TIME, System.currentTimeMillis());
    }

    /**
     * 保存当前新版本号
     * @param currentVersion
     */
    public void setAppVersion(String currentVersion) {
        editor = config.edit();
        editor.putString(APP_VERSION, currentVersion);
        // commit writes the change before returning.
        editor.commit();
    }

    /**
     * 保存首次显示时间
     * @param time
     */
    public void setFirstShowTime(long time) {
        editor = config.edit();
        editor.putLong(FIRST_SHOW_TIME, time);
        editor.commit();
    }
}
