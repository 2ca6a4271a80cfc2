/*
 * Bridges Cordova actions to the points SDK behind API. Each action name selects one API call,
 * whose arguments come from fixed positions in args or from named keys of a JSON object in args.
 * Except for init, which answers at once, every branch leaves a Response in resp. The shared code
 * at the end sends its content as success when isResult is true and as error otherwise. Any
 * exception, including a JSONException from a missing or mistyped argument, becomes an error
 * callback carrying its message.
 */
package cordova.plugins.jifen;

import android.util.Log;

import com.gardatix.tksdk.API;
import com.gardatix.tksdk.Response;
import com.gardatix.tksdk.model.JsdxSdkProduct;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JifenPlugin extends CordovaPlugin {
    /**
     * Returns false only for an unknown action. Every known action returns true, even when it ends
     * in an error callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            // Stays null for init, which calls success itself, so the shared reply step below
            // skips it.
            Response resp = null;
            //初始化sdk
            if ("init".equals(action)) {
                API.init(this.cordova.getActivity().getApplicationContext());
                callbackContext.success();
            }

            //认证
            else if ("certification".equals(action)) {
                // Arguments arrive as account, typeCode and cityCode, but API takes cityCode
                // before typeCode. The last argument passed is a fixed string.
                String account = args.getString(0);
                String typeCode = args.getString(1);
                String cityCode = args.getString(2);
                resp = API.JSDXSafetyCertification(account, cityCode, typeCode, "12345");
            }

            //获取类别
            else if (action.equals("getCatefory")) {
                // Takes no arguments.
                resp = API.JSDXGetGoodsOfCategory();
            }

            //根据某一类别获取商品
            else if ("getGoodsListByCategory".equals(action)) {
                // Positions 0 to 5 are category id, page index, page size, type, and the start and
                // end price as strings. getInt also accepts numeric strings such as "5", but
                // throws for a missing or non-numeric value.
                Integer cateyID = args.getInt(0);
                Integer pageIndex = args.getInt(1);
                Integer pageSize = args.getInt(2);
                String type = args.getString(3);
                String startPrice = args.getString(4);
                String endPrice = args.getString(5);
                resp = API.JSDXGetGoodsByCategory(cateyID, pageIndex, pageSize, type, startPrice, endPrice);
            }

            //根据某一类获取热门商品
            else if ("getHotGoodsList".equals(action)) {
                // Positions 0 to 2 are category id, page index and page size, all integers.
                Integer categoryId = args.getInt(0);
                Integer pageIndex = args.getInt(1);
                Integer pageSize = args.getInt(2);
                resp = API.JSDXGetHotGoodsList(categoryId, pageIndex, pageSize);
            }

            //获取商品详情
            else if ("getGoodsDetail".equals(action)) {
                // The goods id must be an integer at position 0.
                Integer goodsId = args.getInt(0);
                resp = API.JSDXGetGoodsDetail(goodsId);
            }

            //提交订单
            else if ("commitOrder".equals(action)) {
                // Unlike most branches, the order comes as one JSON object at position 0 whose
                // fields are read by name.
                JSONObject order = args.getJSONObject(0);
                String userCode = null;//用户积分账号，可以是手机号
                String areacode = null;//用户积分账号归属地的地市区划代码
                String loginType = null;//用户积分账号类型：0，手机号码；1，用户iD
                String goodsID = null;//家商品详情中获取的商品Id
                String BSSID = null;//用于封装兑换的商品信息
                String goodsCount = null;//商品数量，1-99
                String deliverId = null;//配送地址ID，通收货地址列表取默认地址或者添加收货地址返回
                String remark = null;//订单备注
                String cent = null;//扣少的积分数量
                String cash = null;//付款金额
                // Each field is read in its own try block, so a missing key leaves just that field
                // null while the rest are still read; the SDK then receives the nulls. getString
                // also turns numbers into text, so a goodsCount of 2 arrives as "2".
                try {
                    userCode = order.getString("userCode");
                } catch (Exception ex) {
                }
                try {
                    loginType = order.getString("loginType");
                } catch (Exception ex) {
                }
                try {
                    areacode = order.getString("areacode");
                } catch (Exception ex) {
                }
                try {
                    goodsID = order.getString("goodsID");
                } catch (Exception ex) {
                }
                try {
                    BSSID = order.getString("BSSID");
                } catch (Exception ex) {
                }
                try {
                    goodsCount = order.getString("goodsCount");
                } catch (Exception ex) {
                }
                try {
                    // The JSON key here is deliveryId, not deliverId.
                    deliverId = order.getString("deliveryId");
                } catch (Exception ex) {
                }
                try {
                    remark = order.getString("remark");
                } catch (Exception ex) {
                }
                try {
                    cent = order.getString("cent");
                } catch (Exception ex) {
                }
                try {
                    cash = order.getString("cash");
                } catch (Exception ex) {
                }
                // API takes areacode before loginType, which is the reverse of the order they are
                // read above.
                resp = API.JSDXCommitOrder(userCode, areacode, loginType, goodsID, BSSID, goodsCount, deliverId, remark, cent, cash);
            }

            //取消订单
            else if ("cancelOrder".equals(action)) {
                // The order number is taken from position 0 as a string.
                String orderNum = args.getString(0);
                resp = API.JSDXCancelOrder(orderNum);
            }

            //获取订单列表
            else if ("getOrder".equals(action)) {
                // Positions are user code, then page index and page size as integers.
                String userCode = args.getString(0);
                Integer pageIndex = args.getInt(1);
                Integer pageSize = args.getInt(2);
                resp = API.JSDXGetUserOrders(userCode, pageIndex, pageSize);
            }

            //重新获取确认码
            else if ("regetDetermine".equals(action)) {
                // Positions 0 to 3 are transaction id, user code, login type and user area, all
                // strings.
                String transID = args.getString(0);
                String userCode = args.getString(1);
                String loginType = args.getString(2);
                String userArea = args.getString(3);
                resp = API.JSDXReGetDetermine(transID, userCode, loginType, userArea);
            }

            //确认兑换订单
            else if ("secondDetermine".equals(action)) {
                // The same four values as regetDetermine come first, followed by the order number
                // and the confirmation code at positions 4 and 5.
                String transID = args.getString(0);
                String userCode = args.getString(1);
                String loginType = args.getString(2);
                String userArea = args.getString(3);
                String orderNum = args.getString(4);
                String determineCode = args.getString(5);
                resp = API.JSDXSecondDetermine(transID, userCode, loginType, userArea, orderNum, determineCode);
            }

            //获取配送地址
            else if ("getDeliveryAddress".equals(action)) {
                String userCode = args.getString(0);
                resp = API.JSDXGetDeliveryAddress(userCode);
            }

            //添加配送地址
            else if ("addDeliveryAddress".equals(action)) {
                // Fields are read by name, as in commitOrder. A missing sex keeps 0 and a missing
                // isDefault keeps false, while the other fields stay null.
                JSONObject addressJSON = args.getJSONObject(0);
                String userCode = null;//用户积分账号，可以是手机号
                String toName = null;//收货人姓名
                Integer sex = 0;// 1 男 2 女
                String areaCode = null;//地址归属的地市区划代码
                String address = null;//详细地址
                String zipCode = null;//邮政编码
                String telePhone = null;//电话
                String mobile = null;//手机号码
                Boolean isDefault = false;//是否为默认地址，1：是，0：否(默认)
                String phoneAreaCode = null;
                String subPhoneCode = null;
                String safeEmail = null;
                try {
                    userCode = addressJSON.getString("userCode");
                } catch (Exception ex) {
                }
                try {
                    toName = addressJSON.getString("toName");
                } catch (Exception ex) {
                }
                try {
                    sex = addressJSON.getInt("sex");
                } catch (Exception ex) {
                }
                try {
                    areaCode = addressJSON.getString("areaCode");
                } catch (Exception ex) {
                }
                try {
                    address = addressJSON.getString("address");
                } catch (Exception ex) {
                }
                try {
                    zipCode = addressJSON.getString("zipCode");
                } catch (Exception ex) {
                }
                try {
                    telePhone = addressJSON.getString("telePhone");
                } catch (Exception ex) {
                }
                try {
                    mobile = addressJSON.getString("mobile");
                } catch (Exception ex) {
                }
                // getBoolean accepts true or false, or their string forms. A 1 or 0 throws, which
                // is caught here and leaves isDefault false.
                try {
                    isDefault = addressJSON.getBoolean("isDefault");
                } catch (Exception ex) {
                }
                try {
                    phoneAreaCode = addressJSON.getString("phoneAreaCode");
                } catch (Exception ex) {
                }
                try {
                    subPhoneCode = addressJSON.getString("subPhoneCode");
                } catch (Exception ex) {
                }
                try {
                    safeEmail = addressJSON.getString("safeEmail");
                } catch (Exception ex) {
                }
                resp = API.JSDXAddDeliveryAddress(userCode, toName, sex, areaCode, address, zipCode, telePhone, mobile, isDefault, phoneAreaCode, subPhoneCode, safeEmail);
            }

            //修改配送地址
            else if ("modifyDeliveryAddress".equals(action)) {
                // Same fields and defaults as addDeliveryAddress, plus deliveryId.
                JSONObject addressJSON = args.getJSONObject(0);
                String userCode = null;//用户积分账号，可以是手机号
                String toName = null;//收货人姓名
                Integer sex = 0;// 1 男 2 女
                String areaCode = null;//地址归属的地市区划代码
                String address = null;//详细地址
                String zipCode = null;//邮政编码
                String telePhone = null;//电话
                String mobile = null;//手机号码
                Boolean isDefault = false;//是否为默认地址，1：是，0：否(默认)
                String phoneAreaCode = null;
                String subPhoneCode = null;
                String safeEmail = null;
                String deliveryId = null;
                try {
                    userCode = addressJSON.getString("userCode");
                } catch (Exception ex) {
                }
                try {
                    toName = addressJSON.getString("toName");
                } catch (Exception ex) {
                }
                try {
                    sex = addressJSON.getInt("sex");
                } catch (Exception ex) {
                }
                try {
                    areaCode = addressJSON.getString("areaCode");
                } catch (Exception ex) {
                }
                try {
                    address = addressJSON.getString("address");
                } catch (Exception ex) {
                }
                try {
                    zipCode = addressJSON.getString("zipCode");
                } catch (Exception ex) {
                }
                try {
                    telePhone = addressJSON.getString("telePhone");
                } catch (Exception ex) {
                }
                try {
                    mobile = addressJSON.getString("mobile");
                } catch (Exception ex) {
                }
                try {
                    isDefault = addressJSON.getBoolean("isDefault");
                } catch (Exception ex) {
                }
                try {
                    phoneAreaCode = addressJSON.getString("phoneAreaCode");
                } catch (Exception ex) {
                }
                try {
                    subPhoneCode = addressJSON.getString("subPhoneCode");
                } catch (Exception ex) {
                }
                try {
                    safeEmail = addressJSON.getString("safeEmail");
                } catch (Exception ex) {
                }
                try {
                    deliveryId = addressJSON.getString("deliveryId");
                } catch (Exception ex) {
                }
                // API takes a different order here than for adding. deliveryId comes second, and
                // phoneAreaCode and subPhoneCode sit just before telePhone and mobile
                // respectively.
                resp = API.JSDXModifyDeliveryAddress(userCode, deliveryId, toName, sex, areaCode, address, zipCode, phoneAreaCode, telePhone, subPhoneCode, mobile, isDefault, safeEmail);
            }

            //删除配送地址
            else if ("deleteDeliveryAddress".equals(action)) {
                // The delivery id is taken from position 0 as a string.
                String deliveryID = args.getString(0);
                resp = API.JSDXDeleteDeliveryAddress(deliveryID);
            }

            //获取地区信息
            else if ("getAreaInfoList".equals(action)) {
                // Takes no arguments.
                resp = API.JSDXGetAreaInfoList();
            }

            //通过关键字和范围价格 搜索商品
            else if ("searchGoods".equals(action)) {
                // Keyword, page index and page size come first. The point range after them is
                // optional and must be given whole or not at all.
                String keyword = args.getString(0);
                Integer pageIndex = args.getInt(1);
                Integer pageSize = args.getInt(2);

                int startCent = 0;
                int endCent = 0;
                // With exactly 4 arguments only one bound was given. This Exception is caught
                // below, and its message goes to the error callback.
                if (args.length() == 4)
                    throw new Exception("开始积分和结束积分传递值必须同时为空或都不为空");

                // For example, ["phone", 1, 20, 100, 500] searches between 100 and 500 points.
                // With 3 arguments, or more than 5, both bounds stay 0.
                if (args.length() == 5) {
                    startCent = args.getInt(3);
                    endCent = args.getInt(4);
                }
                resp = API.JSDXSearchGoods(keyword, pageIndex, pageSize, startCent, endCent);
            }

            //获取用户积分值
            else if ("getUserPoint".equals(action)) {
                // Order here is user code, area, then login type, all strings.
                String userCode = args.getString(0);
                String userArea = args.getString(1);
                String loginType = args.getString(2);
                resp = API.JSDXGetUserPoint(userCode, userArea, loginType);
            }

            //获取特惠活动
            else if ("getActivityList".equals(action)) {
                // Only paging: page index then page size, both integers.
                Integer pageIndex = args.getInt(0);
                Integer pageSize = args.getInt(1);
                resp = API.JSDXGetActivityList(pageIndex, pageSize);
            }

            //获取特惠活动商品列表
            else if ("getActivityGoods".equals(action)) {
                // The activity id is a string at position 0, followed by integer page index and
                // page size.
                String actId = args.getString(0);
                Integer pageIndex = args.getInt(1);
                Integer pageSize = args.getInt(2);
                resp = API.JSDXGetActivityGoods(actId, pageIndex, pageSize);
            }

            //兑换话费
            else if ("redeemCalls".equals(action)) {
                // loginType and chargeType are integers at positions 2 and 3, with the user area
                // last. API takes the area before both of them.
                String orderNum = args.getString(0);
                String userCode = args.getString(1);
                Integer loginType = args.getInt(2);
                Integer chargeType = args.getInt(3);
                String userArea = args.getString(4);
                resp = API.JSDXRedeemCalls(orderNum, userCode, userArea, loginType, chargeType);
            }

            //本周热销榜
            else if ("topByWeek".equals(action)) {
                // Positions are category id, page index and page size, all integers.
                Integer cateyId = args.getInt(0);
                Integer pageIndex = args.getInt(1);
                Integer pageSize = args.getInt(2);
                resp = API.JSDXTopByWeek(cateyId, pageIndex, pageSize);
            }

            //增加刷机和铃声积分的兑换
            else if ("businessExchange".equals(action)) {
                // Unlike most branches, loginType is read as an integer here, at position 3.
                String orderNum = args.getString(0);
                String userCode = args.getString(1);
                String userArea = args.getString(2);
                Integer loginType = args.getInt(3);
                resp = API.JSDXBusinessExchange(orderNum, userCode, userArea, loginType);
            }

            //根据积分查询商品
            else if ("getHotGoodsListByPoint".equals(action)) {
                // The point value is the fourth integer, after category id, page index and page
                // size.
                Integer cateyId = args.getInt(0);
                Integer pageIndex = args.getInt(1);
                Integer pageSize = args.getInt(2);
                Integer point = args.getInt(3);
                resp = API.JSDXGetHotGoodsListByPoint(cateyId, pageIndex, pageSize, point);
            }

            //添加收藏
            else if ("addUserFavorite".equals(action)) {
                // All five values are strings, with the BSSID last.
                String userCode = args.getString(0);
                String userArea = args.getString(1);
                String loginType = args.getString(2);
                String goodsID = args.getString(3);
                String bssid = args.getString(4);
                resp = API.JSDXAddUserFavorite(userCode, userArea, loginType, goodsID, bssid);
            }

            //删除收藏
            else if ("deleteUserFavorite".equals(action)) {
                // The favourite's id is taken from position 0 as a string.
                String favoreitesID = args.getString(0);
                resp = API.JSDXDeleteUserFavorite(favoreitesID);
            }

            //获取收藏的列表
            else if ("getUserFavorite".equals(action)) {
                // Unlike the other list calls, page index and page size are read as strings here.
                String userCode = args.getString(0);
                String areaCode = args.getString(1);
                String loginType = args.getString(2);
                String categoryID = args.getString(3);
                String pageIndex = args.getString(4);
                String pageSize = args.getString(5);
                resp = API.JSDXGetUserFavorite(userCode, areaCode, loginType, categoryID, pageIndex, pageSize);
            }

            //多商品购买
            else if ("commitOrderForMultigoods".equals(action)) {
                // Positions 0 to 6 are strings, and position 7 is an array of product objects.
                String userCode = args.getString(0);
                String userArea = args.getString(1);
                String loginType = args.getString(2);
                String deliveryId = args.getString(3);
                String remark = args.getString(4);
                String cent = args.getString(5);
                String cash = args.getString(6);
                JSONArray arr = args.getJSONArray(7);
                List<JsdxSdkProduct> list = new ArrayList<JsdxSdkProduct>();
                // Each product needs the keys GoodsID, BSSID and GoodsCount, spelled with those
                // exact capitals. A missing key throws, and the whole order is reported as an
                // error before API is called.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jobj = arr.getJSONObject(i);
                    JsdxSdkProduct o = new JsdxSdkProduct();
                    o.setGoodsID(jobj.getInt("GoodsID"));
                    o.setBSSID(jobj.getString("BSSID"));
                    o.setGoodsCount(jobj.getInt("GoodsCount"));
                    list.add(o);
                }
                resp = API.JSDXCommitOrderForMultigoods(userCode, userArea, loginType, deliveryId, remark, cent, cash, list);
            }

            //获取相册信息：
            else if ("getGoodsAlbum".equals(action)) {
                // The goods id is read as a string here, unlike getGoodsDetail.
                String goodsID = args.getString(0);
                resp = API.JSDXGetGoodsAlbum(goodsID);
            } else {
                return false;
            }


            //返回结果
            if (resp != null) {
                // The content object is sent as its toString text for both outcomes.
                if (resp.isResult() == true) {
                    Log.e("response true:", resp.getContent().toString());
                    callbackContext.success(resp.getContent().toString());
                } else {
                    Log.e("response false:", resp.getContent().toString());
                    callbackContext.error(resp.getContent().toString());
                }
            }
        } catch (JSONException ex) {
            // A missing or mistyped positional argument lands here, and the error callback gets
            // the exception's localized message.
            callbackContext.error(ex.getLocalizedMessage());
        } catch (Exception ex) {
            // Covers SDK failures and the searchGoods range check. getLocalizedMessage returns
            // null for an exception built without a message.
            callbackContext.error(ex.getLocalizedMessage());
        }
        return true;
    }
}
