/*
 * Tests the ongoing data-usage notification started by the FlowNotificationWidget plugin, served
 * by the local AppServer whose FlowEndpoints can record extra usage. The test opens the
 * notification and renders its remote view to read the total left. It refreshes after usage grows
 * and checks the 3-minute repeating alarm. Finally it opens with an expired token and closes
 * everything. Steps that must fetch fresh data first let 31 s of looper time pass.
 */
package cordova.plugins.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenreren.tianyi.R;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Bridge;
import host.Services;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.FlowEndpoints;

@RunWith(RobolectricTestRunner.class)
public class FlowNotificationWidgetTest {
	private CrossPlatformActivity activity;
	private Bridge bridge;
	private NotificationManager notifications;
	private final Services services = new Services();

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		AppServer.start(0);
		FlowDataHelper.restData();
		activity = Robolectric.buildActivity(CrossPlatformActivity.class).setup().get();
		bridge = new Bridge(activity);
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private String open(String token) throws Exception {
		// The token is the fourth of four arguments; element 1 of the bridge answer is the
		// message.
		return (String) bridge.call("FlowNotificationWidget", "openFlowNoti", "[\"18951234567\",\"025\",\"3.1.0\",\"" + token + "\"]")[1];
	}

	/** The ongoing notification as it shows, or null. */
	private View shown() {
		// Applies the notification's remote content view into a throwaway parent so its text and
		// images can be read.
		Notification n = shadowOf(notifications).getNotification(FlowNotificationService.FLOWNOTIID);
		return n == null ? null : n.contentView.apply(activity.getApplicationContext(), new FrameLayout(activity.getApplicationContext()));
	}

	private String totalLeft() {
		View view = shown();
		return view == null ? null : ((TextView) view.findViewById(R.id.text_flownoti_totalrest)).getText().toString();
	}

	/** Lets time pass beyond the 30 s that the last answer is reused for. */
	private void later() {
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
	}

	@Test
	public void theNotificationShowsWhatIsLeftAndRefreshesAndAsksToLogInAgain() throws Exception {
		// Once open, 724 + 1548 = 2272 MB left shows as 2272 / 1024 ≈ 2.22G.
		assertEquals("成功", open("tk-18951234567"));
		// 724 MB national and 1548 MB provincial are left.
		services.until(() -> "总剩余2.22G".equals(totalLeft()), 0);
		// Both usage background images must be set.
		assertNotNull(((ImageView) shown().findViewById(R.id.qg_flowground)).getDrawable());
		assertNotNull(((ImageView) shown().findViewById(R.id.qs_flowground)).getDrawable());
		// Tapping the notification sends the token and number as extras of the saved intent.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(FlowNotificationService.FLOWNOTIID).contentIntent).getSavedIntent();
		assertEquals("tk-18951234567", tap.getStringExtra(WidgetConstants.DIRECT_PAGE_TOKEN_KEY));
		assertEquals("18951234567", tap.getStringExtra(WidgetConstants.DIRECT_PAGE_PHONENUM_KEY));

		// 100 MB more are used; the refresh button loads them.
		FlowEndpoints.use("18951234567", 100, 0);
		later();
		shown().findViewById(R.id.btn_flownoti_refresh).performClick();
		// With 100 MB more used, 2172 / 1024 ≈ 2.12G.
		services.until(() -> "总剩余2.12G".equals(totalLeft()), 0);

		// updateFlowNoti sets the refresh to every 3 minutes.
		bridge.call("FlowNotificationWidget", "updateFlowNoti", "[]");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// 180000 ms is the 3-minute interval; any scheduled alarm with it ends the wait.
		services.until(() -> alarms.getScheduledAlarms().stream().anyMatch(alarm -> alarm.getIntervalMs() == 180000), 0);

		// The page's token has expired: the notification asks to log in again.
		later();
		// An expired token swaps the usage notification for the separate log-in-again notification
		// with its own id.
		open("tk-expired");
		services.until(() -> shadowOf(notifications).getNotification(FlowNotificationService.FLOWNOTI_SX_ID) != null, 0);
		// The usage notification is gone at the same time.
		assertNull(shown());

		bridge.call("FlowNotificationWidget", "closeFlowNoti", "[]");
		// closeFlowNoti stops the service, clears the log-in notification and disables the
		// receiver.
		services.until(() -> services.get(FlowNotificationService.class) == null, 0);
		assertNull(shadowOf(notifications).getNotification(FlowNotificationService.FLOWNOTI_SX_ID));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(activity, FlowNotificationReceiver.class)));
	}
}
