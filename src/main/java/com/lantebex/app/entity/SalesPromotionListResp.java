/*
 * One merchant promotion message that can be read and written. msg_type and tid are read-only,
 * istime, outlink, sendtime and title are write-only here, and the other fields have both getters
 * and setters. msg_extinfo nests the vote or activity data.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 商家推广消息
 */
public class SalesPromotionListResp implements Serializable {

	private static final long serialVersionUID = -3371877269848459275L;
	private String content;
	private String creationtime;
	private String imageurl;
	/**
	 * This stays null unless it is set or filled. The getter returns the same MsgExtinfo object,
	 * so changes to the vote state made through it show up here.
	 */
	private MsgExtinfo msg_extinfo;
	/**
	 * msg_type and tid have no setters, so only deserialization or reflection can fill them.
	 */
	private String msg_type;
	private String tid;
	private String bid;
	private String istime;
	private String outlink;
	private String sendtime;
	private String title;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public MsgExtinfo getMsg_extinfo() {
		return msg_extinfo;
	}
	public void setMsg_extinfo(MsgExtinfo msg_extinfo) {
		this.msg_extinfo = msg_extinfo;
	}
	public String getMsg_type() {
		return msg_type;
	}
	public String getTid() {
		return tid;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public void setIstime(String istime) {
		this.istime = istime;
	}
	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
