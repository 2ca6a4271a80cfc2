/*
 * Static client for a remote mall web service: each public method puts its arguments into a
 * JSONObject under fixed key names, wraps it in a Request with the service method name, and posts
 * it through http to BASE_URL plus that name. http serializes the Request envelope and requires
 * status 200. It then reads the field d of the reply body, which holds JSON as text, and parses
 * that text into the object each caller wraps in a Response. Every public method catches any
 * Exception from building, sending or parsing and returns a Response made from the method name and
 * the exception text instead. init must run first, because every Request constructor calls
 * getStrIMEI, which reads the stored Context.
 */
package com.gardatix.tksdk;

import android.content.Context;
import android.util.Log;

import com.fenreren.tianyi.Servers;
import com.gardatix.tksdk.model.JsdxSdkProduct;
import com.gardatix.tksdk.util.PhoneSecurityInfoOper;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class API {
	/**
	 * Set only by init; getStrIMEI passes it to PhoneSecurityInfoOper, so init must run before any
	 * Request is built.
	 */
	private static Context context;
	/**
	 * Each call's URL is this prefix followed by the service method name, e.g. BASE_URL +
	 * "JSDXCancelOrder".
	 */
	private static String BASE_URL = "http://203.0.113.1:8001/MallMobileService.asmx/";
	public static void init(Context mContext) {
		context = mContext;
	}

	/**
	 * Supplies the phone field of every Request and the MobileSn value in JSDXSafetyCertification;
	 * returns the trimmed device security info, or the fixed fallback id when that trimmed value
	 * is empty.
	 */
	protected static String getStrIMEI() {
		String strTmp = PhoneSecurityInfoOper.getPhoneSecurityInfo(context).trim();
		String strImei;
		if (null != strTmp && strTmp.length() > 0) {
			strImei = strTmp;
		} else {
			// fallback device id when none is available
			strImei = "S23458FLJJ2347SDFJ274";
		}
		return strImei;
	}

	/**
	 * 增加收货地址
	 */
	public static Response JSDXAddDeliveryAddress(String UserCode, String ToName, int Sex, String AreaCode, String Address, String ZipCode, String TelePhone, String Mobile, boolean IsDefault, String PhoneAreaCode, String SubPhoneCode, String SafeEmail) 
	{
		// The same name is both the URL suffix and the method field inside the Request envelope,
		// so it must match the service operation; every public method below repeats this pattern
		// of build content, wrap, post, and map any exception to an error Response.
		String method = "JSDXAddDeliveryAddress";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("UserCode", UserCode);
			content.put("ToName", ToName);
			// Sex and IsDefault go in as a JSON number and a JSON boolean, the other fields as
			// strings, following the Java parameter types.
			content.put("Sex", Sex);
			content.put("AreaCode", AreaCode);
			content.put("Address", Address);
			content.put("ZipCode", ZipCode);
			content.put("PhoneAreaCode", PhoneAreaCode);
			content.put("TelePhone", TelePhone);
			content.put("SubPhoneCode", SubPhoneCode);
			content.put("Mobile", Mobile);
			content.put("IsDefault", IsDefault);
			content.put("SafeEmail", SafeEmail);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			// The inner JSON returned by http goes to Response unchanged; an exception at any
			// earlier step skips this line and lands in the catch.
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 取消订单
	 */
	public static Response JSDXCancelOrder(String OrderNum) {
		String method = "JSDXCancelOrder";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("OrderNum", OrderNum);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 提交订单
	 */
	public static Response JSDXCommitOrder(String UserCode, String Areacode, String loginType, String GoodsID, String BSSID, String GoodsCount, String DeliverId, String Remark, String Cent, String Cash) {
		String method = "JSDXCommitOrder";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("UserCode", UserCode);
			// The parameter Areacode is sent under the key UserArea, and DeliverId below under
			// DeliveryId; the service sees only the keys, not the parameter names.
			content.put("UserArea", Areacode);
			content.put("LoginType", loginType);
			content.put("GoodsID", GoodsID);
			content.put("BSSID", BSSID);
			// GoodsCount, Cent and Cash are strings here, so they are sent as JSON strings, unlike
			// the numeric paging fields of other calls.
			content.put("GoodsCount", GoodsCount);
			content.put("DeliveryId", DeliverId);
			content.put("Remark", Remark);
			content.put("Cent", Cent);
			content.put("Cash", Cash);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 删除地址
	 */
	public static Response JSDXDeleteDeliveryAddress(String DeliveryID) {
		String method = "JSDXDeleteDeliveryAddress";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("DeliveryID", DeliveryID);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 获取活动相关的商品列表
	 */
	public static Response JSDXGetActivityGoods(String ActId, int PageIndex,
			int PageSize) {
		String method = "JSDXGetActivityGoods";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("ActId", ActId);
			// PageIndex and PageSize are passed through unchecked; no range or starting index is
			// enforced on this side.
			content.put("PageIndex", PageIndex);
			content.put("PageSize", PageSize);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 返回活动列表
	 */
	public static Response JSDXGetActivityList(int PageIndex, int PageSize) {
		String method = "JSDXGetActivityList";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("PageIndex", PageIndex);
			content.put("PageSize", PageSize);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 获取区域代码信息列表
	 */
	public static Response JSDXGetAreaInfoList() {
		String method = "JSDXGetAreaInfoList";
		Response response;
		try {
			// This operation takes no arguments; null content makes Request send content as an
			// empty string instead of encrypted text.
			Request req = new Request(method, null);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 获得收货地址
	 */
	public static Response JSDXGetDeliveryAddress(String userCode) {
		String method = "JSDXGetDeliveryAddress";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("UserCode", userCode);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 根据分类返回详细商品列表
	 */
	public static Response JSDXGetGoodsByCategory(int CateId, int PageIndex,
			int PageSize, String Type, String StartPrice, String EndPrice) {
		String method = "JSDXGetGoodsByCategory";
		Response response;
		try {
			JSONObject content = new JSONObject();
			// StartPrice and EndPrice are strings while CateId and the paging values are ints, so
			// the JSON types differ within one payload.
			content.put("CateId", CateId);
			content.put("PageIndex", PageIndex);
			content.put("PageSize", PageSize);
			content.put("Type", Type);
			content.put("StartPrice", StartPrice);
			content.put("EndPrice", EndPrice);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 获得商品详细信息
	 */
	public static Response JSDXGetGoodsDetail(int GoodsID) {
		String method = "JSDXGetGoodsDetail";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("GoodsID", GoodsID);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 获取全部商品分类列表
	 */
	public static Response JSDXGetGoodsOfCategory() {
		String method = "JSDXGetGoodsOfCategory";
		Response response;
		try {
			Request req = new Request(method, null);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 根据分类id返回热门商品列表
	 */
	public static Response JSDXGetHotGoodsList(int CateyID, int PageIndex,
			int PageSize) {
		String method = "JSDXGetHotGoodsList";
		Response response;
		try {
			JSONObject content = new JSONObject();
			// CateyID is sent as CategoryID here, whereas JSDXTopByWeek sends CateyId and
			// JSDXGetHotGoodsListByPoint sends CateyID; JSON keys are case-sensitive, so each must
			// stay as the service expects.
			content.put("CategoryID", CateyID);
			content.put("PageIndex", PageIndex);
			content.put("PageSize", PageSize);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 获得用户相关订单列表
	 */
	public static Response JSDXGetUserOrders(String UserCode, int PageIndex,
			int PageSize) {
		String method = "JSDXGetUserOrders";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("UserCode", UserCode);
			content.put("PageIndex", PageIndex);
			content.put("PageSize", PageSize);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 获得用户乐当家积分
	 */
	public static Response JSDXGetUserPoint(String UserCode, String UserArea,
			String LoginType) {
		String method = "JSDXGetUserPoint";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("UserCode", UserCode);
			content.put("UserArea", UserArea);
			content.put("LoginType", LoginType);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		} 
		return response;
	}

	/**
	 * 修改地址
	 */
	public static Response JSDXModifyDeliveryAddress(String UserCode,
			String DeliveryID, String ToName, int Sex, String AreaCode,
			String Address, String ZipCode, String PhoneAreaCode,
			String TelePhone, String SubPhoneCode, String Mobile,
			boolean IsDefault, String SafeEmail) {
		String method = "JSDXModifyDeliveryAddress";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("UserCode", UserCode);
			content.put("DeliveryID", DeliveryID);
			content.put("ToName", ToName);
			content.put("Sex", Sex);
			content.put("AreaCode", AreaCode);
			content.put("Address", Address);
			content.put("ZipCode", ZipCode);
			content.put("TelePhone", TelePhone);
			content.put("Mobile", Mobile);
			content.put("IsDefault", IsDefault);
			// The fields are the same as in JSDXAddDeliveryAddress plus DeliveryID; the order of
			// puts does not matter, only the key names.
			content.put("PhoneAreaCode", PhoneAreaCode);
			content.put("SubPhoneCode", SubPhoneCode);
			content.put("SafeEmail", SafeEmail);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 再次获得确认码
	 */
	public static Response JSDXReGetDetermine(String TransID, String UserCode,
			String LoginType, String UserArea) {
		// The name ends with a space: http trims the URL, so the path has none, but the method
		// field inside the Request keeps it.
		String method = "JSDXReGetDetermine ";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("TransID", TransID);
			content.put("UserCode", UserCode);
			content.put("LoginType", LoginType);
			content.put("UserArea", UserArea);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 搜索的接口
	 */
	public static Response JSDXSearchGoods(String KeyWord, int PageIndex,
			int PageSize, int StartCent, int EndCent) {
		String method = "JSDXSearchGoods";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("KeyWord", KeyWord);
			content.put("PageIndex", PageIndex);
			content.put("PageSize", PageSize);
			content.put("StartCent", StartCent);
			content.put("EndCent", EndCent);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 提交乐当家兑换订单的第二次确认
	 */
	public static Response JSDXSecondDetermine(String TransID,
			String UserCode, String LoginType, String UserArea,
			String OrderNum, String DetermineCode) {
		String method = "JSDXSecondDetermine";
		Response response;
		try {
			JSONObject content = new JSONObject();
			// Carries the same TransID, UserCode, LoginType and UserArea keys as
			// JSDXReGetDetermine, plus OrderNum and DetermineCode.
			content.put("OrderNum", OrderNum);
			content.put("DetermineCode", DetermineCode);
			content.put("TransID", TransID);
			content.put("UserCode", UserCode);
			content.put("LoginType", LoginType);
			content.put("UserArea", UserArea);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 认证
	 */
	public static Response JSDXSafetyCertification(String account,
			String cityCode, String typeCode, String token) {
		String method = "JSDXSafetyCertification";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("account", account);
			content.put("cityCode", cityCode);
			content.put("typeCode", typeCode);
			content.put("token", token);
			// MobileSn repeats the device id that Request also puts in its phone field, so the id
			// appears both in the plain envelope and inside the encrypted content.
			content.put("MobileSn", getStrIMEI());
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 根据分类id返回每周排行商品列表
	 */
	public static Response JSDXTopByWeek(int CateyId, int PageIndex,
			int PageSize) {
		String method = "JSDXTopByWeek";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("CateyId", CateyId);
			content.put("PageIndex", PageIndex);
			content.put("PageSize", PageSize);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * 兑换话费
	 */
	public static Response JSDXRedeemCalls(String OrderNum, String UserCode,
			String UserArea, int LoginType, int ChargeType) {
		String method = "JSDXRedeemCalls";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("OrderNum", OrderNum);
			content.put("UserCode", UserCode);
			content.put("UserArea", UserArea);
			// LoginType and ChargeType are ints here and go out as JSON numbers, while
			// JSDXRedeemExCard sends LoginType as a string.
			content.put("LoginType", LoginType);
			content.put("ChargeType", ChargeType);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}
	/**
	 * 实物兑换
	 */

	public static Response JSDXBusinessExchange(String OrderNum,String UserCode,String UserArea,int LoginType)
	{
		String method = "JSDXBusinessExchange";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("OrderNum", OrderNum);
			content.put("UserCode", UserCode);
			content.put("UserArea", UserArea);
			content.put("LoginType", LoginType);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}
	/**
	 * 根据积分返回热门商品列表
	 */
	
	public static Response JSDXGetHotGoodsListByPoint(int CateyID, int PageIndex,
			int PageSize,int Point) {
		String method = "JSDXGetHotGoodsListByPoint";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("CateyID", CateyID);
			content.put("PageIndex", PageIndex);
			content.put("PageSize", PageSize);
			// Point is an extra int key on top of the same paging keys used by the other hot-goods
			// call.
			content.put("Point", Point);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}
	/*
	 * 兑换优惠券
	 */
	public static Response JSDXRedeemExCard(String OrderNum, String UserCode,
			String UserArea, String LoginType, String ChargeNumber) {
		String method = "JSDXRedeemExCard";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("OrderNum", OrderNum);
			content.put("UserCode", UserCode);
			content.put("UserArea", UserArea);
			content.put("LoginType", LoginType);
			content.put("ChargeNumber", ChargeNumber);
			Request req = new Request(method, content);
			JSONObject jsonResp = http(BASE_URL + method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/*
	 * 获得商品相册
	 */
	
	public static Response JSDXGetGoodsAlbum(String GoodsID)
	{
		String method = "JSDXGetGoodsAlbum";
		Response response;
		try {
			JSONObject content = new JSONObject();
			// GoodsID is a string here, unlike the int GoodsID in JSDXGetGoodsDetail, so its JSON
			// value is a string.
			content.put("GoodsID", GoodsID);
			Request req = new Request(method,content);
			JSONObject jsonResp = http(BASE_URL+method, req);
			response = new Response(jsonResp);
		} catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}
	
	/*
	 * 多商品提交订单
	 */
	public static Response JSDXCommitOrderForMultigoods(
            String UserCode,
            String UserArea, 
            String LoginType, 
            String DeliveryId, 
            String Remark, 
            String Cent, 
            String Cash, 
            List<JsdxSdkProduct> list) 
	{
		String method = "JSDXCommitOrderForMultigoods";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("UserCode", UserCode);
			content.put("UserArea", UserArea);
			content.put("LoginType", LoginType);
			content.put("DeliveryId", DeliveryId);
			content.put("Remark", Remark);
			content.put("Cent", Cent);
			content.put("Cash", Cash);
			// Each product becomes one object with GoodsID, BSSID and GoodsCount, in list order;
			// e.g. two products give an array of two objects, an empty list gives an empty array,
			// and a null list throws and yields an error Response.
			JSONArray jsonArray = new JSONArray();
			for(int i=0;i<list.size();i++)
			{
				JsdxSdkProduct jsdxSdkProduct = list.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("GoodsID", jsdxSdkProduct.getGoodsID());
				jsonObject.put("BSSID", jsdxSdkProduct.getBSSID());
				jsonObject.put("GoodsCount", jsdxSdkProduct.getGoodsCount());
				jsonArray.put(jsonObject);
			}
			// The item array goes under the key array, alongside the order-level fields.
			content.put("array", jsonArray);
			Request req = new Request(method,content);
			JSONObject jsonResp = http(BASE_URL+method, req);
			// Returns directly on success; response is assigned only on the failure path.
			return new Response(jsonResp);
		}catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
		
	}
	
	/*
	 * 添加到用户关注商品列表中
	 */
	public static Response JSDXAddUserFavorite(
            String UserCode, 
            String UserArea,
            String LoginType,
            String GoodsID,
            String BSSID) 
	{
		String method = "JSDXAddUserFavorite";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("UserCode", UserCode);
			content.put("LoginType", LoginType);
			content.put("UserArea", UserArea);
			content.put("GoodsID", GoodsID);
			content.put("BSSID", BSSID);
			Request req = new Request(method,content);
			JSONObject jsonResp = http(BASE_URL+method, req);
			response = new Response(jsonResp);
		}catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}
	
	/*
	 * 从用户关注商品列表中删除
	 */
	public static Response JSDXDeleteUserFavorite(
            String FavoreitesID) 
	{
		String method = "JSDXDeleteUserFavorite";
		Response response;
		try {
			JSONObject content = new JSONObject();
			// The key FavoreitesID is sent with exactly this spelling.
			content.put("FavoreitesID", FavoreitesID);
			Request req = new Request(method,content);
			JSONObject jsonResp = http(BASE_URL+method, req);
			response = new Response(jsonResp);
		}catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}
	
	/*
	 * 获取用户收藏的商品列表
	 */
	public static Response JSDXGetUserFavorite(
            String UserCode, 
            String AreaCode,
            String LoginType,
            String CategoryID,
            String PageIndex, 
            String PageSize)
	{
		String method = "JSDXGetUserFavorite";
		Response response;
		try {
			JSONObject content = new JSONObject();
			content.put("UserCode", UserCode);
			content.put("AreaCode", AreaCode);
			content.put("LoginType", LoginType);
			content.put("CategoryID", CategoryID);
			// PageIndex and PageSize are strings in this method, so they go out as JSON strings
			// rather than numbers.
			content.put("PageIndex", PageIndex);
			content.put("PageSize", PageSize);
			Request req = new Request(method,content);
			JSONObject jsonResp = http(BASE_URL+method, req);
			response = new Response(jsonResp);
		}catch (Exception e) {
			response = new Response(method, e.toString());
		}
		return response;
	}

	/**
	 * Shared transport for every public method: posts the Request envelope and returns the inner
	 * JSON object, throwing on any network, status or parse error so the caller's catch builds the
	 * error Response.
	 */
	private static JSONObject http(String url, Request req) throws Exception {
		// A new client is created for each call, so no connection or cookie state carries over
		// between requests.
		HttpClient httpclient = new DefaultHttpClient();

		// The trimmed URL goes through Servers.address, and its result is the actual post target.
		HttpPost httppost = new HttpPost(Servers.address(url.trim()));
		httppost.addHeader("Content-Type", "application/json; charset=utf-8");
		httppost.addHeader("dataType", "json");
	    String strRequest = req.toJSONString();
		// The body is the JsonText wrapper string produced by Request.toJSONString, not the bare
		// envelope.
		httppost.setEntity(new StringEntity(strRequest));
	    // Logs the full request body at error level on every call.
	    Log.e("request=", strRequest);
		HttpResponse response = httpclient.execute(httppost);
	    int code = response.getStatusLine().getStatusCode();
		// Any status other than 200 becomes an exception, so redirects and other 2xx codes are
		// also treated as failures.
		if (code != 200) {
			throw new Exception("wrong http code:" + code);
		}
		String rev = EntityUtils.toString(response.getEntity());
		// the service wraps its JSON result as a string in field "d"
		String data = new JSONObject(rev).getString("d");
		// E.g. a body whose d field holds the text {"Result":1} yields that object; a missing d or
		// inner text that is not a JSON object throws.
		return new JSONObject(data);
	}

}
