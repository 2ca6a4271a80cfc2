package com.zendetro.pushmessage.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.ralviria.ZTMobile.ZTMobileActivity;

import host.Calls;
import host.Page;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.cordova.DroidGap;
import org.apache.cordova.StandAlone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The AMQP push client against the RabbitMQ broker on this machine (raw/amqp). */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private static final String FEATURE = "com.zendetro.pushmessage.android.PushMessagePlugin";
	private static final String QUEUE = "com.fenreren.tianyi.pushmessage";

	/**
	 * A fresh id for each test instance. It is the routing key for direct messages on the
	 * pushmessage exchange, and each acknowledgement carries it back as client_id.
	 */
	private final String clientId = "client-" + UUID.randomUUID();
	private final Application app = RuntimeEnvironment.getApplication();
	private Connection broker;
	private Channel channel;
	private DroidGap activity;
	private Page page;
	private ServiceController<PushMessageService> service;
	/**
	 * Numbers the callback ids (Push1, Push2, ...) and also serves as the startId handed to
	 * startCommand.
	 */
	private int calls;

	@Before
	public void start() throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("127.0.0.1");
		broker = factory.newConnection();
		channel = broker.createChannel();
		activity = Robolectric.buildActivity(StandAlone.class).setup().get();
		page = Page.attach(activity, null);
		// The start action takes the client id as its one argument, and setup waits for the page's
		// success script before any test runs.
		call("start", "[\"" + clientId + "\"]");
		awaitScript("pushmessage.success(\"start\",\"成功连接服务器\");");
	}

	@After
	public void cleanUp() throws Exception {
		service.get().disconnect();
		channel.queueDelete(QUEUE);
		channel.exchangeDelete("news");
		broker.close();
	}

	/** The page's call; the service runs each command the plugin starts it with. */
	private void call(String action, String args) throws Exception {
		Page.webView(activity).getPluginManager().exec(FEATURE, action, "Push" + (++calls), args);
		// getNextStartedService returns null until the plugin has started the service, so the
		// intent is awaited rather than read at once.
		Intent command = await(() -> shadowOf(app).getNextStartedService());
		// The controller is built and created once, from the first intent, so each later command
		// reaches the same service instance.
		if (service == null) {
			service = Robolectric.buildService(PushMessageService.class, command).create();
		}
		service.withIntent(command).startCommand(0, calls);
	}

	private <T> T await(Callable<T> condition) throws Exception {
		// A null value fails the test after 10000 ms, and the failure message lists every script
		// the page has received so far.
		T value = Calls.await(condition, 10000);
		if (value == null) {
			fail("timed out; page: " + page.scripts());
		}
		return value;
	}

	private void awaitScript(String script) throws Exception {
		await(() -> page.scripts().contains(script));
	}

	private void publish(String exchange, String routeKey, String id, String title, String sender) throws Exception {
		JSONObject message = new JSONObject().put("id", id).put("title", title).put("message", "text of " + id)
				.put("sender", sender).put("sentTime", "2024-05-01 10:00").put("uri", "page/" + id)
				.put("activeApp", true).put("showOnStatus", true).put("properties", new JSONObject().put("k", "v"));
		channel.basicPublish(exchange, routeKey, null, message.toString().getBytes("UTF-8"));
	}

	@Test
	public void messagesAreHandledNotifiedPerSenderAndTheTapReachesTheApp() throws Exception {
		// A server-named queue, bound with key callback to pushmessage.callback, collects the
		// acknowledgements that the service publishes.
		String acks = channel.queueDeclare().getQueue();
		channel.queueBind(acks, "pushmessage.callback", "callback");
		String sender = "sender-" + clientId;

		// A message with only a title goes first. The assertions below expect acknowledgements and
		// a notification count for m1 and m2 alone, so this message yields neither.
		channel.basicPublish("pushmessage", clientId, null, "{\"title\":\"no other keys\"}".getBytes("UTF-8"));
		publish("pushmessage", clientId, "m1", "First", sender);
		publish("pushmessage", clientId, "m2", "Second", sender);
		awaitScript("handleMessage('Second','" + sender + "','text of m2','{\"k\":\"v\"}','2024-05-01 10:00','page/m2')");

		assertTrue(page.scripts().contains("handleMessage('First'"));
		// Each message is acknowledged to the publish exchange once it has been shown.
		for (String id : new String[] { "m1", "m2" }) {
			// basicGet with auto-ack returns null while the queue is empty, so each
			// acknowledgement is polled for, m1's before m2's.
			GetResponse ack = await(() -> channel.basicGet(acks, true));
			JSONObject answer = new JSONObject(new String(ack.getBody(), "UTF-8"));
			assertEquals(id + " " + clientId, answer.getString("messageId") + " " + answer.getString("client_id"));
		}
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// Both messages have the same sender, so they share one notification whose number is 2.
		assertEquals(1, shown.size());
		assertEquals(2, shown.get(0).number);
		// Another sender's message has its own notification; the first sender's still opens its own.
		publish("pushmessage", clientId, "m3", "Third", "other-" + clientId);
		awaitScript("handleMessage('Third'");

		// Starting the details activity from the first notification's content intent does what a
		// tap on that notification would.
		Robolectric.buildActivity(NotificationDetailsActivity.class,
				shadowOf(shown.get(0).contentIntent).getSavedIntent()).setup();
		Intent forwarded = shadowOf(app).getNextStartedActivity();
		assertEquals("com.ralviria.ZTMobile.ZTMobileActivity", forwarded.getComponent().getClassName());
		assertEquals("page/m2", forwarded.getStringExtra("uri"));
		assertEquals(2, forwarded.getIntExtra("cnt", 0));
		// The tap removes that sender's entry from notificationMap, while the other sender's entry
		// stays.
		assertFalse(Notifier.notificationMap.containsKey(sender));
		assertTrue(Notifier.notificationMap.containsKey("other-" + clientId));

		// The app starts on the forwarded intent, and its page asks where to go.
		ZTMobileActivity main = Robolectric.buildActivity(ZTMobileActivity.class, forwarded).setup().get();
		Page mainPage = Page.attach(main, null);
		// The redirectPage answer (status 1) carries the forwarded uri, the sender and cnt, and
		// org.json writes the slash in page/m2 as \/.
		Page.webView(main).getPluginManager().exec(FEATURE, "redirectPage", "Redirect", "[]");
		await(() -> mainPage.scripts().contains("'Redirect'"));
		assertTrue(mainPage.scripts(), mainPage.scripts().contains("cordova.callbackFromNative('Redirect',true,1,"
				+ "[{\"redirectPage\":\"page\\/m2\",\"sender\":\"" + sender + "\",\"cnt\":2}],false);"));
	}

	@Test
	public void subscribedTopicsDeliverUntilUnsubscribedAndStopDisconnects() throws Exception {
		call("subcrible", "[\"news\",\"sports\"]");
		awaitScript("pushmessage.success(\"subcrible\",\"{\\\"exchangeName\\\":\\\"news\\\",\\\"routeKey\\\":\\\"sports\\\"}\");");
		publish("news", "sports", "n1", "News 1", "desk");
		awaitScript("handleMessage('News 1'");
		// Saved for the next start, though both of its names are within the subscription before it.
		call("subcrible", "[\"news\",\"sport\"]");
		// The subscription list is kept as JSON text under subcribledQueue, in the preferences
		// named by PushMessageService.LOGTAG.
		await(() -> app.getSharedPreferences(PushMessageService.LOGTAG, 0).getString("subcribledQueue", "")
				.contains("{\"exchangeName\":\"news\",\"routeKey\":\"sport\"}"));

		call("unsubcrible", "[\"news\",\"sports\"]");
		awaitScript("pushmessage.success(\"unsubcrible\",\"news\");");
		publish("news", "sports", "n2", "News 2", "desk");
		// Direct 3 is published after News 2, and News 2 is checked to be absent only once Direct
		// 3 has been handled.
		publish("pushmessage", clientId, "d3", "Direct 3", "desk");
		awaitScript("handleMessage('Direct 3'");
		assertFalse(page.scripts().contains("News 2"));

		call("stop", "[]");
		awaitScript("pushmessage.success(\"stop\",\"断开与服务器的连接\");");
		assertEquals(0, channel.consumerCount(QUEUE));
	}

	@Test
	public void missingArgumentsAnswerFail8() throws Exception {
		// exec is called directly because call() would wait for a service intent. Only the failure
		// script is awaited, with the plugin's code 8.
		Page.webView(activity).getPluginManager().exec(FEATURE, "subcrible", "Bad", "[\"news\"]");
		awaitScript("pushmessage.fail(\"subcrible\",\"8\",\"参数错误\");");
	}
}
