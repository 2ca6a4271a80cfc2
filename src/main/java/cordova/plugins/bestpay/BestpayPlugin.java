/*
 * Starts a Bestpay payment from a Cordova call and reports the outcome back to JavaScript. execute
 * handles only the gotoBestPaySDK action. It stores the callback context, then gotoPay registers
 * this plugin to receive activity results and hands the order string to PaymentTask. When a result
 * arrives, onActivityResult packs it into JSON and answers the stored callback. execute must
 * therefore run before any result comes in.
 */
package cordova.plugins.bestpay;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bestpay.app.PaymentTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestpayPlugin extends CordovaPlugin {
    /**
     * Holds the callback of the most recent execute call; a second call before the payment returns
     * replaces it, so only the latest caller is answered.
     */
    private CallbackContext callbackContext;
    public static CordovaPlugin plugin;

    public BestpayPlugin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        plugin = this;
        this.callbackContext = callbackContext;

        Log.e("BestpayPlugin", "action:" + action);
        if ("gotoBestPaySDK".equals(action)) {
            // getString throws JSONException when index 0 is absent, and that exception leaves
            // execute uncaught.
            String orderInfo = args.getString(0);
            if (orderInfo != null) {
                this.gotoPay(orderInfo);
            } else {
                callbackContext.error("参数错误");
            }
            return true;
        }
        return false;
    }

    /**
     * 启动支付
     *
     * @param payString 订单信息
     */
    private void gotoPay(String payString) {
        PaymentTask mPaymentTask = new PaymentTask(this.cordova.getActivity());
        // Registering before pay makes the activity result from the payment flow arrive in this
        // plugin's onActivityResult.
        this.cordova.setActivityResultCallback(this);
        mPaymentTask.pay(payString);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing result intent is reported as a plain error string, whatever the result code.
        if (data == null) {
            callbackContext.error("支付失败");
        } else {
            String result = data.getStringExtra("result");//支付结果

            if (TextUtils.isEmpty(result)) {
                result = "";
            }
            // For example, result code -1 with no "result" extra shows "resultCode:-1;result：" in
            // the toast.
            String showStr = String.format("resultCode:%s;result：%s", resultCode, result);
            Toast.makeText(this.cordova.getActivity(), showStr, Toast.LENGTH_SHORT).show();

            JSONObject json = new JSONObject();
            try {
                json.put("resultCode", resultCode);
                json.put("result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // -1 is the value of Activity.RESULT_OK; any other code, such as 0 for a cancel, sends
            // the same JSON through error.
            if (resultCode == -1) {
                // resultCode 为 -1 时回调 success
                callbackContext.success(json);
            } else {
                callbackContext.error(json);
            }
        }
    }

}
