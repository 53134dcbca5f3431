/*
 * Read-only bean for one door-access record, with the same fields as DoorInfoCacheResp except
 * qrBle. There are no setters or constructor, so outside code can fill its private fields only by
 * reflection, for example through a JSON deserializer.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 门禁信息
 */
public class DoorInfoResp implements Serializable {

	private static final long serialVersionUID = 1667504312835892272L;
	private String address;
	private String bid;
	private String id;
	private String name;
	private String qrcode;
	private String status;
	private String unitid;

	public String getAddress() {
		return address;
	}
	public String getBid() {
		return bid;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getQrcode() {
		return qrcode;
	}
	public String getStatus() {
		return status;
	}
	public String getUnitid() {
		return unitid;
	}
}
