/*
 * Serializable bean for one broadband account, filled field by field through its setters. Being
 * Serializable lets a list of these be stored as one string and read back by
 * SharedPreferencesUtil.deSerialization.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/** A broadband account of the logged-in user. */
public class BrandAccount implements Serializable {
	/**
	 * A list stored under this value reads back only while the value stays 1; if it changes,
	 * reading an older stored list fails and deSerialization returns null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String kept exactly as given; nothing here parses or checks it, so amounts
	 * such as lackMoney stay text.
	 */
	private String proId;
	private String status;
	private String lackMoney;
	private String netAccount;
	private String name;
	private String prodSpecId;
	private String roleName;
	private String accessNumber;
	private String areaId;
	private String bandwidth;
	private String address;

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLackMoney(String lackMoney) {
		this.lackMoney = lackMoney;
	}

	public String getNetAccount() {
		return netAccount;
	}

	public void setNetAccount(String netAccount) {
		this.netAccount = netAccount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProdSpecId() {
		return prodSpecId;
	}

	public void setProdSpecId(String prodSpecId) {
		this.prodSpecId = prodSpecId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getAccessNumber() {
		return accessNumber;
	}

	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setBandwidth(String bandwidth) {
		this.bandwidth = bandwidth;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
