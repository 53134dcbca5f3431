package com.lantebex.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 交易消息详情
 */
public class MessageDetailsResp implements Serializable {

	private static final long serialVersionUID = 2069882379597311264L;
	private String amount;
	private String charge_amount;
	private String content;
	private String coupon_amount;
	private String creationtime;
	private String discount;
	private String is_coupon;
	private String is_rate;
	private String itemlist;
	private String name;
	private String need_pay;
	private String rate;
	private String rate_amount;
	private String receipt;
	private String saving_amount;
	private String tmemo;
	private String tnum;
	private List<TranscouponResp> transaction_coupon;
	private String tstatus;
	private String user_balance;

	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCharge_amount() {
		return charge_amount;
	}
	public void setCharge_amount(String charge_amount) {
		this.charge_amount = charge_amount;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCoupon_amount() {
		return coupon_amount;
	}
	public void setCoupon_amount(String coupon_amount) {
		this.coupon_amount = coupon_amount;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getIs_coupon() {
		return is_coupon;
	}
	public void setIs_coupon(String is_coupon) {
		this.is_coupon = is_coupon;
	}
	public String getIs_rate() {
		return is_rate;
	}
	public void setIs_rate(String is_rate) {
		this.is_rate = is_rate;
	}
	public String getItemlist() {
		return itemlist;
	}
	public void setItemlist(String itemlist) {
		this.itemlist = itemlist;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNeed_pay() {
		return need_pay;
	}
	public void setNeed_pay(String need_pay) {
		this.need_pay = need_pay;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getRate_amount() {
		return rate_amount;
	}
	public void setRate_amount(String rate_amount) {
		this.rate_amount = rate_amount;
	}
	public String getReceipt() {
		return receipt;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	public String getSaving_amount() {
		return saving_amount;
	}
	public void setSaving_amount(String saving_amount) {
		this.saving_amount = saving_amount;
	}
	public String getTmemo() {
		return tmemo;
	}
	public void setTmemo(String tmemo) {
		this.tmemo = tmemo;
	}
	public String getTnum() {
		return tnum;
	}
	public void setTnum(String tnum) {
		this.tnum = tnum;
	}
	public List<TranscouponResp> getTransaction_coupon() {
		return transaction_coupon;
	}
	public void setTransaction_coupon(List<TranscouponResp> transaction_coupon) {
		this.transaction_coupon = transaction_coupon;
	}
	public String getTstatus() {
		return tstatus;
	}
	public void setTstatus(String tstatus) {
		this.tstatus = tstatus;
	}
	public String getUser_balance() {
		return user_balance;
	}
	public void setUser_balance(String user_balance) {
		this.user_balance = user_balance;
	}
}
