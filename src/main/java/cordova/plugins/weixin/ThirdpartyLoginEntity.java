package cordova.plugins.weixin;

/**
 * A third-party login: its type, tokens and the login's answer as JSON text.
 */
public class ThirdpartyLoginEntity {
	private String type;
	private String token;
	private String refreshToken;
	private String responseStr;

	public void setType(String type) {
		this.type = type;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}
}
