/*
 * Residential community record. bid, name and tel can be set; address, cityid and districtid are
 * read-only, and the two ids are ints that default to 0 when missing.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 小区
 */
public class CommunityAllResp implements Serializable {

	private static final long serialVersionUID = 614160445611480779L;
	private String address;
	private String bid;
	private int cityid;
	private int districtid;
	private String name;
	private String tel;

	public String getAddress() {
		return address;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public int getCityid() {
		return cityid;
	}
	public int getDistrictid() {
		return districtid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
}
