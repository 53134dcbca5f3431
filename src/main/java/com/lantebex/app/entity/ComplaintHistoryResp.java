/*
 * Read-only complaint record: who filed it (username, mobile, address, community name), what it
 * says (type, content, one image string), and its status with the last modification time, all as
 * strings.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 投诉记录
 */
public class ComplaintHistoryResp implements Serializable {

	private static final long serialVersionUID = -2583730650175023672L;
	private String address;
	private String communityname;
	private String content;
	private String id;
	private String image;
	private String mobile;
	private String modifiedtime;
	private String status;
	private String type;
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
	public String getMobile() {
		return mobile;
	}
	public String getModifiedtime() {
		return modifiedtime;
	}
	public String getStatus() {
		return status;
	}
	public String getType() {
		return type;
	}
	public String getUsername() {
		return username;
	}
}
