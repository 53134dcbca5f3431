/*
 * The result of a scan, pairing a merchant with a coupon, each as a nested object reused from
 * other response types. It is read-only, and each getter returns null when its part was not
 * filled.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 扫码得到的优惠券和商家
 */
public class ScanCouponResp implements Serializable {

	private static final long serialVersionUID = -2665306537440459905L;
	/** 商家: 与交易的商家信息同一结构 */
	private TransactionBizInfoResp bizInfoResp;
	/** 优惠券: 与优惠券列表项同一结构 (另有 nums/use_nums/end_date) */
	private DiscountCouponNewListResp couponInfoResp;

	public TransactionBizInfoResp getBizInfoResp() {
		return bizInfoResp;
	}
	public DiscountCouponNewListResp getCouponInfoResp() {
		return couponInfoResp;
	}
}
