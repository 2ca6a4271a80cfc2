/*
 * Forwards JavaScript calls from a Cordova web view to the static methods of the SDK's API class.
 * execute matches the action string and reads its arguments from the JSON array, either by
 * position or by key from one JSON object. It makes one API call per action and turns the returned
 * Response into a PluginResult: OK with the content text when isResult is true, and ERROR with
 * that text when it is false. Bad arguments give JSON_EXCEPTION, other exceptions give ERROR with
 * their message, and an unknown action gives INVALID_ACTION.
 */
package com.zendetro.zt.jifen;

import android.util.Log;

import com.gardatix.tksdk.API;
import com.gardatix.tksdk.Response;
import com.gardatix.tksdk.model.JsdxSdkProduct;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has a single method and keeps no state of its own besides the log tag. Only init uses
 * the inherited ctx, to hand the Android context to the SDK.
 */
public class JifenPlugin extends Plugin {
	/**
	 * The catch blocks at the end of execute use this tag. The debug lines inside the branches use
	 * literal tags named after their action.
	 */
	private static final String TAG = JifenPlugin.class.getCanonicalName();

	 @Override
	 public PluginResult execute(String action, JSONArray data, String callbackId) {
	        // Set by init, by the unknown-action branch, by the response check after the chain, or
	        // by one of the catch blocks.
	        PluginResult result = null;
	        try {
	        	// Holds the SDK reply from whichever branch ran. It is read once, after the
	        	// if-else chain.
	        	Response resp = null;
	            if("init".equals(action)){
	            	// init sends no request, so resp stays null for this action; it answers OK itself.
	            	API.init(this.ctx.getContext());
	            	result = new PluginResult(PluginResult.Status.OK);
	            }else if("certification".equals(action)){
	            	// The arguments are positional: index 0 is the account, 1 the password and 2
	            	// the area. The API call below takes the area before the password.
	            	String account = data.getString(0);
	            	String password = data.getString(1);
	            	String userArea = data.getString(2);
	            	resp=API.JSDXSafetyCertification(account, userArea, password, "12345");
	            }else if(action.equals("getCatefory")){
	            	resp=API.JSDXGetGoodsOfCategory();
	            }else if("getGoodsListByCategory".equals(action)){
	            	// A missing index or a value that cannot be read as a number makes getInt
	            	// throw JSONException, which ends as JSON_EXCEPTION. The same holds for every
	            	// positional read below.
	            	Integer cateyID= data.getInt(0);
	            	Integer currentPage=data.getInt(1);
	            	Integer itemsPerPage=data.getInt(2);
	            	String orderType=data.getString(3);
	            	String priceRange=data.getString(4);
	            	String orderRule=data.getString(5);
	            	resp=API.JSDXGetGoodsByCategory(cateyID, currentPage, itemsPerPage, orderType, priceRange, orderRule);
	            }else if("getHotGoodsList".equals(action)){
	            	Integer category=data.getInt(0);
	            	Integer pageNo=data.getInt(1);
	            	Integer pageSize=data.getInt(2);
	            	resp=API.JSDXGetHotGoodsList(category, pageNo, pageSize);
	            }else if("getGoodsDetail".equals(action)){
	            	resp=API.JSDXGetGoodsDetail(data.getInt(0));
	            }else if("commitOrder".equals(action)){
	            	// Unlike the positional actions, commitOrder reads one object by key. Each key
	            	// sits in its own try, so a missing key leaves only that value null and the
	            	// remaining keys still load.
	            	JSONObject obj = data.getJSONObject(0);
	            	
	            	String goodsOwner = null;
					try {
						// The owner comes from the key userCode and the user area from loginType,
						// so the caller must send those key names.
						goodsOwner = obj.getString("userCode");
						
					} catch (Exception e) {
					}
					String userArea = null;
					try {
						userArea = obj.getString("loginType");						
					} catch (Exception e) {
					}
	            	
					String areaCode = null;
					try {
						areaCode = obj.getString("areacode");						
					} catch (Exception e) {
					}
					String goodsID = null;
					try {
						goodsID = obj.getString("goodsID");						
					} catch (Exception e) {
					}
					String BSSID = null;
					try {
						BSSID = obj.getString("BSSID");						
					} catch (Exception e) {
					}
					String goodsCount = null;
					try {
						goodsCount = obj.getString("goodsCount");						
					} catch (Exception e) {
					}
					String deliveryId = null;
					try {
						deliveryId = obj.getString("deliveryId");						
					} catch (Exception e) {
					}
					String remark = null;
					try {
						remark = obj.getString("remark");						
					} catch (Exception e) {
					}
					String cent = null;
					try {
						cent = obj.getString("cent");						
					} catch (Exception e) {
					}
					String cash = null;
					try {
						cash = obj.getString("cash");						
					} catch (Exception e) {
					}
	            	// areaCode is read after userArea but passed before it. The argument order
	            	// follows the API signature, not the order of the reads above.
	            	resp=API.JSDXCommitOrder(goodsOwner, areaCode, userArea, goodsID, BSSID, goodsCount,deliveryId,remark,cent,cash);
	            }else if("cancelOrder".equals(action)){
	            	resp=API.JSDXCancelOrder(data.getString(0));
	            }else if("getOrder".equals(action)){
	            	String orderCode=data.getString(0);
	            	Integer currentPage=data.getInt(1);
	            	Integer itemsPerPage=data.getInt(2);
	            	resp=API.JSDXGetUserOrders(orderCode, currentPage, itemsPerPage);
	            }else if("regetDetermine".equals(action)){
	            	String userCode=data.getString(0);
	            	String orderNum=data.getString(1);
	            	String userArea=data.getString(2);
	            	String toBuy=data.getString(3);
	            	resp=API.JSDXReGetDetermine(userCode, orderNum, userArea, toBuy);
	            }else if("secondDetermine".equals(action)){
	            	String userCode=data.getString(0);
	            	String orderNum=data.getString(1);
	            	String determineCode=data.getString(2);
	            	String userArea=data.getString(3);
	            	String toBuy=data.getString(4);
	            	String specialCode=data.getString(5);
	            	resp=API.JSDXSecondDetermine(userCode, orderNum, determineCode,userArea, toBuy, specialCode);
	            }else if("getDeliveryAddress".equals(action)){
	            	resp=API.JSDXGetDeliveryAddress(data.getString(0));
	            }else if("addDeliveryAddress".equals(action)){
	            	// Index 0 must hold an object, or getJSONObject throws and the whole action
	            	// ends as JSON_EXCEPTION before any key is read.
	            	JSONObject obj =data.getJSONObject(0);
	            	
					String userCode = null;
					try {
						userCode = obj.getString("userCode");
					} catch (Exception e) {
					}
					String toName = null;
					try {
						// A missing key is passed to the API as null; sex as 0, isDefault as false.
						toName = obj.getString("toName");
					} catch (Exception e) {
					}
					Integer sex = 0;
					try {
						sex = obj.getInt("sex");
					} catch (Exception e) {
					}
					String areaCode = null;
					try {
						areaCode = obj.getString("areaCode");
					} catch (Exception e) {
					}
					String address = null;
					try {
						address = obj.getString("address");
					} catch (Exception e) {
					}
					String zipCode = null;
					try {
						zipCode = obj.getString("zipCode");
					} catch (Exception e) {
					}
					String telePhone = null;
					try {
						telePhone = obj.getString("telePhone");
					} catch (Exception e) {
					}
					String mobile = null;
					try {
						mobile = obj.getString("mobile");
					} catch (Exception e) {
					}
					Boolean isDefault = false;
					try {
						isDefault = obj.getBoolean("isDefault");
					} catch (Exception e) {
					}
					String phoneAreaCode = null;
					try {
						phoneAreaCode = obj.getString("phoneAreaCode");
					} catch (Exception e) {
					}
					String subPhoneCode = null;
					try {
						subPhoneCode = obj.getString("subPhoneCode");
					} catch (Exception e) {
					}
					String safeEmail = null;
					try {
						safeEmail = obj.getString("safeEmail");
					} catch (Exception e) {
					}
					
	            	resp=API.JSDXAddDeliveryAddress(userCode, toName, sex, areaCode, address, zipCode, telePhone, mobile, isDefault, phoneAreaCode, subPhoneCode, safeEmail);
	            }else if("modifyDeliveryAddress".equals(action)){
	            	// Reads the same keys as addDeliveryAddress, plus deliveryId, and the same
	            	// defaults apply to missing keys.
	            	JSONObject obj =data.getJSONObject(0);
	            	
					String userCode = null;
					try {
						userCode = obj.getString("userCode");
					} catch (Exception e) {
					}
					String toName = null;
					try {
						toName = obj.getString("toName");
					} catch (Exception e) {
					}
					Integer sex = 0;
					try {
						sex = obj.getInt("sex");
					} catch (Exception e) {
					}
					String areaCode = null;
					try {
						areaCode = obj.getString("areaCode");
					} catch (Exception e) {
					}
					String address = null;
					try {
						address = obj.getString("address");
					} catch (Exception e) {
					}
					String zipCode = null;
					try {
						zipCode = obj.getString("zipCode");
					} catch (Exception e) {
					}
					String telePhone = null;
					try {
						telePhone = obj.getString("telePhone");
					} catch (Exception e) {
					}
					String mobile = null;
					try {
						mobile = obj.getString("mobile");
					} catch (Exception e) {
					}
					Boolean isDefault = false;
					try {
						isDefault = obj.getBoolean("isDefault");
					} catch (Exception e) {
					}
					String phoneAreaCode = null;
					try {
						phoneAreaCode = obj.getString("phoneAreaCode");
					} catch (Exception e) {
					}
					String subPhoneCode = null;
					try {
						subPhoneCode = obj.getString("subPhoneCode");
					} catch (Exception e) {
					}
					String safeEmail = null;
					try {
						safeEmail = obj.getString("safeEmail");
					} catch (Exception e) {
					}
					
					String deliveryId = null;
					try {
						deliveryId = obj.getString("deliveryId");
					} catch (Exception e) {
					}
	    			
	            	// The argument order differs from the add call: deliveryId comes second,
	            	// phoneAreaCode comes before telePhone, and subPhoneCode comes before mobile.
	            	resp=API.JSDXModifyDeliveryAddress(userCode, deliveryId, toName, sex, areaCode, address, zipCode, phoneAreaCode, telePhone, subPhoneCode, mobile, isDefault, safeEmail);
	            }else if("deleteDeliveryAddress".equals(action)){
	            	resp=API.JSDXDeleteDeliveryAddress(data.getString(0));
	            }else if("getAreaInfoList".equals(action)){
	            	resp=API.JSDXGetAreaInfoList();
	            }else if("searchGoods".equals(action)){
	            	String key=data.getString(0);
	            	Integer pageNo=data.getInt(1);
	            	Integer pageSize=data.getInt(2);
	            	// Both bounds start at 0, and the three-element form sends them to the API
	            	// unchanged.
	            	Integer lowCent=0;
	            	Integer highCent=0;
	            	// Only three lengths give a search: 3 searches without a point range, 5 sends
	            	// both bounds, and 4 is rejected with a message that the start and end points
	            	// must be both empty or both set. A length above 5 also leaves both bounds
	            	// 0.
	            	if (data.length()==4) {
						// Thrown as a plain Exception, so the second catch handles it and returns
						// ERROR carrying this message rather than JSON_EXCEPTION.
						throw new Exception("开始积分和结束积分传递值必须同时为空或都不为空");
					}else if(data.length()==5){
						lowCent=data.getInt(3);
						highCent=data.getInt(4);
					}
	            	// Example: ["tea",1,20,100,500] searches "tea" on page 1 with 20 per page
	            	// between 100 and 500 points. ["tea",1,20] sends 0 and 0 instead.
	            	resp=API.JSDXSearchGoods(key, pageNo, pageSize, lowCent, highCent);
	            }else if("getUserPoint".equals(action)){
	            	
	            	
	            	//查询用户积分(String userCode, String userArea, String loginType)
	            	String userCode= data.getString(0);
	            	String userArea=data.getString(1);
	            	String loginType=data.getString(2);
	            	
	            	resp=API.JSDXGetUserPoint(userCode, userArea, loginType);
	            }else if("getActivityList".equals(action)){
	            	
	            
	            	//获取活动列表 (int currentPage, int pageSize)
	            	
	            	Integer currentPage=data.getInt(0);
	            	Integer pageSize=data.getInt(1);
	            	
	            	
	            	
	            	resp=API.JSDXGetActivityList(currentPage, pageSize);
	            }else if("getActivityGoods".equals(action)){
	            	
	            	//活动查询商品(String activityID, int currentPage, int pageSize)
	            	String activityID=data.getString(0);
	            	Integer currentPage=data.getInt(1);
	            	Integer pageSize=data.getInt(2);
	            	
	            	
	            	resp=API.JSDXGetActivityGoods(activityID, currentPage, pageSize);
	            }else if("redeemCalls".equals(action)){
	            	
	            	String userCode=data.getString(0);
	            	String userArea=data.getString(1);
	            	// loginType and exchangeCent are read as numbers here, while several other
	            	// actions read loginType as a string. specialCode is read last, at index 4,
	            	// but passed third.
	            	Integer loginType=data.getInt(2);
	            	Integer exchangeCent=data.getInt(3);
	            	String specialCode=data.getString(4);
	            	
	            	resp=API.JSDXRedeemCalls(userCode, userArea, specialCode, loginType, exchangeCent);
	            }else if("topByWeek".equals(action)){
	            	
	            	
	            	//本周热卖(Integer category, Integer currentPage, Integer itemsPerPage)
	            	Integer category=data.getInt(0);
	            	Integer currentPage=data.getInt(1);
	            	Integer itemsPerPage=data.getInt(2);
	            	
	            	
	            	resp=API.JSDXTopByWeek(category, currentPage, itemsPerPage);
	            }else if("businessExchange".equals(action)){
	            	
	            	String userCode=data.getString(0);
	            	String userArea=data.getString(1);
	            	String exchangeCode=data.getString(2);
	            	// Here loginType is read as a number from index 3 and passed last.
	            	Integer loginType=data.getInt(3);
	            	
	            	resp=API.JSDXBusinessExchange(userCode, userArea, exchangeCode, loginType);
	            }else if("getHotGoodsListByPoint".equals(action)){
	            	
	            	Integer category=data.getInt(0);
	            	Integer currentPage=data.getInt(1);
	            	Integer itemsPerPage=data.getInt(2);
	            	// pagingStyle at index 3 is a required fourth element, so a three-element
	            	// array fails with JSON_EXCEPTION.
	            	Integer pagingStyle=data.getInt(3);
	            	resp=API.JSDXGetHotGoodsListByPoint(category, currentPage, itemsPerPage, pagingStyle);
	            }
	            /*添加用户收藏商品JSDXAddUserFavorite*/
	            else if("addUserFavorite".equals(action)){	
	            // Each argument is logged before the call under the tag addUserFavorite. This lets
	            // a failed call be matched against the values that were sent.
	            Log.d("addUserFavorite","entered addUserFavorite");
	            String userCode = data.getString(0);
	            Log.d("addUserFavorite","userCode:"+userCode);
	            String userArea = data.getString(1);
	            Log.d("addUserFavorite","userArea:"+userArea);
            	String loginType = data.getString(2);
            	Log.d("addUserFavorite","loginType:"+loginType);
            	String goodsID=data.getString(3);
            	Log.d("addUserFavorite","goodsID:"+goodsID);
            	String bssid=data.getString(4);
            	Log.d("addUserFavorite","bssid:"+bssid);
            	Log.d("addUserFavorite","entering api");
            	resp=API.JSDXAddUserFavorite(userCode, userArea, loginType, goodsID, bssid);
            	Log.d("addUserFavorite","entered api");
	            }	          	
	            /*删除用户收藏商品JSDXDeleteUserFavorite*/
	            else if("deleteUserFavorite".equals(action)){
	   	            // This branch logs under the tag getUserFavorite, so its lines show up when
	   	            // filtering on that tag.
	   	            Log.d("getUserFavorite","entered getUserFavorite");
                    // The single argument is the favorite record's id, passed as a string.
                    String favoreitesID = data.getString(0);
                    Log.d("getUserFavorite","favoreitesID:"+favoreitesID);
                    resp=API.JSDXDeleteUserFavorite(favoreitesID);
                    Log.d("getUserFavorite","entered api");
                }
                else if("getUserFavorite".equals(action)){	
                    /*获取用户收藏商品 JSDXGetUserFavorite*/
    	            Log.d("getUserFavorite","entered getUserFavorite");
                    String userCode = data.getString(0);
                    Log.d("getUserFavorite","userCode:"+userCode);
		            String areaCode = data.getString(1);
		            Log.d("getUserFavorite","areaCode:"+areaCode);
	            	String loginType = data.getString(2);
	            	Log.d("getUserFavorite","loginType:"+loginType);
	            	String categoryID=data.getString(3);
	            	Log.d("getUserFavorite","categoryID:"+categoryID);
	            	// Index 4 is pageIndex and index 5 is pageSize. All six values are
	            	// passed to the API as strings.
	            	String pageIndex=data.getString(4);
	            	Log.d("getUserFavorite","pageIndex:"+pageIndex);
	            	String pageSize = data.getString(5);
	            	Log.d("getUserFavorite","pageSize:"+pageSize);
	            	Log.d("getUserFavorite","entering api");
	            	resp=API.JSDXGetUserFavorite(userCode, areaCode, loginType, categoryID, pageIndex, pageSize);
	            	Log.d("getUserFavorite","entered api");
	            }
	            /*多商品订单*/
	            else if("commitOrderForMultigoods".equals(action)){
	            	Log.d("commitOrderForMultigoods","entered commitOrderForMultigoods");
		            // Indexes 0 through 6 are strings, including cent and cash. Index 7 must be an
		            // array of products.
		            String userCode = data.getString(0);
		            Log.d("commitOrderForMultigoods","userCode:"+userCode);
	            	String userArea = data.getString(1);
	            	Log.d("commitOrderForMultigoods","userArea:"+userArea);
	            	String loginType = data.getString(2);
	            	Log.d("commitOrderForMultigoods","loginType:"+loginType);
	            	String deliveryId = data.getString(3);
	            	Log.d("commitOrderForMultigoods","deliveryId:"+deliveryId);
	            	String remark = data.getString(4);
	            	Log.d("commitOrderForMultigoods","remark:"+remark);
	            	String cent = data.getString(5);
	            	Log.d("commitOrderForMultigoods","cent:"+cent);
	            	String cash = data.getString(6);
	            	Log.d("commitOrderForMultigoods","cash:"+cash);
	            	// getJSONArray throws JSONException when index 7 is missing or is not an
	            	// array.
	            	JSONArray arr=data.getJSONArray(7);
	            	Log.d("commitOrderForMultigoods","arrlength:"+arr.length());	            	
	            	List<JsdxSdkProduct> list = new ArrayList<JsdxSdkProduct>();
	            	// Each element needs the capitalized keys GoodsID and GoodsCount as numbers
	            	// and BSSID as a string. One missing key aborts the whole order with
	            	// JSON_EXCEPTION, unlike commitOrder, where missing keys become null. Example:
	            	// [{"GoodsID":12,"BSSID":"b1","GoodsCount":2}] builds one product with id 12
	            	// and count 2.
	            	for(int i=0;i<arr.length();i++){
	            		JSONObject jobj =arr.getJSONObject(i);
	            		JsdxSdkProduct o = new JsdxSdkProduct();
	            		o.setGoodsID(jobj.getInt("GoodsID"));
	            		o.setBSSID(jobj.getString("BSSID"));
	            		o.setGoodsCount(jobj.getInt("GoodsCount"));
	            		list.add(o); 
	            		
	            	}
	            	// An empty array gives an empty list, which is still passed to the API.
	            	Log.d("commitOrderForMultigoods","listSize:"+list.size());
	            	
	            	Log.d("commitOrderForMultigoods","entering api");
	            	// The whole list goes to the API in one call, together with the shared
	            	// delivery, remark and payment values.
	            	resp=API.JSDXCommitOrderForMultigoods(userCode, userArea, loginType, deliveryId, remark, cent, cash, list);
	            	Log.d("getUserFavorite","entered api");
	            }
	            else if("getGoodsAlbum".equals(action)){
	            // The album is looked up by the string at index 0.
	            resp=API.JSDXGetGoodsAlbum(data.getString(0));
	            }
	            else{
	            	// No API call is made, so resp stays null and this status is returned as it
	            	// is.
	            	result = new PluginResult(PluginResult.Status.INVALID_ACTION);
	            }
	            // resp stays null after init and for any unmatched action, whose results are set
	            // above.
	            if(resp!=null){
	            	// Both outcomes carry the content's text to JavaScript. For example, a reply
	            	// whose isResult is false reaches the error callback with that same text, and
	            	// only the status tells the two cases apart.
	            	if(resp.isResult()){
	            	    Log.e("response true:",resp.getContent().toString());
	                	result = new PluginResult(PluginResult.Status.OK, resp.getContent().toString());
	                }
	                else{
	                	Log.e("response false:",resp.getContent().toString());
	                	result = new PluginResult(PluginResult.Status.ERROR,resp.getContent().toString());
	                }
	            }
	        } catch (JSONException e) {
	            Log.e(TAG, e.getLocalizedMessage(), e);
	            result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
	        }catch(Exception e){
	        	// Covers exceptions from the SDK calls, the searchGoods length check and runtime
	        	// exceptions such as the null action, and sends back the exception's localized
	        	// message.
	        	Log.e(TAG, e.getLocalizedMessage(), e);
	            result = new PluginResult(PluginResult.Status.ERROR,e.getLocalizedMessage());
	        }
	        // Null when an API call returned no Response, since no branch or catch block set the
	        // result then.
	        return result;
	    }
}
