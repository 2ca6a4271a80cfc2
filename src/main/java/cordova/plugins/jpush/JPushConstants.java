package cordova.plugins.jpush;

/**
 * Event names that the page's navigator.jpush.eventCallback receives, written as JS literals.
 */
public class JPushConstants {
	public static final String EVENT_NOTIFICATION_OPEN = "'openNotification'";
}
