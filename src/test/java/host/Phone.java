package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.util.Arrays;

import org.apache.cordova.NetworkTypeManager;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone's parts that the app's jobs use and Robolectric leaves out: storage that StatFs
 * reports, the SMS service (Sms), the telephony provider's APN table (Carriers), and the user who
 * answers the permission dialogs.
 */
public final class Phone {
	static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

	private Phone() {
	}

	/** The phone of the start command: storage, SMS, and China Telecom's ctnet (preferred) and ctwap APNs. */
	public static void setUp() {
		storage();
		Sms.install();
		Carriers apns = Robolectric.setupContentProvider(Carriers.class, "telephony");
		apns.rows.add(new Object[] { 1, NetworkTypeManager.strNet, NetworkTypeManager.strNet, NetworkTypeManager.ctnetUser,
				NetworkTypeManager.ctpassWord, "", "" });
		apns.rows.add(new Object[] { 2, NetworkTypeManager.strWap, NetworkTypeManager.strWap, NetworkTypeManager.ctwapUser,
				NetworkTypeManager.ctpassWord, NetworkTypeManager.ctWapProxy, NetworkTypeManager.ctWapPort });
		apns.preferred = "1";
	}

	/** The phone's storage as StatFs reports it: 16 GB, half of it free. */
	public static void storage() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 2097152, 2097152);
	}

	/**
	 * The user answers the permission dialog in front of activity, if one is, with result for each
	 * permission it asks (granting them if allowed), and Android hands the answer to the activity;
	 * returns the permissions asked, or null without a dialog.
	 */
	public static String[] answerPermissions(Activity activity, int result) {
		ShadowActivity.IntentForResult dialog = shadowOf(activity).peekNextStartedActivityForResult();
		if (dialog == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(dialog.intent.getAction())) {
			return null;
		}
		shadowOf(activity).getNextStartedActivityForResult();
		String[] names = dialog.intent.getStringArrayExtra(PERMISSION_NAMES);
		int[] results = new int[names.length];
		Arrays.fill(results, result);
		if (result == PackageManager.PERMISSION_GRANTED) {
			shadowOf(activity.getApplication()).grantPermissions(names);
		}
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
		return names;
	}
}
