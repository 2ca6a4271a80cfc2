/*
 * Tests the desktop widget plugin that floats a data-usage ball over the home screen. It uses the
 * local AppServer, the Bridge helper for plugin calls and the Services helper to find overlays and
 * wait on services. start calls FlowDataHelper.restData, makes alarms fire on their own and puts
 * the activity on the home screen. The main test walks through update, get, hiding away from the
 * home screen, hide and an expired-token restart. The other checks that short arguments are
 * refused.
 */
package cordova.plugins.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.fenreren.tianyi.R;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Bridge;
import host.Services;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DesktopWidgetTest {
	/**
	 * Parameter string sent with each update and expected back unchanged from get; the
	 * expired-token case rewrites its token.
	 */
	static final String PARAMS = "accNbr=18900001111;userLogAccNbr=18900001111;pubToken=tk-18900001111;";

	private CrossPlatformActivity activity;
	private Bridge bridge;
	private final Services services = new Services();

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		AppServer.start(0);
		FlowDataHelper.restData();
		activity = Robolectric.buildActivity(CrossPlatformActivity.class).setup().get();
		bridge = new Bridge(activity);
		// Alarms fire by themselves, so refreshes the widget schedules run without the test
		// triggering them.
		ShadowAlarmManager.setAutoSchedule(true);
		Services.onHomeScreen(activity);
	}

	private String update(String enable, String showType, String interfaceType) throws Exception {
		// Builds the ten-argument update call; only the enable, showType and interfaceType slots
		// vary. Element 1 of the bridge answer is the message text.
		return (String) bridge.call("DesktopWidget", "update", "[\"1\",\"18900001111\",\"tk-18900001111\",\"" + enable
				+ "\",\"1\",\"1\",\"" + showType + "\",\"" + interfaceType + "\",\"" + PARAMS + "\",\"90\"]")[1];
	}

	private List<DesktopWidgetView> overlay() {
		// Widget views the Services helper finds as overlays of this activity.
		return Services.overlays(activity, DesktopWidgetView.class);
	}

	private String shown() {
		List<DesktopWidgetView> views = overlay();
		// Text of the first ball, or null when none is attached.
		return views.isEmpty() ? null : ((TextView) views.get(0).findViewById(R.id.showContent)).getText().toString();
	}

	@Test
	public void updateShowsTheBallWithTheDataAndHideRemovesIt() throws Exception {
		// Remaining data as an amount: 50 of 500 MB left.
		assertEquals("success", update("1", "2", "1"));
		JSONObject stored = new JSONObject((String) bridge.call("DesktopWidget", "get", "[]")[1]);
		assertEquals("1", stored.getString("enable"));
		assertEquals("2", stored.getString("showType"));
		assertEquals(PARAMS, stored.getString("params"));
		// services.until polls until the ball shows the expected text.
		services.until(() -> "50M".equals(shown()), 0);
		assertEquals(View.VISIBLE, overlay().get(0).getVisibility());

		// Used data as a percentage.
		assertEquals("success", update("1", "1", "2"));
		// The same ball now shows used data: 450 of 500 MB used gives 90%.
		services.until(() -> "90%".equals(shown()), 0);

		// Newer Android lists only the app's own tasks, here none: the ball hides until home shows.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		// With an empty task list the ball is hidden, not removed, so it can show again on the
		// home screen.
		services.until(() -> overlay().get(0).getVisibility() == View.GONE, 500);
		Services.onHomeScreen(activity);
		services.until(() -> overlay().get(0).getVisibility() == View.VISIBLE, 500);

		bridge.send("DesktopWidget", "hide", "[]");
		services.until(() -> overlay().isEmpty(), 0);
		// hide also disables the receiver component.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(activity, DesktopWidgetReceiver.class)));

		// Started anew with a token that has expired: the service that runs stops itself.
		FlowDataHelper.restData();
		// Several slots are empty here, and only the params token carries the expired value.
		bridge.call("DesktopWidget", "update", "[\"1\",\"\",\"tk-old\",\"1\",\"\",\"\",\"\",\"\",\""
				+ PARAMS.replace("tk-", "tk-old-") + "\",\"\"]");
		// Waits until the service is gone; the receiver is then disabled as after hide.
		services.until(() -> services.get(DesktopWidgetService.class) == null, 250);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(activity, DesktopWidgetReceiver.class)));
	}

	@Test
	public void updateWithTooFewArgumentsIsRefused() throws Exception {
		// Two arguments instead of ten are refused; the answer's first element is the false
		// success flag.
		Object[] answer = bridge.call("DesktopWidget", "update", "[\"1\",\"18900001111\"]");
		assertEquals(false, answer[0]);
		assertEquals("参数有误", answer[1]);
	}
}
