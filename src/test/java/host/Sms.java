package host;

import android.app.PendingIntent;
import android.os.Binder;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's SMS service and radio (a shadow of SmsManager, named in robolectric.properties): each text that the app
 * sends waits until the radio reports it through its sent intent.
 */
@Implements(SmsManager.class)
public class Sms extends ShadowSmsManager {
	private static final List<PendingIntent> sending = new ArrayList<PendingIntent>();

	/** The phone's SMS service, which SmsManager asks for the subscription to divide the text for. */
	public static void install() {
		sending.clear();
		Binder binder = new Binder();
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> "asBinder".equals(method.getName()) ? binder
						: ReflectionHelpers.defaultValueForType(method.getReturnType().getName())));
	}

	@Override
	@Implementation
	protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sent,
			PendingIntent delivered) {
		super.sendTextMessage(destination, scAddress, text, sent, delivered);
		synchronized (sending) {
			sending.add(sent);
		}
	}

	/** The radio reports the oldest text not yet reported with result (Activity.RESULT_OK or an error); false if none. */
	public static boolean report(int result) throws Exception {
		PendingIntent sent;
		synchronized (sending) {
			if (sending.isEmpty()) {
				return false;
			}
			sent = sending.remove(0);
		}
		sent.send(result);
		return true;
	}
}
