/*
 * Summary of one transaction, read-only. amount and points are Strings, and tnum and tmemo use the
 * same names as in MessageDetailsResp.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 交易数据
 */
public class TransactionDataResp implements Serializable {

	private static final long serialVersionUID = -4228068560659105692L;
	private String amount;
	private String points;
	private String subtype;
	private String tmemo;
	private String tnum;

	public String getAmount() {
		return amount;
	}
	public String getPoints() {
		return points;
	}
	public String getSubtype() {
		return subtype;
	}
	public String getTmemo() {
		return tmemo;
	}
	public String getTnum() {
		return tnum;
	}
}
