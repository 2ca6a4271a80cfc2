/*
 * Plain holder of one order line: a goods id, a BSSID string and the count ordered. Each setter
 * stores its value and each getter returns it unchanged, with no checks.
 */
package com.gardatix.tksdk.model;

/** One line of an order of several goods. */
public class JsdxSdkProduct {
	private int goodsID;
	private String BSSID;
	private int goodsCount;

	public int getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
	}

	public String getBSSID() {
		return BSSID;
	}

	public void setBSSID(String BSSID) {
		this.BSSID = BSSID;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
}
