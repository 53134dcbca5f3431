/*
 * One coupon number with its validity window (start_date, end_date) and status, all strings; only
 * sn has a setter.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 优惠券券号
 */
public class DiscountCouponNewSnInfoResp implements Serializable {

	private static final long serialVersionUID = 2854677896470070708L;
	private String end_date;
	private String sn;
	private String start_date;
	private String status;

	public String getEnd_date() {
		return end_date;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getStart_date() {
		return start_date;
	}
	public String getStatus() {
		return status;
	}
}
