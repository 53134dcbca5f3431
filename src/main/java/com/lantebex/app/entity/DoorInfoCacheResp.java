/*
 * Holds one door-access entry kept in a local cache as a Serializable bean filled through setters.
 * Only address, name and qrcode can be read back in this class; qrBle, bid, id, status and unitid
 * are write-only here.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 收藏的门禁 (本地缓存)
 */
public class DoorInfoCacheResp implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable after a recompile, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = -2147209613255897839L;
	private String address;
	private String name;
	private String qrcode;
	/**
	 * qrBle is a primitive int, so it stays 0 unless setQrBle is called.
	 */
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
	public void setQrBle(int qrBle) {
		this.qrBle = qrBle;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}
}
