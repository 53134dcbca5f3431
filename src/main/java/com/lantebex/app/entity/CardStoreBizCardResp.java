/*
 * Holds one business card record as String fields, each with a plain getter and setter, and is
 * Serializable so it can be stored as one object. Its fields match those of
 * TransactionBizCardResp, yet the two classes are unrelated types, so one cannot be cast to the
 * other.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 我店对应的商家
 */
public class CardStoreBizCardResp  implements Serializable {
	/**
	 * Changing this id makes previously serialized instances of this class unreadable.
	 */
	private static final long serialVersionUID = 1536164856540528910L;
	private String cardname;
	private String cardid;
	private String frontimageurl;
	/**
	 * isdeleted is a String, not a boolean, so callers compare its text themselves.
	 */
	private String isdeleted;
	private String backimageurl;
	private String bid;
	private String modifiedtime;
	private String creationtime;
	private String cardtype;
	private String extra;
	
	/**
	 * Each accessor reads or replaces one field without checks.
	 */
	public String getCardname() {
		return cardname;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	public String getFrontimageurl() {
		return frontimageurl;
	}
	public void setFrontimageurl(String frontimageurl) {
		this.frontimageurl = frontimageurl;
	}
	public String getIsdeleted() {
		return isdeleted;
	}
	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}
	public String getBackimageurl() {
		return backimageurl;
	}
	public void setBackimageurl(String backimageurl) {
		this.backimageurl = backimageurl;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getModifiedtime() {
		return modifiedtime;
	}
	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getCardtype() {
		return cardtype;
	}
	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	
}
