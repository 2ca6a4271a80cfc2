/*
 * Tests the video plugin's full-screen player with Robolectric's shadow media player and the
 * PluginHost helper. Most tests register media info for a URL and have the plugin start
 * VideoSurfaceActivity for a result. That activity is built from the started intent and given a
 * created surface so playback can begin. Main-looper time is then advanced to drive playback, and
 * the tests check the control bar, rotation, replay and the network-error retry path. They also
 * check the answers the page receives when the screen closes, fails or gets no URL.
 */
package cordova.plugins.video;

import static cordova.plugins.live.PluginHost.surface;
import static cordova.plugins.live.PluginHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cordova.plugins.live.PluginHost;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPluginTest {
	/**
	 * The first test registers media info for this URL; the last test uses it only to start and
	 * cancel a screen.
	 */
	private static final String URL = "http://video.example/sample/002.mp4";

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the activity's private player field by reflection and returns its shadow's state; it
	 * throws if the field is missing.
	 */
	private static ShadowMediaPlayer.State state(Activity screen) throws Exception {
		Field player = VideoSurfaceActivity.class.getDeclaredField("player");
		player.setAccessible(true);
		ShadowMediaPlayer shadow = Shadow.extract((MediaPlayer) player.get(screen));
		return shadow.getState();
	}

	@Test
	public void openVideoPlaysWithItsControlBarAndClosingAnswersSuccess() throws Exception {
		// The media that Android's player finds at the URL: 3 s long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 0));
		PluginHost host = new PluginHost();
		host.exec("VideoPlugin", "openVideo", "Video1", "[\"" + URL + "\"]");
		ShadowActivity.IntentForResult started = host.started();
		// The plugin hands the URL to the screen as the url extra.
		assertEquals(URL, started.intent.getStringExtra("url"));
		ActivityController<VideoSurfaceActivity> controller = Robolectric.buildActivity(VideoSurfaceActivity.class, started.intent).setup();
		VideoSurfaceActivity screen = controller.get();
		// Creating the surface lets playback start; the control bar is then expected as the
		// container's third child.
		surface((SurfaceView) screen.findViewById(R.id.video_surface), true);
		waitFor(() -> ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(2) instanceof PlayerBottomView);

		View bar = ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(2);
		assertEquals(ShadowMediaPlayer.State.STARTED, state(screen));
		assertEquals(View.GONE, screen.findViewById(R.id.buffer_layout).getVisibility());
		// A 3000 ms duration shows as 0:3, minutes and seconds with no zero padding.
		assertEquals("0:3", text(bar, R.id.total_duration));
		// Advancing 2500 ms of looper time puts playback at 2.5 s, shown truncated as 0:2.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals("0:2", text(bar, R.id.current_duration));
		// The half-screen button requests landscape orientation.
		bar.findViewById(R.id.change_half_button).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		// Turned: the back key turns the screen back to portrait and leaves it open.
		RuntimeEnvironment.setQualifiers("+land");
		// Applying the change makes the screen run in landscape, where the back key below rotates
		// instead of closing.
		controller.configurationChange();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		assertFalse(screen.isFinishing());
		RuntimeEnvironment.setQualifiers("+port");
		// Returns the configuration to portrait so the later steps run in portrait.
		controller.configurationChange();

		// Another 1000 ms takes playback past its 3 s end, so it completes and the replay button
		// shows.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.replay).getVisibility());
		screen.findViewById(R.id.replay).performClick();
		// Replay restarts the same player object.
		assertEquals(ShadowMediaPlayer.State.STARTED, state(screen));

		screen.findViewById(R.id.close).performClick();
		// host.result hands the closed screen's result to the plugin, whose answer for Video1
		// reaches the page as a callback with true and status 1.
		host.result(started, screen);
		assertTrue(host.page.scripts(), host.page.scripts().contains("cordova.callbackFromNative('Video1',true,1"));
		// Running the rest of the lifecycle releases the screen at the end of each test.
		controller.pause().stop().destroy();
	}

	@Test
	public void aNetworkErrorOffersRetryWhichPlaysAgain() throws Exception {
		String url = "http://video.example/sample/003.mp4";
		ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3000, 0);
		// The media fails 1000 ms in with the extra code given here, which the screen is expected
		// to show as a network error.
		media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), media);
		PluginHost host = new PluginHost();
		host.exec("VideoPlugin", "openVideo", "Video4", "[\"" + url + "\"]");
		ActivityController<VideoSurfaceActivity> controller = Robolectric.buildActivity(VideoSurfaceActivity.class, host.started().intent).setup();
		VideoSurfaceActivity screen = controller.get();
		surface((SurfaceView) screen.findViewById(R.id.video_surface), true);
		waitFor(() -> ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(2) instanceof PlayerBottomView);

		// The player is reset on the error: a retry is offered, no replay.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// 1500 ms passes the 1000 ms error offset.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.net_error).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.replay).getVisibility());
		screen.findViewById(R.id.retry).performClick();
		// Retry starts playback asynchronously, so the state is polled; checked exceptions from
		// the reflective read are wrapped because the lambda cannot throw them.
		waitFor(() -> {
			try {
				return state(screen) == ShadowMediaPlayer.State.STARTED;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		controller.pause().stop().destroy();
	}

	@Test
	public void aScreenEndedWithoutCloseAnswersOpenFailedAndNoUrlInvalidArgument() throws Exception {
		PluginHost host = new PluginHost();
		host.exec("VideoPlugin", "openVideo", "Video2", "[\"" + URL + "\"]");
		ShadowActivity.IntentForResult started = host.started();
		// Canceling the screen without close gives Video2 the open-failure answer.
		shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// A call with no URL at all is answered with the invalid-argument text for Video3.
		host.exec("VideoPlugin", "openVideo", "Video3", "[]");

		String scripts = host.page.scripts();
		assertTrue(scripts, scripts.contains("cordova.callbackFromNative('Video2',false,9,[\"打开失败\"]"));
		assertTrue(scripts, scripts.contains("cordova.callbackFromNative('Video3',false,9,[\"参数无效\"]"));
	}
}
