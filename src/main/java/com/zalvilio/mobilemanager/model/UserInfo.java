/*
 * Holds the logged-in user's data built from a login JSON response: token, passport code, area, a
 * list of bound accounts, and fail and current times converted to epoch milliseconds. The JSON
 * constructor fills every field it reads, parsing each account in brandAccounts on its own.
 * getCurrentBrandAccountItem prefers a selection stored through BandAccountBussiness and otherwise
 * picks a default from accounts with prodSpecId "9", and getBroadbandList filters on the same
 * code. Both of these read the brand list of the UserInfo passed in, not this instance's list, and
 * cache their result in a field.
 */
package com.zalvilio.mobilemanager.model;

import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.SharedPreferencesUtil;

import cordova.plugins.wifi.BandAccountBussiness;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 8971589610435540215L;

	/**
	 * 登录类型
	 */
	private int loginTypeTel = 0;
	/**
	 * 账号
	 */
	private String account = "";

	/**
	 * token
	 */
	private String token = "";

	/**
	 * 身份证号码
	 */
	private String passportCode = "";

	/**
	 * 登录失败时间
	 */
	private long failTime = 0;

	// 当前时间
	private long currentTime = 0;

	// 区域id
	private String areaCode = "";

	// 区域名称
	private String areaName = "";

	// 绑定宽带列表
	private List<BrandAccount> brandList = new ArrayList<BrandAccount>();

	// 当前查看的绑定宽带账号信息
	private BrandAccountItem currentBrandAccountItem;

	// 宽带列表
	private List<BrandAccount> broadbandList;

	/**
	 * Leaves the defaults: empty strings, zero times, an empty brand list, and a null current item
	 * and broadband list.
	 */
	public UserInfo() {}

	// 构造 从 json
	public UserInfo(JSONObject json) {
		// optString yields "" for a missing key, so these fields are never null after
		// construction.
		this.token = json.optString("token");
		this.passportCode = json.optString("passportCode");
		this.areaCode = json.optString("areaCode");
		this.areaName = json.optString("areaName");

		// 把绑定宽带信息解析
		JSONArray jsonArray;
		try {
			// When brandAccounts is missing or is not an array, one placeholder with empty strings
			// is added instead, so the list ends up non-empty.
			if (json.optJSONArray("brandAccounts") != null) {
				jsonArray = json.getJSONArray("brandAccounts");
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// Each element has its own try block: a non-object element or any missing
						// key throws before add, so that element is skipped and the rest are still
						// read.
						JSONObject jsonobject = (JSONObject) jsonArray.opt(i);
						BrandAccount brandAccount = new BrandAccount();
						brandAccount.setProId(jsonobject.getString("proId"));
						brandAccount.setStatus(jsonobject.getString("status"));
						brandAccount.setLackMoney(jsonobject.getString("lackMoney"));
						brandAccount.setNetAccount(jsonobject.getString("netAccount"));
						brandAccount.setName(jsonobject.getString("name"));
						brandAccount.setProdSpecId(jsonobject.getString("prodSpecId"));
						brandAccount.setRoleName(jsonobject.getString("roleName"));
						brandAccount.setAccessNumber(jsonobject.getString("accessNumber"));
						brandAccount.setAreaId(jsonobject.getString("areaId"));
						brandAccount.setBandwidth(jsonobject.getString("bandwidth"));
						brandAccount.setAddress(jsonobject.getString("address"));
						brandList.add(brandAccount);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else {
				BrandAccount brandAccount = new BrandAccount();
				brandAccount.setProId("");
				brandAccount.setStatus("");
				brandAccount.setLackMoney("");
				brandAccount.setNetAccount("");
				brandAccount.setName("");
				brandAccount.setProdSpecId("");
				brandAccount.setRoleName("");
				brandAccount.setAccessNumber("");
				brandAccount.setAreaId("");
				brandAccount.setBandwidth("");
				brandList.add(brandAccount);
			}
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The pattern has no separator between date and time. A missing key passes "" to the
		// parser; when no Calendar comes back, failTime stays 0.
		String t = json.optString("failTime");
		Calendar calendar = MethodUtil.strToCalendar("yyyy-MM-ddHH:mm:ss", t);
		if (calendar != null) {
			failTime = calendar.getTimeInMillis();
		}

		// Same parsing as failTime; currentTime keeps 0 when no Calendar is returned.
		t = json.optString("currentTime");
		calendar = MethodUtil.strToCalendar("yyyy-MM-ddHH:mm:ss", t);
		if (calendar != null) {
			currentTime = calendar.getTimeInMillis();
		}
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getLoginTypeTel() {
		return loginTypeTel;
	}

	public void setLoginTypeTel(int loginTypeTel) {
		this.loginTypeTel = loginTypeTel;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPassportCode() {
		return passportCode;
	}

	public void setPassportCode(String passportCode) {
		this.passportCode = passportCode;
	}

	public long getFailTime() {
		return failTime;
	}

	public void setFailTime(long failTime) {
		this.failTime = failTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public List<BrandAccount> getBrandList() {
		return brandList;
	}

	public void setBrandList(List<BrandAccount> brandList) {
		this.brandList = brandList;
	}

	/**
	 * Returns the stored selection if there is one. Otherwise it takes the first entry of
	 * userInfo's list with prodSpecId "9". If the list has entries but none match, it returns a
	 * new item with every field null; a null userInfo or empty list gives null.
	 */
	public BrandAccountItem getCurrentBrandAccountItem(SharedPreferencesUtil mUtil, UserInfo userInfo) {
		this.currentBrandAccountItem = BandAccountBussiness.getCurrentBrandAccountItem(mUtil);
		if (currentBrandAccountItem == null) {
			// 有数据
			if (userInfo != null) {
				List<BrandAccount> list = userInfo.getBrandList();
				if (list != null && list.size() > 0) {
					// Created before the search, so even when nothing matches, the caller gets a
					// non-null item.
					this.currentBrandAccountItem = new BrandAccountItem();
					// 取第一条宽带为缺省
					for (BrandAccount b : list) {
						if (b.getProdSpecId().equals("9")) {
							currentBrandAccountItem.setBandAccount(b
									.getNetAccount());
							currentBrandAccountItem.setAccessNumber(b
									.getAccessNumber());
							currentBrandAccountItem.setStatus(b.getStatus());
							break;
						}
					}
				}
			}
		}
		return currentBrandAccountItem;
	}

	public void setCurrentBrandAccountItem(BrandAccountItem currentBrandAccountItem) {
		this.currentBrandAccountItem = currentBrandAccountItem;
	}

	/**
	 * With prodSpecId values "9", "3" and "9" the result holds the first and third entries. A null
	 * userInfo or an empty list returns the previous value, which is null if nothing was built
	 * before.
	 */
	public List<BrandAccount> getBroadbandList(UserInfo userInfo) {
        if (userInfo != null) {
            List<BrandAccount> list = userInfo.getBrandList();
            if (list != null && list.size() > 0) {
                // A new list on each call, so matches from earlier calls are not added again.
                broadbandList = new ArrayList<BrandAccount>();
                for (BrandAccount b : list) {
                    if (b.getProdSpecId().equals("9")) {
                        broadbandList.add(b);
                    }
                }
            }
        }
		return broadbandList;
	}

	public void setBroadbandList(List<BrandAccount> broadbandList) {
		this.broadbandList = broadbandList;
	}
}
