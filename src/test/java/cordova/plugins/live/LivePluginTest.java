/*
 * Runs the live-show plugin end to end under Robolectric. Each test sends openZhiBoVC through
 * PluginHost with session data from show, builds PlayerMainActivity from the intent the plugin
 * started for a result, and fires surface creation so the player starts. It then acts on the
 * screen's views and checks three things: the scripts that reach the page, the chat room's
 * messages and members kept by EMChatService, and the viewer counts kept by the local AppServer.
 * server, host, stream and started are rebuilt for each test. PlayerMainActivity.mPlayer is
 * static, so it outlives any one screen, and closeScreen must hand the result back before the
 * screen is destroyed.
 */
package cordova.plugins.live;

import static cordova.plugins.live.PluginHost.surface;
import static cordova.plugins.live.PluginHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hyphenate.chat.EMChatService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import cordova.plugins.live.views.InputTextDialog;

import host.Calls;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.R;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LivePluginTest {
	/**
	 * The user's login in show's data; the tests look for it among the room's members and masked
	 * as 138****5678 in the barrage.
	 */
	private static final String MOBILE = "13812345678";
	private static final String OTHER = "13900001111";
	/**
	 * The single quotes let the purchase test check that they reach the page escaped as \'.
	 */
	private static final String LINK = "http://shop.example/buy?id=7&name='tea'";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Serves the product images and the viewer-count interface; post and viewers reach it through
	 * base().
	 */
	private AppServer server;
	private PluginHost host;
	/**
	 * File URI of the five-second stream; the replay test expects its total to read /00:00:05.
	 */
	private String stream;
	/**
	 * The request from the most recent open; closeScreen and host.result hand the screen's result
	 * back against it.
	 */
	private ShadowActivity.IntentForResult started;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port.
		server = AppServer.start(0);
		host = new PluginHost();
		// A Vod stream of 5 s at the stand-in player's nominal rate.
		File file = folder.newFile("stream.flv");
		// The length is 5000 × BYTES_PER_MS, so the player reads 5000 ms of stream.
		Files.write(file.toPath(), new byte[5000 * com.alivc.player.AliVcMediaPlayer.BYTES_PER_MS]);
		stream = file.toURI().toString();
	}

	@After
	public void logout() {
		// EMClient.getInstance() is one shared client, so each test logs it out before the next
		// one logs in.
		EMClient.getInstance().logout(true);
	}

	/** The session data that the page hands to openZhiBoVC. */
	private JSONObject show(String record, String room, String session, String url) throws Exception {
		// The query asks the server for a late image, which the goods-row test waits out.
		JSONObject good = new JSONObject().put("name", "明前龙井").put("subhead", "250克").put("price", "88")
				.put("unit", "盒").put("purchaseLink", LINK).put("imgUrl", server.base() + "/images/photo.png?w=8&h=8&delay=300");
		// Empty unit and an image path the server has no file for: the row reads "99 " with the
		// unit empty and shows no drawable.
		JSONObject pot = new JSONObject().put("name", "紫砂壶").put("subhead", "一把").put("price", "99").put("unit", "")
				.put("purchaseLink", LINK).put("imgUrl", server.base() + "/images/none.png");
		// record "0" opens a live show and "1" a replay, as the tests use them; affiliations_count
		// "5" is the count shown as 5人 until the first poll.
		return new JSONObject().put("id", room).put("record", record).put("nickName", "主播").put("mobile", MOBILE)
				.put("avatarUrl", "null").put("affiliations_count", "5").put("pullAddrFlv", url)
				.put("liveSessionMap", new JSONObject().put("sessionId", session).put("beginFlag", "1")
						.put("broadcastAddr", url).put("goodsList", new JSONArray().put(good).put(pot)));
	}

	/** Opens the player screen as the page does, and starts it as Android would. */
	private ActivityController<PlayerMainActivity> open(String callbackId, JSONObject show) throws Exception {
		// The object's callbackId carries a "js-" prefix; that id comes back through
		// navigator.ZhiBo.excuteCallback, while the Cordova callbackId (for example Live1) comes
		// back through cordova.callbackFromNative.
		JSONObject arg = new JSONObject().put("callbackId", "js-" + callbackId).put("data", show.toString());
		host.exec("LivePlugin", "openZhiBoVC", callbackId, new JSONArray().put(arg).toString());
		// Blocks until the plugin has started the screen, and keeps the request for closeScreen.
		started = host.started();
		assertEquals(PlayerMainActivity.class.getName(), started.intent.getComponent().getClassName());
		// setup runs create, start and resume with the plugin's intent.
		return Robolectric.buildActivity(PlayerMainActivity.class, started.intent).setup();
	}

	private static View content(Activity screen) {
		// The screen's views live in the fragment in id_content; a click on btn_live_shops swaps
		// that fragment, so callers look it up again afterwards.
		Fragment fragment = screen.getFragmentManager().findFragmentById(R.id.id_content);
		return fragment.getView();
	}

	private static SurfaceView surfaceOf(View view) {
		// The player's SurfaceView is the first child of GLViewContainer.
		return (SurfaceView) ((ViewGroup) view.findViewById(R.id.GLViewContainer)).getChildAt(0);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(View view, int id) {
		view.findViewById(id).performClick();
		// Idles the main looper so that the work the click posts has run before the next
		// assertion.
		ShadowLooper.idleMainLooper();
	}

	private void closeScreen(ActivityController<PlayerMainActivity> screen) {
		// The result code is read from the finished screen, so it is handed to the host before the
		// screen is destroyed.
		host.result(started, screen.get());
		screen.pause().stop().destroy();
	}

	/**
	 * Sends form as a UTF-8 request body and answers the response body as a string.
	 */
	private String post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.base() + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private int viewers(String session) throws Exception {
		// Reads the server's current count from the data field of its JSON answer.
		return new JSONObject(post("/dandelion-live-interface/chatroom/getAffiliationsCount", "sessionId=" + session)).getInt("data");
	}

	/** Runs the viewer-count poll that the screen's timer runs each minute, as the minute passes. */
	private static void minutePasses(PlayerMainActivity screen) throws Exception {
		// Reaches through reflection into the screen's private Timer and then into that Timer's
		// task queue.
		Timer timer = (Timer) field(PlayerMainActivity.class, "timer").get(screen);
		Object queue = field(Timer.class, "queue").get(timer);
		((TimerTask[]) field(queue.getClass(), "queue").get(queue))[1].run();
		ShadowLooper.idleMainLooper();
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible lets the private fields of the screen and of java.util be read.
		field.setAccessible(true);
		return field;
	}

	@Test
	public void liveShowChatsCountsViewersAndReportsTheExit() throws Exception {
		String session = "live-session";
		// Three enters make the server's count 3; the poll shows 3 and the screen's exit brings it
		// to 2.
		for (int i = 0; i < 3; i++) {
			post("/dandelion-live-interface/chatroom/enterExitLive", "sessionId=" + session + "&type=enter");
		}
		ActivityController<PlayerMainActivity> screen;
		// The chat's login waits until the screen is up; then a message comes in the room as the
		// screen joins it, before the join has reached the screen.
		synchronized (EMClient.getInstance()) {
			screen = open("Live1", show("0", "room-live", session, stream));
		}
		// Polls until the chat service lists the user as a member of the room.
		while (!EMChatService.members("room-live").contains(MOBILE)) {
			Thread.sleep(10);
		}
		// A second member joins and posts before the first screen has its conversation, which puts
		// the early message first in the room.
		EMChatService.join("room-live", "13700002222");
		EMMessage early = EMMessage.createTxtSendMessage("早", "room-live");
		early.setFrom("13700002222");
		early.setChatType(EMMessage.ChatType.ChatRoom);
		EMChatService.send(early);
		PlayerMainActivity first = screen.get();
		waitFor(() -> first.conversation != null);

		// Turned, the screen is made anew: the new one logs in to chat with the user and password
		// from the server, is in the session's room and counts the viewers.
		screen.recreate();
		PlayerMainActivity player = screen.get();
		View view = content(player);
		assertEquals("主播", text(view, R.id.anchor));
		// Before any poll the count comes from affiliations_count in the session data.
		assertEquals("5人", text(view, R.id.watch_num));
		waitFor(() -> player.conversation != null);
		assertTrue(EMChatService.members("room-live").contains(MOBILE));
		// The player starts only once its surface exists; perpared is the status's spelling in
		// PlayerMainActivity.
		surface(surfaceOf(view), true);
		waitFor(() -> player.playerStatus == PlayerMainActivity.Status.perpared);
		assertTrue(PlayerMainActivity.mPlayer.isPlaying());
		assertEquals(View.GONE, view.findViewById(R.id.LayoutTip).getVisibility());

		// After the poll the label shows the server's count of 3 instead of 5.
		minutePasses(player);
		assertEquals("3人", text(view, R.id.watch_num));

		click(view, R.id.edittext_layout);
		View dialog = null;
		// Picks the decor view of the shown InputTextDialog, where the message box and send button
		// are.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof InputTextDialog) {
				dialog = shown.getWindow().getDecorView();
			}
		}
		((EditText) dialog.findViewById(R.id.input_message)).setText("你好");
		click(dialog, R.id.send_message);
		// member_send_good sends a message of its own, which is the user's second entry in the
		// room log.
		click(view, R.id.member_send_good);
		EMChatService.join("room-live", OTHER);
		EMMessage other = EMMessage.createTxtSendMessage("大家好", "room-live");
		other.setFrom(OTHER);
		other.setChatType(EMMessage.ChatType.ChatRoom);
		EMChatService.send(other);
		// Idles so that the incoming message and the join reach the screen.
		ShadowLooper.idleMainLooper();

		StringBuilder room = new StringBuilder();
		for (EMMessage message : EMChatService.messages("room-live")) {
			room.append(message.getFrom()).append(':').append(((EMTextMessageBody) message.getBody()).getMessage()).append(' ');
		}
		// Entries in the order sent: the early message, the user's two, then the other member's.
		assertEquals("13700002222:早 " + MOBILE + ":你好 " + MOBILE + ":点赞 " + OTHER + ":大家好 ", room.toString());
		ListView barrage = view.findViewById(R.id.barrageView);
		// The barrage masks the middle four digits, so 13812345678 reads as 138****5678.
		assertEquals("138****5678:你好", text(barrage.getAdapter().getView(0, null, barrage), R.id.msg_content));
		assertEquals("139****1111:大家好", text(barrage.getAdapter().getView(1, null, barrage), R.id.msg_content));
		// The other member's join shows in the enter notice under the same masking.
		assertEquals("139****1111:", text(view, R.id.login_leave_user));
		assertEquals("进入直播间", text(view, R.id.login_leave_content));

		click(view, R.id.close);
		closeScreen(screen);
		// The close answers the Cordova callback with status 1, which is OK in Cordova's
		// PluginResult.
		assertTrue(host.page.scripts(), host.page.scripts().contains("cordova.callbackFromNative('Live1',true,1"));
		// Closing releases the static player.
		assertNull(PlayerMainActivity.mPlayer);
		// The screen's exit takes the server's count from 3 to 2.
		waitFor(() -> {
			try {
				return viewers(session) == 2;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The user has left the chat room.
		assertFalse(EMChatService.members("room-live").contains(MOBILE));
	}

	@Test
	public void replayPlaysPausesSeeksAndReplays() throws Exception {
		ActivityController<PlayerMainActivity> screen = open("Replay1", show("1", "room-replay", "replay-session", stream));
		View view = content(screen.get());
		surface(surfaceOf(view), true);
		// Waits until the player has read the five-second duration.
		waitFor(() -> "/00:00:05".equals(text(view, R.id.total_duration)));

		// Moving the main looper's clock 2500 ms shows 00:00:02, with the seconds cut off.
		idle(2500);
		assertEquals("00:00:02", text(view, R.id.current_duration));
		click(view, R.id.pause_button);
		assertFalse(PlayerMainActivity.mPlayer.isPlaying());
		// While paused, the position stays where it was after a further second.
		int paused = PlayerMainActivity.mPlayer.getCurrentPosition();
		idle(1000);
		assertEquals(paused, PlayerMainActivity.mPlayer.getCurrentPosition());

		// Seeking while paused, so that the position read is the one sought.
		SeekBar seekBar = view.findViewById(R.id.progress);
		// Start tracking, set the progress, then stop tracking: the same calls a user's drag
		// makes, with the progress in milliseconds.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seekBar);
		seekBar.setProgress(4000);
		drag.onStopTrackingTouch(seekBar);
		ShadowLooper.idleMainLooper();
		assertEquals(4000, PlayerMainActivity.mPlayer.getCurrentPosition());
		// pause_button toggles, so this second click resumes play.
		click(view, R.id.pause_button);
		assertTrue(PlayerMainActivity.mPlayer.isPlaying());
		ShadowLooper.idleMainLooper();
		assertEquals("00:00:04", text(view, R.id.current_duration));

		// 4000 ms plus 1500 ms runs past the 5000 ms end, so the status is completed and the
		// finish layout shows.
		idle(1500);
		assertEquals(PlayerMainActivity.Status.completed, screen.get().playerStatus);
		assertEquals(View.VISIBLE, view.findViewById(R.id.live_finish).getVisibility());
		// After replay the player needs a fresh surface before it prepares, and it starts again
		// from under one second.
		click(view, R.id.replay);
		surface(surfaceOf(view), true);
		waitFor(() -> screen.get().playerStatus == PlayerMainActivity.Status.perpared);
		assertTrue(PlayerMainActivity.mPlayer.isPlaying());
		assertTrue(PlayerMainActivity.mPlayer.getCurrentPosition() < 1000);

		click(view, R.id.close);
		closeScreen(screen);
		assertTrue(host.page.scripts(), host.page.scripts().contains("cordova.callbackFromNative('Replay1',true,1"));
	}

	@Test
	public void shareAndPurchaseReachThePage() throws Exception {
		ActivityController<PlayerMainActivity> screen = open("Share1", show("1", "room-share", "share-session", stream));
		// The share click answers the page with excuteCallback under the "js-" id.
		click(content(screen.get()), R.id.share);
		closeScreen(screen);
		assertTrue(host.page.scripts(), host.page.scripts().contains("navigator.ZhiBo.excuteCallback('js-Share1','share','true');"));

		screen = open("Buy1", show("1", "room-share", "share-session", stream));
		// btn_live_shops opens the goods list.
		click(content(screen.get()), R.id.btn_live_shops);
		ListView goods = content(screen.get()).findViewById(R.id.fileListView);
		// Position 1 is the first good, as the goods-row test shows, so its link is the one sent.
		goods.performItemClick(goods, 1, 1);
		closeScreen(screen);
		assertTrue(host.page.scripts(), host.page.scripts().contains(
				"navigator.ZhiBo.excuteCallback('js-Buy1','purchase','http://shop.example/buy?id=7&name=\\'tea\\'');"));
		assertTrue(host.page.scripts(), host.page.scripts().contains("cordova.callbackFromNative('Buy1',true,1"));
	}

	@Test
	public void smallPlayerListsGoodsAndTheFloatingPlayerKeepsPlayingIsDraggedAndClosed() throws Exception {
		// Registers this service's binder so that the screen's bindService connects to this
		// instance and its fView can be read.
		MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MediaPlaybackService.class), service.onBind(new Intent()));
		String session = "float-session";
		// One enter, so the floating player's close brings the count back to 0.
		post("/dandelion-live-interface/chatroom/enterExitLive", "sessionId=" + session + "&type=enter");
		ActivityController<PlayerMainActivity> screen = open("Float1", show("0", "room-float", session, stream));
		surface(surfaceOf(content(screen.get())), true);
		waitFor(() -> screen.get().playerStatus == PlayerMainActivity.Status.perpared);

		// In a live show the goods button swaps in the small player layout with its own anchor and
		// list.
		click(content(screen.get()), R.id.btn_live_shops);
		View small = content(screen.get());
		assertEquals("主播", text(small, R.id.anchor_name));
		assertEquals("5人", text(small, R.id.watch_num));
		ListView goods = small.findViewById(R.id.fileListView);
		// Position 1 of the list holds the first good.
		View row = goods.getAdapter().getView(1, null, goods);
		assertEquals("明前龙井 250克 88 /盒", text(row, R.id.name) + " " + text(row, R.id.subhead) + " "
				+ text(row, R.id.price_num) + " " + text(row, R.id.unit));
		// Scrolled on, the row shows the next item, whose image can't be had: none of the earlier
		// item's, whose image comes late, stays on it.
		assertEquals(row, goods.getAdapter().getView(2, row, goods));
		// Waits 1500 ms, well past the delay the first good's image URL asks of the server, so a
		// late image would have landed by now.
		Calls.await(() -> null, 1500);
		assertEquals("紫砂壶 一把 99 ", text(row, R.id.name) + " " + text(row, R.id.subhead) + " "
				+ text(row, R.id.price_num) + " " + text(row, R.id.unit));
		assertNull(((ImageView) row.findViewById(R.id.purchase_image)).getDrawable());
		// A fresh row reused at once for position 2 also shows no image.
		View shown = goods.getAdapter().getView(1, null, goods);
		assertEquals(shown, goods.getAdapter().getView(2, shown, goods));
		assertNull(((ImageView) shown.findViewById(R.id.purchase_image)).getDrawable());
		surface(surfaceOf(small), true);
		assertTrue(PlayerMainActivity.mPlayer.isPlaying());

		// Buying while it plays: the screen goes and the show floats over the app, still playing.
		goods.performItemClick(goods, 1, 1);
		host.result(started, screen.get());
		// Destroying the small player's surface is what Android does as the screen leaves, and the
		// service's floating view follows it.
		surface(surfaceOf(small), false);
		waitFor(() -> service.fView != null);
		screen.pause().stop().destroy();
		ViewGroup floating = service.fView;
		// The floating view is added to the window manager.
		assertTrue(floating.isAttachedToWindow());
		surface(surfaceOf(floating), true);
		idle(1000);
		assertTrue(PlayerMainActivity.mPlayer.isPlaying());
		assertEquals(View.GONE, floating.findViewById(R.id.white_background).getVisibility());

		// Down at (5,120) and move to (55,125) is a drag of (50,5): x becomes 50, and y is 5 less
		// the status bar's height.
		touch(floating, MotionEvent.ACTION_DOWN, 5, 120);
		touch(floating, MotionEvent.ACTION_MOVE, 55, 125);
		touch(floating, MotionEvent.ACTION_UP, 55, 125);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) floating.getLayoutParams();
		assertEquals(50, at.x);
		assertEquals(5 - MyFloatView.getStatusHeight(host.activity), at.y);
		// On a phone the window follows the finger, so the point in the view stays where it was.
		touch(floating, MotionEvent.ACTION_DOWN, 100, 200, 5, 120);
		touch(floating, MotionEvent.ACTION_MOVE, 160, 230, 5, 120);
		touch(floating, MotionEvent.ACTION_UP, 160, 230, 5, 120);
		// Dragged, not tapped: the show goes on floating.
		assertEquals(floating, service.fView);
		assertEquals(155, at.x);
		assertEquals(110 - MyFloatView.getStatusHeight(host.activity), at.y);

		// Closing removes the window, releases the player and reports the exit, taking the count
		// from 1 to 0.
		click(floating, R.id.close);
		assertFalse(floating.isAttachedToWindow());
		assertNull(PlayerMainActivity.mPlayer);
		waitFor(() -> {
			try {
				return viewers(session) == 0;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due by then.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static void touch(View view, int action, float x, float y) {
		// The same point in screen and view, as when the view sits at the screen's origin.
		touch(view, action, x, y, x, y);
	}

	/** A touch at a point of the screen (rawX, rawY) that is (x, y) in the view. */
	private static void touch(View view, int action, float rawX, float rawY, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event is made at the raw point; offsetLocation then moves getX and getY to (x, y)
		// while getRawX and getRawY keep the raw point.
		MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
		event.offsetLocation(x - rawX, y - rawY);
		view.dispatchTouchEvent(event);
		// Returns the event to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}

	@Test
	public void streamThatCannotConnectShowsTheNetworkErrorAndRefreshRebuildsThePlayer() throws Exception {
		int port;
		// The socket is closed again at once, so nothing listens on the port and the player's
		// connection fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		ActivityController<PlayerMainActivity> screen = open("Err1", show("0", "room-err", "err-session", "http://127.0.0.1:" + port + "/live.flv"));
		View view = content(screen.get());
		surface(surfaceOf(view), true);
		// The failed stream sets the error status and the net-error flag, and shows the net_error
		// layout.
		waitFor(() -> screen.get().playerStatus == PlayerMainActivity.Status.error);
		assertTrue(screen.get().isNetError);
		assertEquals(View.VISIBLE, view.findViewById(R.id.net_error).getVisibility());

		com.alivc.player.AliVcMediaPlayer failed = PlayerMainActivity.mPlayer;
		// refresh builds a new player, different from the failed instance, and it fails on the
		// same address.
		click(view, R.id.refresh);
		surface(surfaceOf(view), true);
		assertTrue(PlayerMainActivity.mPlayer != failed);
		waitFor(() -> screen.get().playerStatus == PlayerMainActivity.Status.error);

		click(view, R.id.close);
		closeScreen(screen);
	}
}
