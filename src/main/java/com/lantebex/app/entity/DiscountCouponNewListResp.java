/*
 * Coupon with its business, card, contents, expiry and image, plus its individual coupon numbers
 * as DiscountCouponNewSnInfoResp entries in sns. Only sns and unuse have setters, so those two are
 * the only fields that can change after loading.
 */
package com.lantebex.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 优惠券 (含券号列表 sns)
 */
public class DiscountCouponNewListResp implements Serializable {

	private static final long serialVersionUID = 3284031262158289705L;
	private String address;
	private String amount;
	private String bid;
	private String cardid;
	private String cardnum;
	private String cardtype;
	private String contents;
	private String expire;
	private String extra;
	private String imageurl;
	private String isalliance;
	private String name;
	/**
	 * Declared as ArrayList rather than List and null when absent; setSns replaces the reference.
	 */
	private ArrayList<DiscountCouponNewSnInfoResp> sns;
	private String tel;
	private String title;
	/**
	 * unuse and used hold counts as text, so they need parsing before arithmetic.
	 */
	private String unuse;
	private String used;
	/** 扫码领券时: 发放数量、已领人数、截止日期 */
	private String nums;
	private String use_nums;
	private String end_date;

	public String getAddress() {
		return address;
	}
	public String getAmount() {
		return amount;
	}
	public String getBid() {
		return bid;
	}
	public String getCardid() {
		return cardid;
	}
	public String getCardnum() {
		return cardnum;
	}
	public String getCardtype() {
		return cardtype;
	}
	public String getContents() {
		return contents;
	}
	public String getExpire() {
		return expire;
	}
	public String getExtra() {
		return extra;
	}
	public String getImageurl() {
		return imageurl;
	}
	public String getIsalliance() {
		return isalliance;
	}
	public String getName() {
		return name;
	}
	public ArrayList<DiscountCouponNewSnInfoResp> getSns() {
		return sns;
	}
	public void setSns(ArrayList<DiscountCouponNewSnInfoResp> sns) {
		this.sns = sns;
	}
	public String getTel() {
		return tel;
	}
	public String getTitle() {
		return title;
	}
	public String getUnuse() {
		return unuse;
	}
	public void setUnuse(String unuse) {
		this.unuse = unuse;
	}
	public String getUsed() {
		return used;
	}
	public String getNums() {
		return nums;
	}
	public String getUse_nums() {
		return use_nums;
	}
	public String getEnd_date() {
		return end_date;
	}
}
