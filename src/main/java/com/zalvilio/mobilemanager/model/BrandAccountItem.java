/*
 * Serializable holder for one bound broadband entry: address, broadband and ITV accounts, service
 * number, status, product code and a title flag. UserInfo.getCurrentBrandAccountItem builds one by
 * copying the net account, access number and status from the first BrandAccount whose prodSpecId
 * is "9".
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * @Description 绑定宽带
 */
public class BrandAccountItem implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout does not change.
	 */
	private static final long serialVersionUID = -2585980743103406819L;

	// 地址
	private String address;
	// 宽带账号
	private String bandAccount;
	// ITV账号
	private String itvAccount;
	// 服务号码
	private String accessNumber;
	// 状态
	private String status;
	// 是否是标题
	private boolean isTitle;
	// 产品代码
	private String prodSpecId;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBandAccount() {
		return bandAccount;
	}

	public void setBandAccount(String bandAccount) {
		this.bandAccount = bandAccount;
	}

	public String getItvAccount() {
		return itvAccount;
	}

	public void setItvAccount(String itvAccount) {
		this.itvAccount = itvAccount;
	}

	public String getAccessNumber() {
		return accessNumber;
	}

	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The boolean field isTitle uses the bean accessors isTitle() and setTitle().
	 */
	public boolean isTitle() {
		return isTitle;
	}

	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	public String getProdSpecId() {
		return prodSpecId;
	}

	public void setProdSpecId(String prodSpecId) {
		this.prodSpecId = prodSpecId;
	}

}
