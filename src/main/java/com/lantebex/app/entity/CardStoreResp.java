/*
 * One business in the card wallet, with its membership card in bizcard (a CardStoreBizCardResp),
 * its branches in branch, and its contact and location details. Most values are strings; pushcount
 * is an int.
 */
package com.lantebex.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 卡包中的商家 (含会员卡 bizcard)
 */
public class CardStoreResp implements Serializable {

	private static final long serialVersionUID = 2700333202324391119L;
	private String address;
	private String amounts;
	private String bid;
	/**
	 * Nested card object that can be replaced through setBizcard; null unless supplied or set.
	 */
	private CardStoreBizCardResp bizcard;
	/**
	 * Has no setter and is null when the data had no branches, so callers check it before
	 * iterating.
	 */
	private List<SubBranchListResp> branch;
	private String cardnum;
	private String cardtype;
	private String discounts;
	private String extra;
	private String intro;
	/**
	 * Favourite flag stored as a string; its setter changes it on this object only.
	 */
	private String isfav;
	private String latitude;
	private String logourl;
	private String longitude;
	private String name;
	private String points;
	/**
	 * Unlike the other counts, this is an int, so a missing value reads as 0.
	 */
	private int pushcount;
	private String tel;
	private String website;
	/**
	 * Write-only: there is setMemo but no getter.
	 */
	private String memo;

	public String getAddress() {
		return address;
	}
	public String getAmounts() {
		return amounts;
	}
	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public CardStoreBizCardResp getBizcard() {
		return bizcard;
	}
	public void setBizcard(CardStoreBizCardResp bizcard) {
		this.bizcard = bizcard;
	}
	public List<SubBranchListResp> getBranch() {
		return branch;
	}
	public String getCardnum() {
		return cardnum;
	}
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	public String getCardtype() {
		return cardtype;
	}
	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}
	public String getDiscounts() {
		return discounts;
	}
	public void setDiscounts(String discounts) {
		this.discounts = discounts;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getIntro() {
		return intro;
	}
	public String getIsfav() {
		return isfav;
	}
	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLogourl() {
		return logourl;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public int getPushcount() {
		return pushcount;
	}
	public void setPushcount(int pushcount) {
		this.pushcount = pushcount;
	}
	public String getTel() {
		return tel;
	}
	public String getWebsite() {
		return website;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
