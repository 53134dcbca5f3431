/*
 * A nearby residential community with numeric region ids and double coordinates. Most fields have
 * a getter and a setter; provinceid and tel are read-only and industryid is write-only here.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 周边的小区
 */
public class SurroundingCommunityResp implements Serializable {

	private static final long serialVersionUID = -4090751300768315983L;
	private String address;
	private String bid;
	/**
	 * cityid, districtid, provinceid and industryid are primitive ints, so an id that was never
	 * set reads as 0.
	 */
	private int cityid;
	private int districtid;
	/**
	 * The coordinates default to 0.0, which is also a valid coordinate, so an unset position
	 * cannot be told apart from one at 0,0.
	 */
	private double latitude;
	private double longitude;
	private String name;
	private int provinceid;
	private String tel;
	private int industryid;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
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
	public void setCityid(int cityid) {
		this.cityid = cityid;
	}
	public int getDistrictid() {
		return districtid;
	}
	public void setDistrictid(int districtid) {
		this.districtid = districtid;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getProvinceid() {
		return provinceid;
	}
	public String getTel() {
		return tel;
	}
	public void setIndustryid(int industryid) {
		this.industryid = industryid;
	}
}
