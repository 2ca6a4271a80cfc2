package cordova.plugins.ctid;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a liveness plan: its thresholds and lost flags as space-separated lists, and its fields
 * as the strings that go to the liveness screen.
 */
public class Utils {

	public static float[] getThreshold(String thresholds) {
		String[] parts = thresholds.trim().split("\\s+");
		float[] values = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Float.parseFloat(parts[i]);
		}
		return values;
	}

	public static boolean[] getLost(String losts) {
		String[] parts = losts.trim().split("\\s+");
		boolean[] values = new boolean[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Boolean.parseBoolean(parts[i]);
		}
		return values;
	}

	/** The plan's fields; threshold and lost list those of its sequence's actions in order. */
	public static HashMap<String, String> getPlanFromJson(String json) throws JSONException {
		JSONObject plan = new JSONObject(json);
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : new String[] { Constants.UUID, Constants.USERID, Constants.PLAN, Constants.ACTION,
				Constants.NUM, Constants.OUTTYPE }) {
			map.put(key, plan.has(key) ? plan.getString(key) : null);
		}
		StringBuilder thresholds = new StringBuilder();
		StringBuilder losts = new StringBuilder();
		JSONArray sequence = plan.optJSONArray(Constants.SEQUENCE);
		for (int i = 0; sequence != null && i < sequence.length(); i++) {
			JSONObject action = sequence.getJSONObject(i);
			thresholds.append(i == 0 ? "" : " ").append(action.optString(Constants.THRESHOLD));
			losts.append(i == 0 ? "" : " ").append(action.optString(Constants.LOST));
		}
		map.put(Constants.THRESHOLD, thresholds.toString());
		map.put(Constants.LOST, losts.toString());
		return map;
	}
}
