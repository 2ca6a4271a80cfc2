/*
 * Holds shared constants for handler message codes, service endpoints, plugin argument and result
 * keys, action names and display strings, plus an eleven-digit number check.
 */
package cordova.plugins.live;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveConstantsUtil {
	
	/**
	 * What codes ListPlayerFragment's handler acts on: HANDLE_SHOW_WATCH_NUM, whose count it reads
	 * from the bundle under WATCH_NUM_KEY.
	 */
	public static final int HANDLE_SHOW_WATCH_NUM = 1000;
	public static final int HANDLE_SHOW_PRAISE = 1001;
	public static final int HANDLE_SHOW_CHAT_STATE = 1002;
	/**
	 * 1000 × 60 = 60,000, which is one minute if read as milliseconds.
	 */
	public static final int WATCH_NUM_INTERVAL = 1000 * 60;
	
	public static final String SERVER_URL = "http://live-api.example/dandelion-live-interface/play/getEasemobUser";
	public static final String WATCH_SERVER_URL = "http://live-api.example/dandelion-live-interface/chatroom/getAffiliationsCount";
	public static final String ENTER_EXIT_SERVER_URL = "http://live-api.example/dandelion-live-interface/chatroom/enterExitLive";
	public static final String ENTER_TYPE = "enter";
	public static final String EXIT_TYPE = "exit";
	public static final String PLUG_ARGS = "object";
	public static final String PLUG_ARGS_URL = "url";
	public static final String PLUG_ARGS_ISLIVE = "isLive";
	public static final String PLUG_CALLBACKID = "callbackId";
	public static final String PLUG_FINISH_ISSHARE = "liveShare";
	public static final String PLUG_FINISH_PURCHASE = "purchaseLink";
	public static final String PLUG_FINISH_ERROR = "ERROR";
	public static final String PLUG_FINISH_SESSIONID = "sessionId";
	public static final String PLUG_PLAY_URL = "PLAY_URL";
	public static final String PLUG_IS_BACKFROMSERVICE = "backFromService";
	public static final String PLUG_POSITON = "POSITON";
	public static final String JOIN_ROOM = "进入直播间";
	public static final String PRAISE = "点赞";
	public static final String EXIT_ROOM = "离开直播间";
	
	/**
	 * Bundle key for the watch count that ListPlayerFragment's handler reads.
	 */
	public static final String  WATCH_NUM_KEY ="watch_num_key";
	public static final String  CHAT_STATE_USER ="chat_state_user_key";
	public static final String  CHAT_STATE_CONTENT ="chat_state_content_key";
	public static final String ACTION_CREATE_FLOAT_UI = "createUI";
	public static final String ACTION_REMOVE_FLOAT_UI = "removeUI";
	public static final String ACTION_DESTROY_MOVIE = "com.example.send.movie.Destroy";
	
	/**
	 * Returns true only when the whole string is eleven digits starting with 1. For example,
	 * "12345678901" passes, while the ten-digit "1234567890" or anything with a prefix or spaces
	 * fails. matches() needs the full string to fit the anchored pattern, and the pattern is
	 * compiled again on every call.
	 */
	public static Boolean isMobile(String mobile)
	{
		
		Boolean bRet=false;
		Pattern pattern=Pattern.compile("^[1][0-9]{10}$");
		Matcher matcher=pattern.matcher(mobile);
		if(matcher.matches()){
		//如果电话号码格式是正确的。
		bRet =true;
	    }
		return  bRet;
	}
 
}
