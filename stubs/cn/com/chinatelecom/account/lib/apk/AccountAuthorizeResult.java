package cn.com.chinatelecom.account.lib.apk;

/**
 * Stand-in for the telecom account SDK's login result: result 0 is an authorized login.
 */
public class AccountAuthorizeResult {
	public int result;
	public String openId;
	public String accessToken;
	public long atExpiresIn;
}
