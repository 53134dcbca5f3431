package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 分店
 */
public class SubBranchListResp implements Serializable {

	private static final long serialVersionUID = 2055155306503711141L;
	private String addr;
	private String latitude;
	private String longitude;
	private String name;
	private String tel;

	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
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
