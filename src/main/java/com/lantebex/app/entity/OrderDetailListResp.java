/*
 * One line of an order's details: title, price and amount, all text and read-only.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 订单明细
 */
public class OrderDetailListResp implements Serializable {

	private static final long serialVersionUID = -4436529955115465879L;
	/**
	 * amount and price are Strings, so a line total needs both parsed first.
	 */
	private String amount;
	private String price;
	private String title;

	public String getAmount() {
		return amount;
	}
	public String getPrice() {
		return price;
	}
	public String getTitle() {
		return title;
	}
}
