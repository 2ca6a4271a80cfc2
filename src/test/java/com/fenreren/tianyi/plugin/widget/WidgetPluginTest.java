/*
 * Exercises WidgetPlugin's floating ball against a local AppServer. start() launches the server on
 * a free port, builds a CrossPlatformActivity and puts it on the home screen through Services.
 * Bridge.call returns an array whose first element is the success flag and whose second is the
 * message. Bridge.send returns a pending id that Calls.answer resolves later. The single test
 * walks through show, get, update, touch handling, a failed refresh, a refresh still pending while
 * the ball is hidden, and a re-show after resources are released, so each step relies on the state
 * the earlier ones left behind.
 */
package com.fenreren.tianyi.plugin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenreren.tianyi.R;
import com.fenreren.tianyi.Servers;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Bridge;
import host.Calls;
import host.Services;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.FlowEndpoints;

@RunWith(RobolectricTestRunner.class)
public class WidgetPluginTest {
	private CrossPlatformActivity activity;
	private Bridge bridge;
	/**
	 * Used to poll with until() and to look up running services such as WidgetService.
	 */
	private final Services services = new Services();

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		AppServer.start(0);
		activity = Robolectric.buildActivity(CrossPlatformActivity.class).setup().get();
		bridge = new Bridge(activity);
		Services.onHomeScreen(activity);
	}

	/** The widget's eleven arguments: the ball of 13305556666 as remaining data, shown as showType. */
	private static String args(String enable, String showType, String refresh) {
		// Positions four and six both take enable, position seven takes showType and the last
		// takes refresh; args("1","2","0") therefore shows the ball, uses display type 2 and does
		// not ask for fresh data.
		return "[\"1\",\"13305556666\",\"tk-13305556666\",\"" + enable + "\",\"1\",\"" + enable + "\",\"" + showType
				+ "\",\"1\",\"accNbr=13305556666;pubToken=tk-13305556666;\",\"80\",\"" + refresh + "\"]";
	}

	private String shown() {
		List<WidgetDesktopView> balls = Services.overlays(activity, WidgetDesktopView.class);
		// Returns null when no WidgetDesktopView overlay exists, which the test relies on to
		// detect a hidden ball.
		return balls.isEmpty() ? null : ((TextView) balls.get(0).findViewById(R.id.showContent)).getText().toString();
	}

	private void touch(WidgetDesktopView ball, int action, float x, float y) {
		ball.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void showUpdateAndHideDriveTheBall() throws Exception {
		// 2048 of 4096 MB left, as an amount.
		assertEquals("success", bridge.call("WidgetPlugin", "show", args("1", "2", "0"))[1]);
		// With 2048 of 4096 MB left and showType 2, the ball's text is expected to become "2G".
		services.until(() -> "2G".equals(shown()), 0);
		assertEquals("tk-13305556666", new JSONObject((String) bridge.call("WidgetPlugin", "get", "[]")[1]).getString("token"));

		// 1024 MB more used; the refreshed data (1024 of 4096 left) shows as a percentage at the next update.
		FlowEndpoints.use("13305556666", 1024, 0);
		assertEquals("success", bridge.call("WidgetPlugin", "update", args("1", "1", "1"))[1]);
		// The first update (refresh "1") fetches the new figures; this one (refresh "0", showType
		// 1) displays them as a percentage.
		assertEquals("success", bridge.call("WidgetPlugin", "update", args("1", "1", "0"))[1]);
		services.until(() -> "25%".equals(shown()), 0);

		// A drag moves the ball; a tap opens the app.
		Application app = RuntimeEnvironment.getApplication();
		WidgetDesktopView ball = Services.overlays(activity, WidgetDesktopView.class).get(0);
		// Empties the activities started during setup so the later check sees only what the tap
		// starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the app's start asked for
		}
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		// Moving by (50, 80) from the down point counts as a drag, so the following up event must
		// not start the app.
		touch(ball, MotionEvent.ACTION_MOVE, 60, 90);
		touch(ball, MotionEvent.ACTION_UP, 60, 90);
		assertNull(shadowOf(app).getNextStartedActivity());
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		// A down and up at the same point counts as a tap and starts an activity in the app's own
		// package.
		touch(ball, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// A refresh that can't reach the server answers one error.
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:1");
		Object[] failed;
		try {
			failed = bridge.call("WidgetPlugin", "update", args("1", "1", "1"));
		} finally {
			AppServer.start(0);
		}
		assertEquals(false, failed[0]);
		assertEquals("fail", failed[1]);

		// A refresh still waiting for the server when the ball is hidden for good answers once it ends.
		ServerSocket slow = new ServerSocket(0);
		slow.setSoTimeout(20);
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + slow.getLocalPort());
		// send returns the callback id without waiting for the answer.
		String pending = bridge.send("WidgetPlugin", "update", args("1", "1", "1"));
		Socket request;
		try {
			request = Calls.await(() -> {
				try {
					return slow.accept();
				} catch (SocketTimeoutException e) {
					return null;
				}
			}, 10000);
		} finally {
			AppServer.start(0);
		}

		assertEquals("success", bridge.call("WidgetPlugin", "hide", args("0", "1", "0"))[1]);
		// Waits until both the overlay and WidgetService are gone, while the request is still
		// open.
		services.until(() -> shown() == null && services.get(WidgetService.class) == null, 0);
		// Closing the accepted connection ends the pending refresh, which is then expected to
		// answer once with ["fail"].
		request.close();
		slow.close();
		String answer = Calls.answer(bridge.page, pending, 10000);
		assertTrue(answer, answer != null && answer.contains("[\"fail\"]"));

		// Its database released, the ball opens it again when next shown.
		WidgetWindowManager.releaseResources();
		assertEquals("success", bridge.call("WidgetPlugin", "show", args("1", "2", "0"))[1]);
		services.until(() -> shown() != null, 0);
	}
}
