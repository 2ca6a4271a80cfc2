package server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The MAC-vendor lookup of the Wi-Fi device scan: for each address prefix ("AA-BB-CC") posted in
 * macArray, the vendor and its logo from the table below; prefixes it doesn't know are left out.
 */
class MacEndpoints {
	/** Prefixes assigned by the IEEE, and their vendors. */
	static final Map<String, String> VENDORS = new LinkedHashMap<String, String>();
	static {
		VENDORS.put("3C-5A-B4", "Google");
		VENDORS.put("F0-18-98", "Apple");
		VENDORS.put("00-E0-4C", "Realtek");
		VENDORS.put("B8-27-EB", "Raspberry Pi");
		VENDORS.put("28-6C-07", "Xiaomi");
		VENDORS.put("00-9A-CD", "Huawei");
	}

	static void register(final AppServer server) {
		server.handle("/agent/2/ieeeMac/ieeeMacList.json", request -> {
			JSONArray macList = new JSONArray();
			String macArray = request.param("macArray");
			for (String prefix : macArray == null ? new String[0] : macArray.split(",")) {
				String vendor = VENDORS.get(prefix.trim().toUpperCase());
				if (vendor != null) {
					macList.put(new JSONObject().put("mac", prefix.trim().toUpperCase())
							.put("company", vendor)
							.put("logoUrl", server.base() + "/logo/" + vendor.replace(' ', '_') + ".png"));
				}
			}
			return AppServer.Response.text(new JSONObject().put("result", 0).put("macList", macList).toString());
		});
	}
}
