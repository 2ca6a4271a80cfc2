package cn.com.chinatelecom.account.lib.model;

/**
 * Stand-in for the telecom account SDK's auth result: result 0 with the account's open id and
 * access token, or the failure's code and message.
 */
public class AuthResultModel {
	public int result;
	public String msg;
	public String openId;
	public String accessToken;
	public long expiresIn;
}
