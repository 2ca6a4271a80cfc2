/*
 * Holds one service call: the method name, optional content, and a timestamp, phone id and verify
 * value fixed in the constructor. toJSONString builds an envelope from these four fields plus
 * content, which is AES-encrypted and Base64-encoded when present and an empty string when null.
 * It then wraps the envelope text as the JsonText value of an outer object.
 */
package com.gardatix.tksdk;

import android.util.Log;

import com.gardatix.tksdk.secret.AES;
import com.gardatix.tksdk.secret.Base64;

import org.json.JSONObject;

public class Request {
    protected String method;
    protected JSONObject content;
    protected String timestamp;
    protected String phone;
    protected String verify;

    /**
     * Reads the device id through API.getStrIMEI, so API.init must have set a Context before any
     * Request is built.
     */
    public Request(String method, JSONObject content) {
        this.method = method;
        this.content = content;
        // The timestamp is a fixed value, not the current time; setTimestamp can replace it before
        // serializing.
        this.timestamp = "1346823722059";
        this.phone = API.getStrIMEI();
        this.verify = "YOUR_VERIFY_TOKEN";
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public String toJSONString() throws Exception {
        JSONObject req = new JSONObject();
        req.put("method", this.method);
        req.put("timestamp", this.timestamp);
        req.put("phone", this.phone);
        req.put("verify", this.verify);
        // Null content, as sent by the calls that take no arguments, becomes an empty string
        // instead of encrypted text.
        if (this.content == null) {
            req.put("content", "");
        } else {
            // content is AES-encrypted, then Base64-encoded
            String contentString = this.content.toString();
            String str = Base64.encodeToString(AES.encrypt(contentString,
                    "YOUR_AES_KEY_16B"), 0);
            req.put("content", str);
        }
        String s = req.toString();
        Log.e("contentString", req.toString());
        // Example result: {'JsonText':'{"method":...}'}; the envelope text is inserted as is
        // between single quotes, and http posts this string as the body.
        return "{'JsonText':'" + s + "'}";
    }
}
