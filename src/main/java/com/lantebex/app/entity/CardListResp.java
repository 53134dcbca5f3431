/*
 * Carries one card record as String fields, each with a plain getter and setter, and implements
 * Serializable so a whole record can be written and read back with Java serialization. No method
 * converts, checks or combines values, so every field starts null and holds whatever text was set.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

public class CardListResp implements Serializable {
	
	/**
	 * Java serialization compares this id when reading an object back, so changing it makes
	 * earlier serialized records fail to load.
	 */
	private static final long serialVersionUID = -4736125624902701782L;
	/**
	 * Every field is a String, including ones like points and amounts, so any caller that needs a
	 * number or a date must parse it.
	 */
	private String cardid;
	private String tcid;
	private String cid;
	private String clientname;
	private String cardnum;
	private String barcodeurl;
	private String discounts;
	private String amounts;
	private String expriationtime;
	private String points;
	private String creationtime;
	private String bid;
	private String bizmemo;
	private String cardname;
	private String frontimageurl;
	private String backimageurl;
	/**
	 * This field is kept apart from cardtype below, because the two hold separate values and
	 * setting one leaves the other unchanged.
	 */
	private String cardtypes;
	/**
	 * id is stored separately from cardid and cid, and nothing here ties their values together.
	 */
	private String id;
	private String updatetimes;
	private String isfav;
	private String cardtype;
	private String extra;
	
	
	/**
	 * Each accessor below just reads or replaces one field, with no copying or validation.
	 */
	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	
	public String getTcid() {
		return tcid;
	}
	public void setTcid(String tcid) {
		this.tcid = tcid;
	}
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	
	public String getClientname() {
		return clientname;
	}
	public void setClientname(String clientname) {
		this.clientname = clientname;
	}
	
	public String getCardnum() {
		return cardnum;
	}
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	
	public String getBarcodeurl() {
		return barcodeurl;
	}
	public void setBarcodeurl(String barcodeurl) {
		this.barcodeurl = barcodeurl;
	}
	
	public String getDiscounts() {
		return discounts;
	}
	public void setDiscounts(String discounts) {
		this.discounts = discounts;
	}
	
	public String getAmounts() {
		return amounts;
	}
	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}
	
	public String getExpriationtime() {
		return expriationtime;
	}
	public void setExpriationtime(String expriationtime) {
		this.expriationtime = expriationtime;
	}
	
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	
	public String getBizmemo() {
		return bizmemo;
	}
	public void setBizmemo(String bizmemo) {
		this.bizmemo = bizmemo;
	}
	
	public String getCardname() {
		return cardname;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
	
	public String getFrontimageurl() {
		return frontimageurl;
	}
	public void setFrontimageurl(String frontimageurl) {
		this.frontimageurl = frontimageurl;
	}
	
	public String getBackimageurl() {
		return backimageurl;
	}
	public void setBackimageurl(String backimageurl) {
		this.backimageurl = backimageurl;
	}
	
	/**
	 * This reads cardtypes under the name getCardtypes1, so callers read with this name while the
	 * matching setter is setCardtypes.
	 */
	public String getCardtypes1() {
		return cardtypes;
	}
	public void setCardtypes(String cardtypes) {
		this.cardtypes = cardtypes;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getUpdatetimes() {
		return updatetimes;
	}
	public void setUpdatetimes(String updatetimes) {
		this.updatetimes = updatetimes;
	}
	
	public String getIsfav() {
		return isfav;
	}
	public void setIsfav(String isfav) {
		this.isfav = isfav;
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
