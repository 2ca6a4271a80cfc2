package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's message server (jszt/message): uploadUserInfo, where HttpUtil.inserCode posts the
 * click records, para DES-encrypted with HttpUtil's default key.
 */
public final class MessageEndpoints {
	static final String KEY = "t2b4h6y4l5";
	private static final List<Map<String, String>> UPLOADS = new ArrayList<Map<String, String>>();

	private MessageEndpoints() {
	}

	static void register(AppServer server) {
		server.handle("/jszt/message/uploadUserInfo", MessageEndpoints::uploadUserInfo);
	}

	/** The records uploaded so far, each as its fields, in the order they came. */
	public static synchronized List<Map<String, String>> uploads() {
		return new ArrayList<Map<String, String>>(UPLOADS);
	}

	/** "name=value;name=value;..." as fields. */
	static Map<String, String> fields(String text) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : text.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
			}
		}
		return fields;
	}

	private static AppServer.Response uploadUserInfo(AppServer.Request request) throws Exception {
		JSONObject answer = new JSONObject();
		String plain;
		try {
			plain = ParaCipher.para(request, KEY);
		} catch (Exception e) {
			return AppServer.Response.text(answer.put("TSR_RESULT", "1").put("TSR_MSG", "para 解密失败").toString());
		}
		Map<String, String> record = fields(plain);
		int count = 0;
		synchronized (MessageEndpoints.class) {
			UPLOADS.add(record);
			for (Map<String, String> upload : UPLOADS) {
				if (String.valueOf(upload.get("accountNumber")).equals(String.valueOf(record.get("accountNumber")))) {
					count++;
				}
			}
		}
		return AppServer.Response.text(answer.put("TSR_RESULT", "0").put("TSR_MSG", "上传成功")
				.put("accountNumber", record.get("accountNumber")).put("uploads", count).toString());
	}
}
