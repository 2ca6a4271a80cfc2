/*
 * Exposes the app store to JavaScript as a Cordova plugin. execute maps each action name to an
 * AppStoreHelper call and replies with a JSON string holding state, msg and an optional result.
 * The helper is a static field created on the first call, so all plugin instances share it. A
 * failed action sets status to -1 and replies through error. Every other path, including unknown
 * action names, replies through success, and execute always returns true.
 */
package cordova.plugins.appstore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeFlowAppStore extends CordovaPlugin {

    private static AppStoreHelper ash;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // The helper is created with the first plugin instance that receives a call, and later
        // instances reuse it.
        if (ash == null) {
            ash = AppStoreHelper.getInstance(this);
        }

        String msg = "";
        String r_state = "true";
        Object o = null;
        JSONObject jo = new JSONObject();
        int status = 0;
        try {
            jo.put("state", r_state);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // A null or blank id fails before reaching the helper. When the helper itself fails, its
        // own message is passed through.
        if ("installApp".equals(action)) {
            String appID = getAppId(args);
            if (appID != null && !"".equals(appID.trim())) {
                AppStoreHelper.Result r = ash.installApp(appID);
                if (!r.state) {
                    status = -1;
                    msg = r.msg;
                    r_state = "false";
                }
            } else {
                status = -1;
                msg = "未找到该应用信息";
                r_state = "false";
            }
        } else if ("openApp".equals(action)) {
            // getAppId reads the first argument, which here is a package name. A missing argument
            // gives an empty string.
            String pkg = getAppId(args);
            ash.openApp(pkg);
        } else if ("downloadContinue".equals(action)) {
            AppStoreHelper.Result r = ash.downloadContinue();
            if (!r.state) {
                status = -1;
                msg = "下载异常";
                r_state = "false";
            }
        } else if ("notDLContinue".equals(action)) {
            ash.notDLContinue();
        } else if ("syncAppInfo".equals(action)) {
            try {
                String pkg_vcs = args.getString(0);
                JSONArray jsonArray = ash.syncAppInfo(pkg_vcs);
                if (jsonArray != null) {
                    o = jsonArray;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("getAppUnDownloadedList".equals(action)) {
            // Any non-blank first argument turns the helper's boolean flag on, and a missing or
            // blank one turns it off.
            String type = getAppId(args);
            JSONArray jsonArray = ash.getAppUnDownloadedList(type != null && type.trim().length() > 0);
            if (jsonArray != null) {
                o = jsonArray;
            }
        } else if ("downloadApp".equals(action)) {
            AppDownload ad = getAd(args);
            if (ad != null) {
                AppStoreHelper.Result r = ash.downloadApp(ad);
                if (!r.state) {
                    status = -1;
                    msg = "下载信息有误";
                    r_state = "false";
                }
            } else {
                status = -1;
                msg = "下载信息有误";
                r_state = "false";
            }
        } else if ("pauseDownloadApp".equals(action)) {
            String appID = getAppId(args);
            ash.pauseDownloadApp(appID);
        } else if ("continueDownloadApp".equals(action)) {
            String appID = getAppId(args);
            ash.continueDownloadApp(appID);
        } else if ("deleteDownload".equals(action)) {
            String appID = getAppId(args);
            ash.deleteDownload(appID);
        } else if ("getDownloadQueue".equals(action)) {
            JSONArray jsonArray = ash.getDownloadQueue();
            if (jsonArray != null) {
                o = jsonArray;
            }
        } else if ("getDownloadedList".equals(action)) {
            JSONArray jsonArray = ash.getDownloadedList();
            if (jsonArray != null) {
                o = jsonArray;
            }
        } else if ("getAllUserApp".equals(action)) {
            o = ash.getAllUserApp();
        } else if ("clearDownloaded".equals(action)) {
            ash.clearDownloaded();
        } else if ("notiAppManger".equals(action)) {
            try {
                // enteredAppManager only ever goes from false to true here. isInAppManager takes
                // the first argument, or 0 when that argument is missing or not an int.
                if (!AppStoreHelper.enteredAppManager) {
                    AppStoreHelper.enteredAppManager = true;
                }
                AppStoreHelper.isInAppManager = args.getInt(0) ;
            } catch (JSONException e) {
                AppStoreHelper.isInAppManager = 0;
            }
        }
        try {
            jo.put("state", r_state);
            jo.put("msg", msg);
            // putOpt skips a null value, so the result key is absent when the action produced
            // nothing.
            jo.putOpt("result", o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status == 0) {
            callbackContext.success(jo.toString());
        } else {
            callbackContext.error(jo.toString());
        }
        return true;
    }

    /**
     * Fields are read by position 0 to 8. The object exists before the first read, so a
     * JSONException returns it partly filled instead of null. Size arrives as a string, and
     * Integer.valueOf throws NumberFormatException for non-numeric text, which is not caught here.
     */
    private AppDownload getAd(JSONArray jsonArr) {
        AppDownload ad = null;
        try {

            ad = new AppDownload();
            ad.setAppId(jsonArr.getString(0));
            ad.setAppPackageName(jsonArr.getString(1));
            ad.setLogoUrl(jsonArr.getString(2));
            ad.setVersion(jsonArr.getString(3));
            ad.setVersionCode(jsonArr.getInt(4));
            ad.setDownloadTimes(jsonArr.getString(5));
            ad.setDownloadUrl(jsonArr.getString(6));
            ad.setSize(Integer.valueOf(jsonArr.getString(7)));
            ad.setAppName(jsonArr.getString(8));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ad;
    }

    /**
     * Returns an empty string when the array has no first element or it cannot be read as a
     * string.
     */
    private String getAppId(JSONArray jsonArr) {
        String r = "";
        try {
            r = jsonArr.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

}
