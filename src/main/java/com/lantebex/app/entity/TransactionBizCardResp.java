/*
 * Holds a business card record as ten String fields with getter and setter pairs, serializable as
 * a whole. Its field set matches CardStoreBizCardResp, but neither class extends the other, so
 * values must be copied field by field to turn one into the other.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

public class TransactionBizCardResp  implements Serializable {

	/**
	 * Java serialization checks this id on read, so keeping it unchanged lets stored instances
	 * still load.
	 */
	private static final long serialVersionUID = 4303958383895994216L;
	private String cardname;
	private String cardid;
	private String frontimageurl;
	private String isdeleted;
	private String backimageurl;
	private String bid;
	private String modifiedtime;
	private String creationtime;
	private String cardtype;
	private String extra;
	/**
	 * The accessors here list cardtype and extra first, but their order has no effect, because
	 * each one just reads or replaces its own field.
	 */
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
	
	
}
