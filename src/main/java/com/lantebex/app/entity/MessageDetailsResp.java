/*
 * Details of one transaction message, read-only. Every amount, rate and flag is held as a String,
 * and the coupons used are listed as TranscouponResp entries.
 */
package com.lantebex.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 交易消息详情
 */
public class MessageDetailsResp implements Serializable {

	private static final long serialVersionUID = 2069882379597311264L;
	/**
	 * The money fields (amount, charge_amount, coupon_amount, rate_amount, saving_amount,
	 * need_pay, user_balance) are Strings, so any sum or difference must parse them first and cope
	 * with null or non-numeric text.
	 */
	private String amount;
	private String charge_amount;
	private String content;
	private String coupon_amount;
	private String creationtime;
	private String discount;
	/**
	 * is_coupon and is_rate are text flags, not booleans, so callers compare strings.
	 */
	private String is_coupon;
	private String is_rate;
	/**
	 * itemlist is one String, not a list; any structure inside it is left to the reader.
	 */
	private String itemlist;
	private String name;
	private String need_pay;
	private String rate;
	private String rate_amount;
	private String receipt;
	private String saving_amount;
	private String tmemo;
	private String tnum;
	/**
	 * This stays null when not filled. The getter returns this same list object, so changes made
	 * through it show up here.
	 */
	private List<TranscouponResp> transaction_coupon;
	private String tstatus;
	private String user_balance;

	public String getAmount() {
		return amount;
	}
	public String getCharge_amount() {
		return charge_amount;
	}
	public String getContent() {
		return content;
	}
	public String getCoupon_amount() {
		return coupon_amount;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getDiscount() {
		return discount;
	}
	public String getIs_coupon() {
		return is_coupon;
	}
	public String getIs_rate() {
		return is_rate;
	}
	public String getItemlist() {
		return itemlist;
	}
	public String getName() {
		return name;
	}
	public String getNeed_pay() {
		return need_pay;
	}
	public String getRate() {
		return rate;
	}
	public String getRate_amount() {
		return rate_amount;
	}
	public String getReceipt() {
		return receipt;
	}
	public String getSaving_amount() {
		return saving_amount;
	}
	public String getTmemo() {
		return tmemo;
	}
	public String getTnum() {
		return tnum;
	}
	public List<TranscouponResp> getTransaction_coupon() {
		return transaction_coupon;
	}
	public String getTstatus() {
		return tstatus;
	}
	public String getUser_balance() {
		return user_balance;
	}
}
