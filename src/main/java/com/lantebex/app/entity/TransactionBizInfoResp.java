/*
 * Merchant details for a transaction, read-only. ScanCouponResp reuses this type for the scanned
 * merchant.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 交易的商家信息
 */
public class TransactionBizInfoResp implements Serializable {

	private static final long serialVersionUID = -1006305743874794240L;
	private String address;
	private String bid;
	private String name;
	/**
	 * rankname is display text with no mapping here.
	 */
	private String rankname;
	private String tel;

	public String getAddress() {
		return address;
	}
	public String getBid() {
		return bid;
	}
	public String getName() {
		return name;
	}
	public String getRankname() {
		return rankname;
	}
	public String getTel() {
		return tel;
	}
}
