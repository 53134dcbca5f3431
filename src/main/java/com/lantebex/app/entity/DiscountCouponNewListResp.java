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
	private ArrayList<DiscountCouponNewSnInfoResp> sns;
	private String tel;
	private String title;
	private String unuse;
	private String used;
	/** 扫码领券时: 发放数量、已领人数、截止日期 */
	private String nums;
	private String use_nums;
	private String end_date;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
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
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getIsalliance() {
		return isalliance;
	}
	public void setIsalliance(String isalliance) {
		this.isalliance = isalliance;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public void setUsed(String used) {
		this.used = used;
	}
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
	public String getUse_nums() {
		return use_nums;
	}
	public void setUse_nums(String use_nums) {
		this.use_nums = use_nums;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
}
