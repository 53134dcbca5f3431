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
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getSubtype() {
		return subtype;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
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
}
