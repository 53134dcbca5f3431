/*
 * One repair record, read-only, with every field held as a String, including status, modifiedtime
 * and the image reference.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 报修记录
 */
public class RepairHistoryResp implements Serializable {

	private static final long serialVersionUID = -431635339158233342L;
	private String address;
	private String communityname;
	private String content;
	private String id;
	/**
	 * image is a single String, not a list.
	 */
	private String image;
	private String maintype;
	private String mobile;
	private String modifiedtime;
	/**
	 * status is text here, unlike the int status in the order classes, so comparisons are on
	 * strings.
	 */
	private String status;
	private String typename;
	private String unit;
	private String username;

	public String getAddress() {
		return address;
	}
	public String getCommunityname() {
		return communityname;
	}
	public String getContent() {
		return content;
	}
	public String getId() {
		return id;
	}
	public String getImage() {
		return image;
	}
	public String getMaintype() {
		return maintype;
	}
	public String getMobile() {
		return mobile;
	}
	public String getModifiedtime() {
		return modifiedtime;
	}
	public String getStatus() {
		return status;
	}
	public String getTypename() {
		return typename;
	}
	public String getUnit() {
		return unit;
	}
	public String getUsername() {
		return username;
	}
}
