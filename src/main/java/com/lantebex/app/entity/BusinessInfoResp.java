/*
 * Read-only business profile, also nested in CardResp as businessinfo.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 商家信息
 */
public class BusinessInfoResp implements Serializable {

	private static final long serialVersionUID = 4369340560841997347L;
	private String address;
	private String bid;
	private String intro;
	/**
	 * Coordinates are strings here, unlike the doubles in CommunityBizResp, so they must be parsed
	 * before numeric use.
	 */
	private String latitude;
	private String logourl;
	private String longitude;
	private String name;
	private String tel;
	private String website;
	private String memo;

	public String getAddress() {
		return address;
	}
	public String getBid() {
		return bid;
	}
	public String getIntro() {
		return intro;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLogourl() {
		return logourl;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getName() {
		return name;
	}
	public String getTel() {
		return tel;
	}
	public String getWebsite() {
		return website;
	}
	public String getMemo() {
		return memo;
	}
}
