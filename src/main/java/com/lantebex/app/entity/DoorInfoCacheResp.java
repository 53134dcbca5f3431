package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 收藏的门禁 (本地缓存)
 */
public class DoorInfoCacheResp implements Serializable {

	private static final long serialVersionUID = -2147209613255897839L;
	private String address;
	private String name;
	private String qrcode;
	private int qrBle;
	private String bid;
	private String id;
	private String status;
	private String unitid;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getQrcode() {
		return qrcode;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	public int getQrBle() {
		return qrBle;
	}
	public void setQrBle(int qrBle) {
		this.qrBle = qrBle;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUnitid() {
		return unitid;
	}
	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}
}
