/*
 * One nearby merchant with its card details. It is read-only except cardnum, which can be set
 * locally.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 周边商户
 */
public class SurroundingListResp implements Serializable {

	private static final long serialVersionUID = 4337975848763567879L;
	private String address;
	private String bid;
	/**
	 * cardid, cardnum and cardtype describe the merchant's card, and cardnum is the only one of
	 * them with a setter.
	 */
	private String cardid;
	private String cardnum;
	private String cardtype;
	/**
	 * distance is filled from outside; this class never computes it from latitude and longitude.
	 */
	private double distance;
	private String extra;
	private String frontimageurl;
	private String intro;
	/**
	 * The coordinates are doubles that default to 0.0 when they are missing.
	 */
	private double latitude;
	private double longitude;
	private String name;
	private String tel;

	public String getAddress() {
		return address;
	}
	public String getBid() {
		return bid;
	}
	public String getCardid() {
		return cardid;
	}
	public String getCardnum() {
		return cardnum;
	}
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	public String getCardtype() {
		return cardtype;
	}
	public double getDistance() {
		return distance;
	}
	public String getExtra() {
		return extra;
	}
	public String getFrontimageurl() {
		return frontimageurl;
	}
	public String getIntro() {
		return intro;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getName() {
		return name;
	}
	public String getTel() {
		return tel;
	}
}
