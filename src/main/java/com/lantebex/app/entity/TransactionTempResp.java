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
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getMembername() {
		return membername;
	}
	public void setMembername(String membername) {
		this.membername = membername;
	}
	public String getTcid() {
		return tcid;
	}
	public void setTcid(String tcid) {
		this.tcid = tcid;
	}
}
