/*
 * Every method runs under one lock on the class. The seed tables and the maps of points,
 * addresses, orders, favorites and codes are therefore read and changed one request at a time, and
 * they last only as long as the process. A Refused thrown by check or pending becomes a false
 * result carrying its reason. Any other exception, including a body that content cannot parse or
 * decrypt, leaves method's handler and becomes AppServer's 500 answer. One serial counter numbers
 * addresses, orders and favorites alike, so after address D1 the next order is O2 with TransID T2.
 */
package server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The points mall's MallMobileService.asmx (com.gardatix.tksdk.API): a small mall kept in memory,
 * seeded below with categories, goods priced in points, activities and areas. Every account
 * opens with OPENING_POINTS. Requests come as {'JsonText':'<json>'} with the content AES-encrypted
 * (the app's key) and Base64-encoded; each answer is {"d": "<json>"} holding
 * {"result": true|false, "content": the data, or the reason for a refusal}.
 * Orders take their points once confirmed with the code that the mall texts the user (printed
 * on standard output as the SMS gateway delivers it, and kept in sentCodes); cancelling gives
 * them back.
 */
public class MallEndpoints {
	static final String AES_KEY = "YOUR_AES_KEY_16B";
	static final int OPENING_POINTS = 5000;
	static final String PREFIX = "/MallMobileService.asmx/";

	static final JSONArray CATEGORIES = new JSONArray();
	static final Map<Integer, JSONObject> GOODS = new LinkedHashMap<Integer, JSONObject>();
	static final Map<String, JSONObject> ACTIVITIES = new LinkedHashMap<String, JSONObject>();
	static final JSONArray AREAS = new JSONArray();
	static {
		try {
			category(1, "数码");
			category(2, "家居");
			category(3, "话费流量");
			goods(101, 1, "蓝牙耳机", 3000, true, 35);
			goods(102, 1, "移动电源", 1500, true, 52);
			goods(103, 1, "手机壳", 500, false, 12);
			goods(201, 2, "保温杯", 800, true, 40);
			goods(202, 2, "毛巾套装", 300, false, 18);
			goods(301, 3, "话费10元", 1000, true, 120);
			goods(302, 3, "流量500M", 1200, false, 64);
			ACTIVITIES.put("A1", new JSONObject().put("ActId", "A1").put("ActName", "新年兑换季").put("Goods", new JSONArray("[101,201,301]")));
			ACTIVITIES.put("A2", new JSONObject().put("ActId", "A2").put("ActName", "流量特惠").put("Goods", new JSONArray("[302]")));
			String[][] areas = { { "025", "南京" }, { "0512", "苏州" }, { "0510", "无锡" }, { "0516", "徐州" } };
			for (String[] area : areas) {
				AREAS.put(new JSONObject().put("AreaCode", area[0]).put("AreaName", area[1]));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void category(int id, String name) throws Exception {
		CATEGORIES.put(new JSONObject().put("CateId", id).put("CateName", name));
	}

	private static void goods(int id, int cateId, String name, int cent, boolean hot, int weekSales) throws Exception {
		GOODS.put(id, new JSONObject().put("GoodsID", id).put("CateId", cateId).put("GoodsName", name)
				.put("Cent", cent).put("Hot", hot).put("WeekSales", weekSales).put("BSSID", "B" + id));
	}

	static final Map<String, Integer> points = new LinkedHashMap<String, Integer>();
	static final Map<String, JSONObject> addresses = new LinkedHashMap<String, JSONObject>();
	static final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	static final Map<String, JSONObject> favorites = new LinkedHashMap<String, JSONObject>();
	/** The confirmation code last texted to each user. */
	public static final Map<String, String> sentCodes = new LinkedHashMap<String, String>();
	private static final Map<String, String> codes = new LinkedHashMap<String, String>();
	private static int serial;
	private static final Random random = new Random();

	/** A refusal: the reason goes back as the content. */
	static class Refused extends Exception {
		Refused(String reason) {
			super(reason);
		}
	}

	interface Method {
		Object answer(JSONObject content) throws Exception;
	}

	static void register(AppServer server) {
		method(server, "JSDXSafetyCertification", c -> {
			String account = c.optString("account");
			check(!account.isEmpty(), "账号不能为空");
			return new JSONObject().put("UserCode", account).put("UserArea", c.optString("cityCode"))
					.put("TypeCode", c.optString("typeCode")).put("Point", points(account));
		});
		method(server, "JSDXGetUserPoint", c -> new JSONObject().put("UserCode", c.optString("UserCode"))
				.put("Point", points(c.optString("UserCode"))));
		method(server, "JSDXGetGoodsOfCategory", c -> CATEGORIES);
		method(server, "JSDXGetAreaInfoList", c -> AREAS);
		method(server, "JSDXGetGoodsByCategory", c -> {
			List<JSONObject> list = goods(c.optInt("CateId"), false, bound(c.optString("StartPrice"), 0),
					bound(c.optString("EndPrice"), Integer.MAX_VALUE), null);
			if ("1".equals(c.optString("Type"))) {
				list.sort(Comparator.comparingInt(g -> g.optInt("Cent")));
			} else if ("2".equals(c.optString("Type"))) {
				list.sort(Comparator.comparingInt(g -> -g.optInt("Cent")));
			}
			return page(list, c.optInt("PageIndex"), c.optInt("PageSize"));
		});
		method(server, "JSDXGetHotGoodsList", c -> page(goods(c.optInt("CategoryID"), true, 0, Integer.MAX_VALUE, null),
				c.optInt("PageIndex"), c.optInt("PageSize")));
		method(server, "JSDXGetHotGoodsListByPoint", c -> page(goods(c.optInt("CateyID"), true, 0, c.optInt("Point"), null),
				c.optInt("PageIndex"), c.optInt("PageSize")));
		method(server, "JSDXTopByWeek", c -> {
			List<JSONObject> list = goods(c.optInt("CateyId"), false, 0, Integer.MAX_VALUE, null);
			list.sort(Comparator.comparingInt(g -> -g.optInt("WeekSales")));
			return page(list, c.optInt("PageIndex"), c.optInt("PageSize"));
		});
		method(server, "JSDXSearchGoods", c -> {
			int end = c.optInt("EndCent");
			return page(goods(0, false, c.optInt("StartCent"), end == 0 ? Integer.MAX_VALUE : end, c.optString("KeyWord")),
					c.optInt("PageIndex"), c.optInt("PageSize"));
		});
		method(server, "JSDXGetGoodsDetail", c -> goodsOf(c.optString("GoodsID")));
		method(server, "JSDXGetGoodsAlbum", c -> {
			JSONObject goods = goodsOf(c.optString("GoodsID"));
			JSONArray album = new JSONArray();
			for (int i = 1; i <= 3; i++) {
				album.put(server.base() + "/mall/img/" + goods.getInt("GoodsID") + "_" + i + ".png");
			}
			return album;
		});
		method(server, "JSDXGetActivityList", c -> page(new ArrayList<JSONObject>(ACTIVITIES.values()),
				c.optInt("PageIndex"), c.optInt("PageSize")));
		method(server, "JSDXGetActivityGoods", c -> {
			JSONObject activity = ACTIVITIES.get(c.optString("ActId"));
			check(activity != null, "活动不存在");
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray ids = activity.getJSONArray("Goods");
			for (int i = 0; i < ids.length(); i++) {
				list.add(GOODS.get(ids.getInt(i)));
			}
			return page(list, c.optInt("PageIndex"), c.optInt("PageSize"));
		});

		method(server, "JSDXAddDeliveryAddress", c -> {
			check(!c.optString("UserCode").isEmpty() && !c.optString("ToName").isEmpty()
					&& !c.optString("Address").isEmpty(), "收货信息不完整");
			String id = "D" + (++serial);
			addresses.put(id, address(c, id));
			return new JSONObject().put("DeliveryID", id);
		});
		method(server, "JSDXModifyDeliveryAddress", c -> {
			String id = c.optString("DeliveryID");
			check(addresses.containsKey(id), "收货地址不存在");
			addresses.put(id, address(c, id));
			return new JSONObject().put("DeliveryID", id);
		});
		method(server, "JSDXGetDeliveryAddress", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject address : addresses.values()) {
				if (address.optString("UserCode").equals(c.optString("UserCode"))) {
					list.put(address);
				}
			}
			return list;
		});
		method(server, "JSDXDeleteDeliveryAddress", c -> {
			check(addresses.remove(c.optString("DeliveryID")) != null, "收货地址不存在");
			return new JSONObject().put("DeliveryID", c.optString("DeliveryID"));
		});

		method(server, "JSDXCommitOrder", c -> {
			JSONArray lines = new JSONArray().put(new JSONObject().put("GoodsID", c.optString("GoodsID"))
					.put("BSSID", c.optString("BSSID")).put("GoodsCount", c.optString("GoodsCount")));
			return order(c, lines);
		});
		method(server, "JSDXCommitOrderForMultigoods", c -> order(c, c.getJSONArray("array")));
		method(server, "JSDXReGetDetermine", c -> {
			JSONObject order = pending(c);
			text(order);
			return new JSONObject().put("TransID", order.getString("TransID")).put("Message", "验证码已发送");
		});
		method(server, "JSDXSecondDetermine", c -> {
			JSONObject order = pending(c);
			check(order.getString("OrderNum").equals(c.optString("OrderNum")), "订单不存在");
			check(c.optString("DetermineCode").equals(codes.get(order.getString("TransID"))), "验证码错误");
			String user = order.getString("UserCode");
			check(points(user) >= order.getInt("Cent"), "积分不足");
			points.put(user, points(user) - order.getInt("Cent"));
			codes.remove(order.getString("TransID"));
			order.put("Status", "已确认");
			return new JSONObject(order.toString()).put("Point", points(user));
		});
		method(server, "JSDXGetUserOrders", c -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject order : orders.values()) {
				if (order.getString("UserCode").equals(c.optString("UserCode"))) {
					list.add(order);
				}
			}
			return page(list, c.optInt("PageIndex"), c.optInt("PageSize"));
		});
		method(server, "JSDXCancelOrder", c -> {
			JSONObject order = orders.get(c.optString("OrderNum"));
			check(order != null, "订单不存在");
			String status = order.getString("Status");
			check(status.equals("待确认") || status.equals("已确认"), "订单不能取消");
			String user = order.getString("UserCode");
			if (status.equals("已确认")) {
				points.put(user, points(user) + order.getInt("Cent"));
			}
			order.put("Status", "已取消");
			return new JSONObject(order.toString()).put("Point", points(user));
		});
		method(server, "JSDXRedeemCalls", c -> confirmed(c, "已充值").put("ChargeType", c.optInt("ChargeType")));
		method(server, "JSDXBusinessExchange", c -> confirmed(c, "已兑换"));

		method(server, "JSDXAddUserFavorite", c -> {
			goodsOf(c.optString("GoodsID"));
			String id = "F" + (++serial);
			favorites.put(id, new JSONObject().put("FavoreitesID", id).put("UserCode", c.optString("UserCode"))
					.put("GoodsID", Integer.parseInt(c.optString("GoodsID"))).put("BSSID", c.optString("BSSID")));
			return new JSONObject().put("FavoreitesID", id);
		});
		method(server, "JSDXGetUserFavorite", c -> {
			String category = c.optString("CategoryID");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject favorite : favorites.values()) {
				JSONObject goods = GOODS.get(favorite.getInt("GoodsID"));
				if (favorite.getString("UserCode").equals(c.optString("UserCode"))
						&& (category.isEmpty() || category.equals("0") || category.equals(goods.optString("CateId")))) {
					list.add(new JSONObject(goods.toString()).put("FavoreitesID", favorite.getString("FavoreitesID")));
				}
			}
			return page(list, Integer.parseInt(c.optString("PageIndex", "1")), Integer.parseInt(c.optString("PageSize", "10")));
		});
		method(server, "JSDXDeleteUserFavorite", c -> {
			check(favorites.remove(c.optString("FavoreitesID")) != null, "收藏不存在");
			return new JSONObject().put("FavoreitesID", c.optString("FavoreitesID"));
		});
	}

	private static void method(AppServer server, String name, Method method) {
		server.handle(PREFIX + name, request -> {
			JSONObject answer = new JSONObject();
			synchronized (MallEndpoints.class) {
				try {
					answer.put("result", true).put("content", method.answer(content(request)));
				} catch (Refused e) {
					answer.put("result", false).put("content", e.getMessage());
				}
			}
			AppServer.Response response = AppServer.Response.text(new JSONObject().put("d", answer.toString()).toString());
			response.contentType = "application/json; charset=utf-8";
			return response;
		});
	}

	/** The decrypted content of a {'JsonText':'...'} request. */
	static JSONObject content(AppServer.Request request) throws Exception {
		String text = request.text();
		String json = text.substring(text.indexOf('\'', text.indexOf(':')) + 1, text.lastIndexOf('\''));
		String content = new JSONObject(json).optString("content");
		if (content.isEmpty()) {
			return new JSONObject();
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES"));
		return new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(content)), "UTF-8"));
	}

	static void check(boolean condition, String reason) throws Refused {
		if (!condition) {
			throw new Refused(reason);
		}
	}

	/**
	 * A user absent from points reads as OPENING_POINTS. The map gets an entry only when a
	 * confirmation or a cancellation writes one.
	 */
	static int points(String user) {
		Integer balance = points.get(user);
		return balance == null ? OPENING_POINTS : balance;
	}

	static int bound(String text, int otherwise) {
		return text == null || text.trim().isEmpty() ? otherwise : Integer.parseInt(text.trim());
	}

	/** Goods of a category (0: all), hot ones only if asked, within the points, named with the word. */
	static List<JSONObject> goods(int category, boolean hot, int from, int to, String word) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject goods : GOODS.values()) {
			int cent = goods.optInt("Cent");
			if ((category == 0 || goods.optInt("CateId") == category) && (!hot || goods.optBoolean("Hot"))
					&& cent >= from && cent <= to && (word == null || goods.optString("GoodsName").contains(word))) {
				list.add(goods);
			}
		}
		return list;
	}

	static JSONObject goodsOf(String id) throws Refused {
		JSONObject goods = id.matches("\\d+") ? GOODS.get(Integer.parseInt(id)) : null;
		check(goods != null, "商品不存在");
		return goods;
	}

	/** Page pageIndex (from 1) of pageSize items, with the total. */
	static JSONObject page(List<JSONObject> list, int pageIndex, int pageSize) throws Exception {
		int size = pageSize < 1 ? 10 : pageSize;
		int from = Math.min(list.size(), (Math.max(pageIndex, 1) - 1) * size);
		return new JSONObject().put("Total", list.size()).put("PageIndex", Math.max(pageIndex, 1))
				.put("List", new JSONArray(list.subList(from, Math.min(list.size(), from + size))));
	}

	static JSONObject address(JSONObject content, String id) throws Exception {
		JSONObject address = new JSONObject(content.toString()).put("DeliveryID", id);
		if (address.optBoolean("IsDefault")) {
			for (JSONObject other : addresses.values()) {
				if (other.optString("UserCode").equals(address.optString("UserCode"))) {
					other.put("IsDefault", false);
				}
			}
		}
		return address;
	}

	/**
	 * An order of the lines, its points the goods' prices times their counts (which Cent must
	 * give), waiting for the confirmation code that is texted to the user.
	 */
	static JSONObject order(JSONObject c, JSONArray lines) throws Exception {
		String user = c.optString("UserCode");
		check(!user.isEmpty(), "用户不能为空");
		int cent = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			int count = bound(line.optString("GoodsCount"), 0);
			check(count >= 1 && count <= 99, "商品数量应为1-99");
			cent += goodsOf(line.optString("GoodsID")).getInt("Cent") * count;
		}
		check(lines.length() > 0 && String.valueOf(cent).equals(c.optString("Cent")), "积分不符");
		check(points(user) >= cent, "积分不足");
		String delivery = c.optString("DeliveryId");
		check(delivery.isEmpty() || addresses.containsKey(delivery), "收货地址不存在");
		int n = ++serial;
		JSONObject order = new JSONObject().put("OrderNum", "O" + n).put("TransID", "T" + n).put("UserCode", user)
				.put("Cent", cent).put("Cash", c.optString("Cash")).put("DeliveryId", delivery)
				.put("Remark", c.optString("Remark")).put("Goods", lines).put("Status", "待确认");
		orders.put(order.getString("OrderNum"), order);
		text(order);
		return order;
	}

	/** Texts a new confirmation code for the order to its user: printed, as the SMS gateway delivers it. */
	static void text(JSONObject order) throws Exception {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(order.getString("TransID"), code);
		sentCodes.put(order.getString("UserCode"), code);
		System.out.println("SMS to " + order.getString("UserCode") + ": 积分商城订单" + order.getString("OrderNum")
				+ "的验证码为" + code);
	}

	/** The user's order of the TransID that waits for its confirmation code. */
	static JSONObject pending(JSONObject c) throws Exception {
		for (JSONObject order : orders.values()) {
			if (order.getString("TransID").equals(c.optString("TransID"))
					&& order.getString("UserCode").equals(c.optString("UserCode")) && order.getString("Status").equals("待确认")) {
				return order;
			}
		}
		throw new Refused("订单不存在");
	}

	/** Moves the user's confirmed order to the status of what it was redeemed for. */
	static JSONObject confirmed(JSONObject c, String status) throws Exception {
		JSONObject order = orders.get(c.optString("OrderNum"));
		check(order != null && order.getString("UserCode").equals(c.optString("UserCode")), "订单不存在");
		check(order.getString("Status").equals("已确认"), "订单未确认");
		order.put("Status", status);
		return new JSONObject().put("OrderNum", order.getString("OrderNum")).put("Status", status);
	}
}
