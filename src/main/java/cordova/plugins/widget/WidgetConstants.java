/*
 * Shared action names, intent extra keys and ids for the widget and flow notification. The
 * notification constants repeat those in FlowNotificationService, and the values must stay equal
 * for broadcasts and notification ids to match. The service's alarm uses ACTION_REFRESH_FLOWNOTI
 * from here.
 */
package cordova.plugins.widget;

public class WidgetConstants {
	/**
	 * Prefix for the widget action names that follow.
	 */
	public static final String WIDGET_KEY_PREV = "com.fenreren.tianyi.plugin.widget.action.";
	public static final String WIDGET_KEY_REFRESH =  WIDGET_KEY_PREV + "refresh";
	public static final String WIDGET_KEY_REFRESHFORPLUGIN =  WIDGET_KEY_PREV + "refreshForPlugin";
	public static final String WIDGET_KEY_REFRESHFORDESKTOP =  WIDGET_KEY_PREV + "refreshForDesktop";
	public static final String WIDGET_KEY_UPDATE = WIDGET_KEY_PREV + "update";
	public static final String WIDGET_KEY_MONITOR = WIDGET_KEY_PREV + "monitor";
	public static final String WIDGET_KEY_UPDATEDATAS = WIDGET_KEY_PREV + "updateDatas";
	/**
	 * Extra keys the main activity reads to open a page for a given number and token.
	 */
	public static final String DIRECT_PAGE_KEY = "MAIN_DIRECT_PAGE";
	public static final String DIRECT_PAGE_PHONENUM_KEY = "DIRECT_PAGE_PHONENUM";
	public static final String DIRECT_PAGE_TOKEN_KEY = "DIRECT_PAGE_TOKEN";
	public static final String APP_PACKAGE_NAME = "com.fenreren.tianyi";
	public static final String INTERFACE_URL = "http://203.0.113.11/ZtFlowOrder/jszt/flow/flowSearchNotice/getNewFlowSearchTwo";
	
	public static final String ACTION_OPENNOTI = "com.fenreren.tianyi.plugin.widget.action.FlowNotiInit";
	public static final String ACTION_CLOSENOTI = "closeNoti";
	public static final String ACTION_UPDATERATE = "com.fenreren.tianyi.plugin.widget.action.updateNoti";
	public static final String ACTION_UPDATERATED_KEY = "refreshSpeed";
	/**
	 * Broadcast sent by the service's repeating alarm.
	 */
	public static final String ACTION_REFRESH_FLOWNOTI = "com.fenreren.tianyi.plugin.widget.action.refresh_flowNoti";
	public static final int FLOWNOTIID = 333;
	public static final int FLOWNOTI_SX_ID = 334;
	public static final String UPDATEINGSTR = "更新中";
	
	/**
	 * Broadcast fired by the refresh controls; INTENT_BUTTONID_TAG carries BUTTON_REFRESH_ID.
	 */
	public static final String ACTION_FLOWNOTI_BUTTON = "com.fenreren.tianyi.plugin.widget.action.FlowNotiButtonClick";
	public static final String INTENT_BUTTONID_TAG = "FlowNotiButtonId";
	
	public static final int BUTTON_REFRESH_ID = 1;
	
}
