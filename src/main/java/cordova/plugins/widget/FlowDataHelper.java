/*
 * Fetches data-usage information from a fixed HTTP endpoint and caches the last successful JSON
 * response in static fields shared across the process. getFLowDataCommon is synchronized, so
 * concurrent callers take turns and each sees the cache left by the previous call; restData clears
 * the cache.
 */
package cordova.plugins.widget;

import android.content.Context;
import android.os.SystemClock;

import cordova.plugins.http.HttpUtil;

import org.json.JSONObject;

public class FlowDataHelper {


  //最后一次查询流量结果的值
  private static String lastSucflowResult = null;

  //最后一次查询流量，服务器返回成功的时间
  private static long flowInterfaceLastTime = 0;


  //锁定流量查询接口的最长时间
  private static final long flowInterfaceSafeTime = 30 * 1000;


  /**
   * 获取流量信息。
   * 30s的时间内返回上次成功的查询结果。
   */
  public synchronized static String getFLowDataCommon(String param, Context context) {


    // The cache stays fresh for 30 seconds after the last success, measured with elapsedRealtime
    // so clock changes do not affect it; a time of zero means no success yet.
    boolean flowCacheIsSafe = flowInterfaceLastTime != 0 && SystemClock.elapsedRealtime() - flowInterfaceLastTime < flowInterfaceSafeTime;
    if (flowCacheIsSafe) {
      return lastSucflowResult;
    }
    // When offline, the last cached result is returned, which may be stale or null.
    if (!HttpUtil.isNetworkConnected(context)) {
      return lastSucflowResult;
    }
    String res = null;
    try {
      res = HttpUtil.postRequest("http://203.0.113.10/ZtFlowOrder/jszt/flow/flowSearchNotice/getNewFlowSearchTwo", "30000", param, true, false);

      // A TSR_RESULT of "0" refreshes the cache, and "110001" returns that response without
      // caching it. Any other code, a parse error or a request failure falls through to the cached
      // value, which may be null.
      String tsr_result = new JSONObject(res).getString("TSR_RESULT");
      if (tsr_result != null) {
        if ("0".equals(tsr_result)) {//查询流量信息成功
          flowInterfaceLastTime = SystemClock.elapsedRealtime();
          lastSucflowResult = res;
        } else if ("110001".equals(tsr_result)) {
          return res;
        }
      }
    } catch (Exception e) {
    }
    return lastSucflowResult;

  }

  /**
   * 重置
   */
  public static void restData() {
    // After this reset, the next call always queries the server.
    lastSucflowResult = null;
    flowInterfaceLastTime = 0;
  }

}
