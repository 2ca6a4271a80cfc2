package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The telecom open platform's user-info endpoint that the Surfing login asks (getUserInfo.do):
 * the access token names the account (its name in hex, then a random part, as the telecom account
 * stand-in issues it), and the user info is that account's.
 */
class SurfingEndpoints {

	static void register(AppServer server) {
		server.handle("/api/oauth2/account/getUserInfo.do", request -> {
			JSONObject answer = new JSONObject();
			String name = accountOf(request.param("accessToken"));
			if (name == null) {
				answer.put("result", -100);
				answer.put("msg", "accessToken无效");
			} else {
				String openId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
				answer.put("result", 0);
				answer.put("openId", openId);
				answer.put("nickName", name);
				answer.put("gender", "0");
				answer.put("aliasName", name);
				answer.put("position", "");
				answer.put("intro", "");
				// The account has no picture.
				answer.put("userIconUrl", "");
				answer.put("userIconUrl2", "");
				answer.put("userIconUrl3", "");
				answer.put("msg", "成功");
			}
			AppServer.Response response = AppServer.Response.text(answer.toString());
			response.contentType = "application/json; charset=utf-8";
			return response;
		});
	}

	private static String accountOf(String token) {
		int dot = token == null ? -1 : token.indexOf('.');
		if (dot <= 0 || dot % 2 != 0) {
			return null;
		}
		ByteArrayOutputStream name = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < dot; i += 2) {
				name.write(Integer.parseInt(token.substring(i, i + 2), 16));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new String(name.toByteArray(), StandardCharsets.UTF_8);
	}
}
