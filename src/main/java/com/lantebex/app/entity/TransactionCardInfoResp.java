/*
 * Membership-card figures for a transaction. amounts, discounts and points are all Strings, so
 * callers must parse them before doing any arithmetic.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 交易的会员卡信息
 */
public class TransactionCardInfoResp implements Serializable {

	private static final long serialVersionUID = 3405100070538604751L;
	private String amounts;
	private String cardname;
	private String discounts;
	private String points;

	public String getAmounts() {
		return amounts;
	}
	public String getCardname() {
		return cardname;
	}
	public String getDiscounts() {
		return discounts;
	}
	public String getPoints() {
		return points;
	}
}
