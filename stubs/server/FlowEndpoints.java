package server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The data-usage queries: getNewFlowSearchTwo (FlowDataHelper, for the data-usage ball and
 * notification; para encrypted with HttpUtil's default key; a flat answer) and the older
 * getNewFlowSearch (the older ball's WidgetWindowManager; para encrypted with its key; the answer
 * under qthll). para is "name=value;...", with accNbr and pubToken. Each account below has its
 * plan's national and provincial data (MB), what it has used, and the token of its session; a
 * query with another token answers 110001 (鉴权已失效).
 */
public final class FlowEndpoints {
	static final String KEY = MessageEndpoints.KEY;
	static final String OLD_KEY = "REPLACE_WITH_KEY";

	static final class Account {
		final String token;
		final int countryTotal, provinceTotal;
		int countryUsed, provinceUsed;

		Account(String token, int countryTotal, int countryUsed, int provinceTotal, int provinceUsed) {
			this.token = token;
			this.countryTotal = countryTotal;
			this.countryUsed = countryUsed;
			this.provinceTotal = provinceTotal;
			this.provinceUsed = provinceUsed;
		}
	}

	private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<String, Account>();
	static {
		ACCOUNTS.put("18951234567", new Account("tk-18951234567", 1024, 300, 2048, 500));
		ACCOUNTS.put("18900001111", new Account("tk-18900001111", 500, 450, 0, 0));
		ACCOUNTS.put("13305556666", new Account("tk-13305556666", 3072, 1024, 1024, 1024));
	}

	private FlowEndpoints() {
	}

	static void register(AppServer server) {
		server.handle("/ZtFlowOrder/jszt/flow/flowSearchNotice/getNewFlowSearchTwo", request -> {
			JSONObject answer = new JSONObject();
			Account account = account(request, KEY, answer);
			if (account != null) {
				synchronized (FlowEndpoints.class) {
					int countryLeft = Math.max(0, account.countryTotal - account.countryUsed);
					int provinceLeft = Math.max(0, account.provinceTotal - account.provinceUsed);
					answer.put("total", account.countryTotal + account.provinceTotal)
							.put("totalLeft", countryLeft + provinceLeft)
							.put("countryTotal", plan(account.countryTotal, account.countryTotal))
							.put("countryLeft", plan(account.countryTotal, countryLeft))
							.put("provinceTotal", plan(account.provinceTotal, account.provinceTotal))
							.put("provinceLeft", plan(account.provinceTotal, provinceLeft));
				}
				answer.put("flowDate", String.valueOf(System.currentTimeMillis()));
			}
			return AppServer.Response.text(answer.toString());
		});
		server.handle("/jszt/rest/getNewFlowSearch", request -> {
			JSONObject answer = new JSONObject();
			Account account = account(request, OLD_KEY, answer);
			if (account != null) {
				synchronized (FlowEndpoints.class) {
					int total = account.countryTotal + account.provinceTotal;
					int used = Math.min(total, account.countryUsed + account.provinceUsed);
					answer.put("qthll", new JSONObject().put("total", total).put("used", used)
							.put("left", total - used).put("percent", total == 0 ? 0 : (total - used) * 100 / total));
				}
			}
			return AppServer.Response.text(answer.toString());
		});
	}

	/** Data an account has used since, in MB, national and provincial. */
	public static synchronized void use(String accNbr, int national, int provincial) {
		ACCOUNTS.get(accNbr).countryUsed += national;
		ACCOUNTS.get(accNbr).provinceUsed += provincial;
	}

	/** An amount of a part of the plan; "" where the plan has no such part. */
	private static Object plan(int total, int amount) {
		return total == 0 ? "" : (Object) amount;
	}

	/** The account that para names, with TSR_RESULT "0" put in answer; or null, with the reason put. */
	private static Account account(AppServer.Request request, String key, JSONObject answer) throws Exception {
		Map<String, String> para;
		try {
			para = MessageEndpoints.fields(ParaCipher.para(request, key));
		} catch (Exception e) {
			answer.put("TSR_RESULT", "1").put("TSR_MSG", "para 解密失败");
			return null;
		}
		Account account;
		synchronized (FlowEndpoints.class) {
			account = ACCOUNTS.get(para.get("accNbr"));
		}
		if (account == null) {
			answer.put("TSR_RESULT", "1").put("TSR_MSG", "号码不存在");
		} else if (!account.token.equals(para.get("pubToken"))) {
			answer.put("TSR_RESULT", "110001").put("TSR_MSG", "鉴权已失效");
			account = null;
		} else {
			answer.put("TSR_RESULT", "0").put("TSR_MSG", "成功");
		}
		return account;
	}
}
