/*
 * A temporary membership-card record holding the merchant bid, the member name and tcid,
 * read-only.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 临时会员卡
 */
public class TransactionTempResp implements Serializable {

	private static final long serialVersionUID = 767229069495433703L;
	private String bid;
	private String membername;
	private String tcid;

	public String getBid() {
		return bid;
	}
	public String getMembername() {
		return membername;
	}
	public String getTcid() {
		return tcid;
	}
}
