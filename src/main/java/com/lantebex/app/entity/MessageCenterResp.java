/*
 * One message-center entry, read through getters. isread is the only field with a setter, so the
 * read state can change locally after loading while every other field keeps its received value.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 消息中心的消息
 */
public class MessageCenterResp implements Serializable {

	private static final long serialVersionUID = -2283321169336813345L;
	private String cardid;
	private String cardtype;
	private String content;
	private String creationtime;
	private String extra;
	private String id;
	private String imageurl;
	/**
	 * isread is a String, not a boolean, so callers must compare its text and handle null when the
	 * value is missing.
	 */
	private String isread;
	private String name;
	private String relatedid;
	/**
	 * subtype, like cardtype, is plain text with no mapping in this class.
	 */
	private String subtype;

	public String getCardid() {
		return cardid;
	}
	public String getCardtype() {
		return cardtype;
	}
	public String getContent() {
		return content;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getExtra() {
		return extra;
	}
	public String getId() {
		return id;
	}
	public String getImageurl() {
		return imageurl;
	}
	public String getIsread() {
		return isread;
	}
	public void setIsread(String isread) {
		this.isread = isread;
	}
	public String getName() {
		return name;
	}
	public String getRelatedid() {
		return relatedid;
	}
	public String getSubtype() {
		return subtype;
	}
}
