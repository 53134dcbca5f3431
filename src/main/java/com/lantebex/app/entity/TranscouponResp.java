/*
 * One coupon used in a transaction, as sn and title; MessageDetailsResp holds a list of these.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 交易中使用的优惠券
 */
public class TranscouponResp implements Serializable {

	private static final long serialVersionUID = -1281306836882429969L;
	private String sn;
	private String title;

	public String getSn() {
		return sn;
	}
	public String getTitle() {
		return title;
	}
}
