/*
 * Holds the app's shared constants as static fields. These cover storage paths built from the
 * external storage directory, integer codes for login, complaint, interception, call-refusal and
 * contact types, string keys for named values, and label strings for complaint sources and
 * interception reasons. There are no methods. The four non-final strings at the end are set at
 * class initialization like the rest, but code can change them later.
 */
package com.zalvilio.mobilemanager.util;

import android.os.Environment;

public class MyConstants {

	/**
	 * The storage directory is read once, when the class is first initialized, so these paths do
	 * not follow a later change of storage. PATH_LOG names a file inside the PATH_APK directory,
	 * and FACEROOT holds the same directory text as PATH_APK.
	 */
	public static final String	PATH_APK				= Environment.getExternalStorageDirectory().getPath() + "/mobilemanager/";
	public static final String	PATH_LOG				= Environment.getExternalStorageDirectory().getPath() + "/mobilemanager/log.txt";

	/**
	 * Login type codes are not consecutive, so code must use these names rather than step from one
	 * value to the next.
	 */
	public static final int		LoginTypePhone			= 2000001;
	public static final int		LoginTypeNetwork		= 2000002;
	public static final int		LoginTypeiTV			= 4110001;
	public static final int		LoginTypeTel			= 2000004;

	public static final int		RESULT_DECLARATION_UNDO	= 1;
	public static final int		RESULT_DECLARATION_DONE	= 2;
	public static final int		RESULT_DECLARATION_ALL	= 3;

	/**
	 * Problem types are strings, not ints, so they must be compared with equals rather than ==.
	 */
	public static final String	PROBLEMITVTYPE			= "3";
	public static final String	PROBLEMNETWORKTYPE		= "2";
	public static final String	STRING_DECLARATION_SELFEDIT	= "申告来自：其他申告";
	public static final String	PROBLEMAddressTYPE		= "4";
	public static final String	STRING_DECLARATION_SIGNAL	= "申告来自：信号强度申告";
	public static final String	STRING_DECLARATION_3GTEST	= "申告来自：3G测速申告";

	public static final int		TYPE_COMPLAINT_SIGNAL	= 1;											// 申告来源：3g测速申告－3，信号强度申告－1，其他申告－2
	public static final int		TYPE_COMPLAINT_SELFEDIT	= 2;
	public static final int		TYPE_COMPLAINT_SPEED	= 3;

	/**
	 * Lookups match the string values, not the field names. Renaming a field is harmless, but
	 * changing its text detaches any entry saved under the old text.
	 */
	public static final String	CACHE_TOKEN				= "token";
	public static final String	CACHE_ACCOUNT			= "account";
	public static final String	CACHE_PWD				= "pwd";
	public static final String	CACHE_FACE				= "face";
	public static final String	CACHE_FEATURE_UPDATETIME	= "feature_updatetime";
	public static final String	CACHE_PASSPORT_CODE		= "passportCode";
	public static final String	FACEROOT				= Environment.getExternalStorageDirectory().getPath() + "/mobilemanager/";
	public static final String	IVSTR					= "0201080306050704";
	public static final String	SKEY					= "YOUR_16_CHAR_KEY";

	public static final String	SMSREPORT				= "10000999";
	public static final String	TEL10000				= "10000";
	public static final String	MODEL					= "model";
	public static final String	MODEL_MODIFY_INTERCEPT_TYPE	= "modifyInterceptType";
	public static final String	MODEL_MODIFY_KEYWORD	= "modifyKeywrod";
	public static final String	MODEL_MODIFY_BLACKLIST	= "modifyBlackList";
	public static final String	MODEL_MODIFY_WHITELIST	= "modifyWhiteList";
	public static final String	MODEL_MODIFY_ISOPEN		= "modifyIsOpen";
	public static final String	MODEL_MODIFY_ONERING	= "modifyOneRing";
	public static final String	MODEL_MODIFY_FEATURE	= "modifyFeature";

	/**
	 * These mode numbers are separate from the SMS and call flags below even where the words
	 * match. Blacklist mode is 2 and whitelist mode is 3, like the call flags, but the SMS
	 * whitelist flag is 4.
	 */
	public static final int		INTERCEPT_TYPE_STANDARD	= 1;											// 标准拦截
	public static final int		INTERCEPT_TYPE_BLACKLIST	= 2;
	public static final int		INTERCEPT_TYPE_WHITELIST	= 3;
	public static final int		INTERCEPT_TYPE_ADDRESSLIST	= 4;

	/**
	 * Call refusal codes are declared out of numeric order: BUSY is 1 and NULL is 2, so
	 * declaration order is not code order.
	 */
	public static final int		CALL_REFUSED_TYPE_NULL	= 2;
	public static final int		CALL_REFUSED_TYPE_BUSY	= 1;
	public static final int		CALL_REFUSED_TYPE_SHUTDOWN	= 3;
	public static final int		CALL_REFUSED_TYPE_STOP	= 4;

	/**
	 * Each key matches its string, not its field name; for example, KEY_OPEN_INTERCEPT matches
	 * "isOpen".
	 */
	public static final String	KEY_COMPLAINT_TYPE		= "complaintType";
	public static final String	KEY_ID					= "id";
	public static final String	KEY_NAME				= "name";
	public static final String	KEY_BLACKLIST_NUMBER	= "blacklistNumber";
	public static final String	KEY_WHITELIST_NUMBER	= "whitelistNumber";
	public static final String	KEY_INTERCEPT_TYPE		= "interceptType";
	public static final String	KEY_CALL_REFUSED_TYPE	= "callRefusedType";
	public static final String	KEY_FROM_PAGE			= "fromPage";
	public static final String	KEY_OPEN_INTERCEPT		= "isOpen";										// is open,
																										// true,false
	public static final String	KEY_OPEN_ONERING_INTERCEPT	= "isOpenOneRing";								// 是否开启响一声拦截
	public static final String	KEY_MOBILE_SIGNAL_LEVEL	= "signalLevel";
	public static final int		TYPE_PASSWORD_USER		= 1;
	public static final int		TYPE_PASSWORD_RANDOM	= 2;
	public static final String	ANSWER_MESSAGE_CODE		= "messagecode";

	public static final String	CACHE_USERS				= "historyusers";
	public static final String	CACHE_AUTOATART			= "auto_start";
	public static final String	CACHE_AUTOLOGIN			= "auto_login";
	public static final String	CACHE_NOTITY			= "auto_notify";
	public static final String	CACHE_RMBPWD			= "remember_password";
	public static final String	CACHE_IS_FIRST_LOGIN	= "isFirstLogin";								//是否第一次登陆

	public static final int		FLAG_CONTACTS_PHONE		= 1;
	public static final int		FLAG_CONTACTS_SIM		= 2;

	public static final String	kSPSMSCode				= "00000";
	public static final String	kSPAceessCode			= "106596600";									// SP-端口
	public static final int		FLAG_AUTOANSWER_OTHER	= 1;
	public static final int		FLAG_AUTOANSWER_ME		= 2;

	/**
	 * SMS flags run from 1 to 6, with REPORT declared early but numbered last. Each flag has a
	 * REASON_INTERCEPT_SMS_ label below with the same suffix.
	 */
	public static final int		FLAG_INTERCEPT_SMS_KEYWORD	= 1;											// 短信-关键字拦截
	public static final int		FLAG_INTERCEPT_SMS_REPORT	= 6;											// 短信-已举报
	public static final int		FLAG_INTERCEPT_SMS_BLACKLIST	= 2;
	public static final int		FLAG_INTERCEPT_SMS_INTELLIGENCE	= 3;
	public static final int		FLAG_INTERCEPT_SMS_WHITELIST	= 4;										// 短信-白名单

	public static final int		FLAG_INTERCEPT_SMS_ADDRESSLIST	= 5;
	/**
	 * The SMS and call blacklist, whitelist and address-list labels hold identical text, so a
	 * reason label alone cannot tell an SMS record from a call record.
	 */
	public static final String	REASON_INTERCEPT_SMS_KEYWORD	= "关键字拦截";
	public static final String	REASON_INTERCEPT_SMS_BLACKLIST	= "黑名单拦截";
	public static final String	REASON_INTERCEPT_SMS_INTELLIGENCE	= "智能拦截";
	public static final String	REASON_INTERCEPT_SMS_WHITELIST	= "拦截模式-白名单放行";
	public static final String	REASON_INTERCEPT_SMS_REPORT	= "已举报信息";
	public static final String	REASON_INTERCEPT_SMS_ADDRESSLIST	= "拦截模式-通讯录放行";

	/**
	 * Call flags reuse the numbers 1 to 4 with meanings other than the SMS flags. Here 1 is
	 * one-ring but it is keyword for SMS, and 3 is whitelist but it is intelligence for SMS, so a
	 * stored flag only has meaning together with its channel.
	 */
	public static final int		FLAG_INTERCEPT_TEL_ONERING	= 1;										// 电话-响一声
	public static final int		FLAG_INTERCEPT_TEL_BLACKLIST	= 2;
	public static final int		FLAG_INTERCEPT_TEL_WHITELIST	= 3;
	public static final int		FLAG_INTERCEPT_TEL_ADDRESSLIST	= 4;

	public static final String	REASON_INTERCEPT_TEL_ONERING	= "响一声";
	public static final String	REASON_INTERCEPT_TEL_BLACKLIST	= "黑名单拦截";
	public static final String	REASON_INTERCEPT_TEL_WHITELIST	= "拦截模式-白名单放行";
	public static final String	REASON_INTERCEPT_TEL_ADDRESSLIST	= "拦截模式-通讯录放行";

	public static final String	TRAFFIC_FlOW_TOTAL_KEY	= "traffic_flow_total_key";
	public static final String	TRAFFIC_MONITOR_STATUS_KEY	= "traffic_monitor_status_key";
	/**
	 * Unlike its neighbours, this is a float value between zero and one, not a key.
	 */
	public static final float	TRAFFIC_MONITOR_STATUS	= 0.85f;										// 流量监控状态

	public static final String	RESTORE_BOOK_TIME		= "RestoreBookTime";
	public static final String	BACKUP_BOOK_TIME		= "BackupBookTime";
	public static final String	BACKUP_SETTING_TIME		= "BackupSettingTime";
	public static final String	RESTORE_SETTING_TIME	= "RestoreSettingTime";
	public static final String	HAVE_BACKUP_BOOK		= "haveBackupBook";
	public static final String	HAVE_BACKUP_SETTING		= "haveBackupSetting";

	public static final String	HAVE_RESTORE_SETTING	= "haverestoreSetting";
	public static final String	HAVE_RESTORE_BOOK		= "haveRestoreBook";

	/**
	 * These four are not final, so any code can reassign them at run time. TykfPackage starts
	 * equal to KEFU_PACKAGE, but only KEFU_PACKAGE is sure to keep that value.
	 */
	public static String				TykfPackage			= "com.surfing.kefu";
	public static String				TykfLoginActivity	= "com.surfing.kefu.activity.LoginActivity";
	public static String				ReqPackage			= "com.demo.tianyihome";
	public static String				ReqActivity			= "com.demo.tianyihome.MainActivity";
	public static final String	KEFU_PACKAGE	= "com.surfing.kefu";

}
