/*
 * Holds one app download record (store metadata, local file path and download progress) and turns
 * it into display text and a JSONObject for the web layer. Records are filled either by the
 * 12-argument constructor when read back from the database or by setters when built from plugin
 * arguments. The integer state drives the derived getters: state 1 shows speed and megabyte
 * progress, states 2 and 3 show fixed status text, and states 1 to 3 count as queued.
 */
package cordova.plugins.appstore;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDownload {

    /**
     * Bytes received so far, which the progress getters compare against size. Both start at 0 and
     * are boxed, so a null set through a setter makes those getters throw when they unbox it.
     */
    private Integer completeSize = 0;
    private Integer size = 0;
    private String appId;// 商品ID
    private String appPackageName; // APP包名
    private String logoUrl;// App图标路径
    private String version; // 版本号
    private int versionCode; // 版本号码
    private String downloadTimes;// 下载次数
    private String downloadUrl;// 下载路径
    private String appName;
    private String localPath;
    private int state;
    private String succTime;
    private int dlSpeed;

    public AppDownload() {
    }

    /**
     * The argument order matches the column order AppStoreDBHelper reads from the cursor. succTime
     * and dlSpeed are not set here, so they keep null and 0.
     */
    public AppDownload(String appId, String appPName, String logoUrl,
                       String v, int vc, String downloadTimes, String downloadUrl,
                       int size, String appName, String localPath, int state, int completeSize) {
        this.appId = appId;
        this.appPackageName = appPName;
        this.logoUrl = logoUrl;
        version = v;
        // This calls the int overload of setVersionCode because vc is a primitive. The Integer
        // overload would unbox its argument and throw on null.
        setVersionCode(vc);
        this.downloadTimes = downloadTimes;
        this.downloadUrl = downloadUrl;

        this.size = size;
        this.appName = appName;
        this.localPath = localPath;
        this.state = state;

        this.completeSize = completeSize;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCompleteSize(Integer completeSize) {
        this.completeSize = completeSize;
    }

    public Integer getCompleteSize() {
        return completeSize;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getSuccTime() {
        return succTime;
    }

    public void setSuccTime(String succTime) {
        this.succTime = succTime;
    }

    /**
     * APP包名
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    /**
     * App图标路径
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * 版本号
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 下载次数
     */

    public String getDownloadTimes() {
        return downloadTimes;

    }

    public void setDownloadTimes(String downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    /**
     * 下载路径
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * A null or whitespace-only path yields false without touching the file system. Otherwise the
     * result reflects whether the file exists at call time.
     */
    public boolean isFileExists() {
        return localPath != null && !"".equals(localPath.trim()) ? new File(
                localPath).exists() : false;
    }

    /**
     * Queued means states 1 through 3. State 0 and any state from 4 up are outside the queue.
     */
    public boolean isInDLQueue() {
        return state >= 1 && state <= 3;
    }

    /**
     * Speed text is given only while state is 1; for example, dlSpeed 120 gives "120KB/s". Every
     * other state gives an empty string.
     */
    public String getDlSpeed() {
        return state == 1 ? dlSpeed + "KB/s" : "";
    }

    public void setDlSpeed(int dlSpeed) {
        this.dlSpeed = dlSpeed;
    }

    /**
     * The division is done in double and then truncated toward zero. For example, completeSize 150
     * and size 300 give 0.5 * 100 = "50", and 299 of 300 gives "99" rather than rounding up.
     */
    public String getCompletePercent() {
        return String.valueOf((int) (completeSize.doubleValue() / size * 100));
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Integer division by 1,048,576 truncates to whole megabytes; for example, 31,457,280 of
     * 314,572,800 bytes gives "30M/300M", and anything under 1 MB shows as 0M. States 2 and 3
     * return fixed status text, and any other state returns an empty string.
     */
    public String getDownloadSizeStr() {
        String dledSize = "";
        if (state == 1) {
            int s = 1024 * 1024;
            dledSize = (completeSize / s) + "M/" + (size / s) + "M";// 下载进度，如"30M/300M"
        } else if (state == 2) {
            dledSize = "等待下载";
        } else if (state == 3) {
            dledSize = "已暂停";
        }
        return dledSize;
    }

    /**
     * The derived strings at the end are computed from the state at call time. A JSONException is
     * only printed, so the caller still gets the object with whatever keys were put before the
     * failure.
     */
    public JSONObject getMyJSON() {
        JSONObject item = new JSONObject();
        try {
            item.put("appId", appId);
            item.put("appPackageName", appPackageName);
            item.put("logoUrl", logoUrl);
            item.put("version", version);
            item.put("downloadTimes", downloadTimes);
            item.put("downloadUrl", downloadUrl);
            item.put("appName", appName);
            item.put("localPath", localPath);
            item.put("succTime", succTime);
            item.put("completeSize", completeSize);
            item.put("size", size);
            item.put("state", state);
            item.put("versionCode", versionCode);
            item.put("completeSize", getDownloadSizeStr());
            item.put("dlSpeed", getDlSpeed());
            item.put("completePercent", getCompletePercent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
