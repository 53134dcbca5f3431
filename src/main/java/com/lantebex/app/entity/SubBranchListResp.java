/*
 * One branch store, read-only.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 分店
 */
public class SubBranchListResp implements Serializable {

	private static final long serialVersionUID = 2055155306503711141L;
	private String addr;
	/**
	 * latitude and longitude are Strings here, unlike the doubles in SurroundingCommunityResp, so
	 * map or distance code must parse them first.
	 */
	private String latitude;
	private String longitude;
	private String name;
	private String tel;

	public String getAddr() {
		return addr;
	}
	public String getLatitude() {
		return latitude;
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
}
