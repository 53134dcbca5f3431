/*
 * Header data for one order. It is read-only except status, which has a setter so it can be
 * changed locally after loading.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 订单信息
 */
public class OrderInfoResp implements Serializable {

	private static final long serialVersionUID = -2573670155099499166L;
	private String address;
	private String advice;
	private String memo;
	private String mobile;
	private String orderno;
	private String ordertime;
	/**
	 * status is a primitive int, so a missing value reads as 0 and cannot be told apart from a
	 * real 0.
	 */
	private int status;
	/**
	 * totalprice stays text, unlike status.
	 */
	private String totalprice;

	public String getAddress() {
		return address;
	}
	public String getAdvice() {
		return advice;
	}
	public String getMemo() {
		return memo;
	}
	public String getMobile() {
		return mobile;
	}
	public String getOrderno() {
		return orderno;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTotalprice() {
		return totalprice;
	}
}
