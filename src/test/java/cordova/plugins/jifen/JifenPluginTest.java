/*
 * Tests the jifen plugin under its current and older class names against a local AppServer, whose
 * MallEndpoints hold goods, points, orders, addresses, favourites and the codes sent to users.
 * start() launches the server and a host and execs init. The helpers build on one another: answer
 * execs with a fresh callbackId and reads the expected success or failure, ok parses a success as
 * JSON, total reads its Total, and refused returns the failure message. The tests cover
 * certification and points, browsing, addresses, the order flow with its point arithmetic,
 * favourites, and matching answers from the older plugin.
 */
package cordova.plugins.jifen;

import static org.junit.Assert.assertEquals;

import cordova.plugins.PageCalls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import server.MallEndpoints;

@RunWith(RobolectricTestRunner.class)
public class JifenPluginTest {
	/**
	 * Both constants are fully qualified class names used as the Cordova feature to exec.
	 */
	private static final String NEW = "cordova.plugins.jifen.JifenPlugin";
	private static final String OLD = "com.zendetro.zt.jifen.JifenPlugin";

	private PageCalls app;
	/**
	 * JUnit makes a new instance for each test, so the ids restart, such as certification1 and
	 * then getUserPoint2.
	 */
	private int calls;

	@Before
	public void start() throws Exception {
		AppServer.start(0);
		app = new PageCalls();
		// Only certificationAndPoints waits for this answer; the other tests leave it unread.
		app.exec(NEW, "init", "init0", "[]");
	}

	private Object answer(String feature, String action, String args, boolean success) throws Exception {
		String callbackId = action + (++calls);
		app.exec(feature, action, callbackId, args);
		return app.result(callbackId, success);
	}

	private JSONObject ok(String action, String args) throws Exception {
		String answer = (String) answer(NEW, action, args, true);
		// A bare array answer is wrapped under List. For example, "[{..},{..}]" becomes
		// {"List":[..]}, so list and object answers are read the same way.
		return answer.startsWith("[") ? new JSONObject().put("List", new JSONArray(answer)) : new JSONObject(answer);
	}

	private int total(String action, String args) throws Exception {
		return ok(action, args).getInt("Total");
	}

	private Object refused(String action, String args) throws Exception {
		return answer(NEW, action, args, false);
	}

	@Test
	public void certificationAndPoints() throws Exception {
		// init (in start) answers, and an action the plugin lacks is Cordova's invalid action (status 7).
		app.await("'init0',true,1,");
		app.exec(NEW, "noSuchAction", "none0", "[]");
		app.await("'none0',false,7,");
		JSONObject user = ok("certification", "[\"13900000001\",\"0\",\"025\"]");
		assertEquals("025", user.getString("UserArea"));
		// A user new to this test reports 5000 points, the base for the order arithmetic below.
		assertEquals(5000, ok("getUserPoint", "[\"13900000001\",\"025\",\"0\"]").getInt("Point"));
		assertEquals("账号不能为空", refused("certification", "[\"\",\"0\",\"025\"]"));
	}

	@Test
	public void browse() throws Exception {
		assertEquals(3, ok("getCatefory", "[]").getJSONArray("List").length());
		JSONObject digital = ok("getGoodsListByCategory", "[1,1,2,\"1\",\"\",\"\"]");
		assertEquals(3, digital.getInt("Total"));
		assertEquals("手机壳", digital.getJSONArray("List").getJSONObject(0).getString("GoodsName"));
		assertEquals(4, total("getHotGoodsList", "[0,1,10]"));
		// The extra argument 1000 narrows the hot goods from 4 to 2.
		assertEquals(2, total("getHotGoodsListByPoint", "[0,1,10,1000]"));
		assertEquals(301, ok("topByWeek", "[0,1,1]").getJSONArray("List").getJSONObject(0).getInt("GoodsID"));
		assertEquals("蓝牙耳机", ok("getGoodsDetail", "[101]").getString("GoodsName"));
		assertEquals("商品不存在", refused("getGoodsDetail", "[999]"));
		assertEquals(3, ok("getGoodsAlbum", "[\"101\"]").getJSONArray("List").length());
		assertEquals(1, total("searchGoods", "[\"话费\",1,10]"));
		// With both the start and end point bounds given the search succeeds. Giving only one of
		// them is refused.
		assertEquals(3, total("searchGoods", "[\"\",1,10,500,1000]"));
		assertEquals("开始积分和结束积分传递值必须同时为空或都不为空", refused("searchGoods", "[\"\",1,10,500]"));
		assertEquals(2, total("getActivityList", "[1,10]"));
		assertEquals(3, total("getActivityGoods", "[\"A1\",1,10]"));
		assertEquals(4, ok("getAreaInfoList", "[]").getJSONArray("List").length());
	}

	@Test
	public void addresses() throws Exception {
		String user = "13900000003";
		// No sex and no isDefault: they go as 0 and false.
		String id = ok("addDeliveryAddress", "[{\"userCode\":\"" + user + "\",\"toName\":\"张三\",\"areaCode\":\"025\",\"address\":\"中山路1号\"}]")
				.getString("DeliveryID");
		// Only the fields given change: the name, the address and isDefault.
		ok("modifyDeliveryAddress", "[{\"userCode\":\"" + user + "\",\"deliveryId\":\"" + id + "\",\"toName\":\"李四\",\"address\":\"中山路2号\",\"isDefault\":true}]");
		JSONObject address = ok("getDeliveryAddress", "[\"" + user + "\"]").getJSONArray("List").getJSONObject(0);
		assertEquals("李四", address.getString("ToName"));
		assertEquals(true, address.getBoolean("IsDefault"));
		ok("deleteDeliveryAddress", "[\"" + id + "\"]");
		assertEquals(0, ok("getDeliveryAddress", "[\"" + user + "\"]").getJSONArray("List").length());
		// Deleting the same id a second time is refused because the address is gone.
		assertEquals("收货地址不存在", refused("deleteDeliveryAddress", "[\"" + id + "\"]"));
	}

	/**
	 * Builds a commitOrder request with a fixed area, login type 0, a BSSID of "B" plus the goods
	 * id, and zero cash. The answer carries TransID and OrderNum.
	 */
	private JSONObject commit(String user, String goods, int count, int cent) throws Exception {
		return ok("commitOrder", "[{\"userCode\":\"" + user + "\",\"areacode\":\"025\",\"loginType\":\"0\",\"goodsID\":\"" + goods
				+ "\",\"BSSID\":\"B" + goods + "\",\"goodsCount\":\"" + count + "\",\"cent\":\"" + cent + "\",\"cash\":\"0\"}]");
	}

	private JSONObject confirm(String user, JSONObject order) throws Exception {
		// Sends the code the server last recorded for the user, so a re-sent code is the one used.
		return ok("secondDetermine", "[\"" + order.getString("TransID") + "\",\"" + user + "\",\"0\",\"025\",\""
				+ order.getString("OrderNum") + "\",\"" + MallEndpoints.sentCodes.get(user) + "\"]");
	}

	@Test
	public void ordersTakePointsOnceConfirmedAndCancellingGivesThemBack() throws Exception {
		String user = "13900000004";
		JSONObject calls = commit(user, "301", 2, 2000);
		String transId = calls.getString("TransID");
		String orderNum = calls.getString("OrderNum");
		// A wrong code is refused, and the order stays unconfirmed.
		assertEquals("验证码错误", refused("secondDetermine", "[\"" + transId + "\",\"" + user + "\",\"0\",\"025\",\"" + orderNum + "\",\"x\"]"));
		String first = MallEndpoints.sentCodes.get(user);
		// Asks the server to send a new code. Appending "x" to the earlier code is still refused.
		ok("regetDetermine", "[\"" + transId + "\",\"" + user + "\",\"0\",\"025\"]");
		assertEquals("验证码错误", refused("secondDetermine", "[\"" + transId + "\",\"" + user + "\",\"0\",\"025\",\"" + orderNum + "\",\"" + first + "x\"]"));
		// 5000 - 2000 = 3000 points left once the order is confirmed.
		assertEquals(3000, confirm(user, calls).getInt("Point"));
		assertEquals("已充值", ok("redeemCalls", "[\"" + orderNum + "\",\"" + user + "\",0,1,\"025\"]").getString("Status"));

		JSONObject two = ok("commitOrderForMultigoods", "[\"" + user + "\",\"025\",\"0\",\"\",\"\",\"1100\",\"0\","
				+ "[{\"GoodsID\":201,\"BSSID\":\"B201\",\"GoodsCount\":1},{\"GoodsID\":202,\"BSSID\":\"B202\",\"GoodsCount\":1}]]");
		// Exchanging is refused until the order is confirmed.
		assertEquals("订单未确认", refused("businessExchange", "[\"" + two.getString("OrderNum") + "\",\"" + user + "\",\"025\",0]"));
		// 3000 - 1100 = 1900.
		assertEquals(1900, confirm(user, two).getInt("Point"));
		assertEquals("已兑换", ok("businessExchange", "[\"" + two.getString("OrderNum") + "\",\"" + user + "\",\"025\",0]").getString("Status"));

		// 3000 points is more than the 1900 left, so the order is refused. The next order is
		// refused because its cent value does not match the goods.
		assertEquals("积分不足", refused("commitOrder", "[{\"userCode\":\"" + user + "\",\"goodsID\":\"101\",\"goodsCount\":\"1\",\"cent\":\"3000\"}]"));
		assertEquals("积分不符", refused("commitOrder", "[{\"userCode\":\"" + user + "\",\"goodsID\":\"103\",\"goodsCount\":\"1\",\"cent\":\"1\"}]"));
		JSONObject three = commit(user, "102", 1, 1500);
		// 1900 - 1500 = 400 after confirming. Cancelling restores 1900.
		assertEquals(400, confirm(user, three).getInt("Point"));
		assertEquals(1900, ok("cancelOrder", "[\"" + three.getString("OrderNum") + "\"]").getInt("Point"));
		// The first order was already redeemed, so it cannot be cancelled.
		assertEquals("订单不能取消", refused("cancelOrder", "[\"" + orderNum + "\"]"));
		// Counts the three orders that were created, including the cancelled one. The two refused
		// orders were never made.
		assertEquals(3, total("getOrder", "[\"" + user + "\",1,10]"));
	}

	@Test
	public void favourites() throws Exception {
		String user = "13900000005";
		// The key is spelled exactly as the server sends it.
		String id = ok("addUserFavorite", "[\"" + user + "\",\"025\",\"0\",\"101\",\"B101\"]").getString("FavoreitesID");
		assertEquals(1, total("getUserFavorite", "[\"" + user + "\",\"025\",\"0\",\"1\",\"1\",\"10\"]"));
		// The fourth argument filters the favourites: "1" counts the new one and "2" does not.
		// After deletion, "0" finds none.
		assertEquals(0, total("getUserFavorite", "[\"" + user + "\",\"025\",\"0\",\"2\",\"1\",\"10\"]"));
		ok("deleteUserFavorite", "[\"" + id + "\"]");
		assertEquals(0, total("getUserFavorite", "[\"" + user + "\",\"025\",\"0\",\"0\",\"1\",\"10\"]"));
	}

	@Test
	public void theOlderPluginAnswersTheSame() throws Exception {
		app.exec(OLD, "init", "old0", "[]");
		app.await("'old0',true,1,");
		app.exec(OLD, "noSuchAction", "old00", "[]");
		app.await("'old00',false,7,");
		for (String[] call : new String[][] { { "getCatefory", "[]" }, { "searchGoods", "[\"杯\",1,10]" },
				{ "getGoodsDetail", "[201]" }, { "getUserPoint", "[\"13900000006\",\"025\",\"0\"]" } }) {
			// The same read calls through both names must give equal answers.
			assertEquals(answer(NEW, call[0], call[1], true), answer(OLD, call[0], call[1], true));
		}
		assertEquals("开始积分和结束积分传递值必须同时为空或都不为空", answer(OLD, "searchGoods", "[\"\",1,10,500]", false));
		// No sex and no isDefault: 0 and false, as the newer plugin sends them.
		String id = new JSONObject((String) answer(OLD, "addDeliveryAddress",
				"[{\"userCode\":\"13900000006\",\"toName\":\"王五\",\"address\":\"北京西路3号\"}]", true)).getString("DeliveryID");
		// The address added through the older name is read back through the newer one, so both
		// plugins share the server's data.
		JSONObject address = ok("getDeliveryAddress", "[\"13900000006\"]").getJSONArray("List").getJSONObject(0);
		assertEquals(id, address.getString("DeliveryID"));
		assertEquals(0, address.getInt("Sex"));
	}
}
