package server;

import com.hyphenate.chat.EMChatService;

import cordova.plugins.live.tools.AESCipher;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The live-show server (dandelion-live-interface): the chat user of an app user, whose password it
 * registers with the chat service and sends AES-encrypted as the app decrypts it, and the viewers
 * of each live session, counted in and out by enterExitLive and answered by getAffiliationsCount.
 * Every answer is {data, resultCode}, "0" for success.
 */
class LiveEndpoints {
	private static final String BASE = "/dandelion-live-interface";

	private static final Map<String, String> chatPasswords = new ConcurrentHashMap<String, String>();
	private static final Map<String, Integer> viewers = new ConcurrentHashMap<String, Integer>();
	private static final SecureRandom random = new SecureRandom();

	static void register(AppServer server) {
		server.handle(BASE + "/play/getEasemobUser", request -> {
			String user = request.param("userName");
			if (user == null || user.isEmpty()) {
				return answer("1", "userName missing");
			}
			String password = chatPasswords.computeIfAbsent(user, name -> {
				String made = Long.toHexString(random.nextLong());
				EMChatService.createAccount(name, made);
				return made;
			});
			return answer("0", new JSONObject().put("emUserName", user).put("emPassword", AESCipher.encrypt(password)));
		});
		server.handle(BASE + "/chatroom/getAffiliationsCount", request -> {
			String session = request.param("sessionId");
			return session == null ? answer("1", "sessionId missing") : answer("0", viewers.getOrDefault(session, 0));
		});
		server.handle(BASE + "/chatroom/enterExitLive", request -> {
			String session = request.param("sessionId");
			String type = request.param("type");
			if (session == null || !("enter".equals(type) || "exit".equals(type))) {
				return answer("1", "sessionId and type enter or exit wanted");
			}
			int step = "enter".equals(type) ? 1 : -1;
			return answer("0", viewers.compute(session, (id, count) -> Math.max(0, (count == null ? 0 : count) + step)));
		});
	}

	private static AppServer.Response answer(String resultCode, Object data) throws Exception {
		AppServer.Response response = AppServer.Response.text(new JSONObject().put("resultCode", resultCode).put("data", data).toString());
		response.contentType = "application/json; charset=utf-8";
		return response;
	}
}
