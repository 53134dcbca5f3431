package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 订单明细
 */
public class OrderDetailListResp implements Serializable {

	private static final long serialVersionUID = -4436529955115465879L;
	private String amount;
	private String price;
	private String title;

	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
