/*
 * Membership card details: identity, balance, points, discounts, front and back images, and the
 * issuing business as a nested BusinessInfoResp.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 会员卡详情
 */
public class CardResp implements Serializable {

	private static final long serialVersionUID = -2688598660398151349L;
	/**
	 * The balance is kept as text; amounts and points both have setters, so a loaded card can be
	 * changed in place.
	 */
	private String amounts;
	private String backimageurl;
	private String bid;
	/**
	 * Read-only, and null when the data carried no business.
	 */
	private BusinessInfoResp businessinfo;
	private String cardid;
	private String cardname;
	private String cid;
	private String discounts;
	private String frontimageurl;
	private String points;

	public String getAmounts() {
		return amounts;
	}
	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}
	public String getBackimageurl() {
		return backimageurl;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public BusinessInfoResp getBusinessinfo() {
		return businessinfo;
	}
	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	public String getCardname() {
		return cardname;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
	public String getCid() {
		return cid;
	}
	public String getDiscounts() {
		return discounts;
	}
	public String getFrontimageurl() {
		return frontimageurl;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
}
