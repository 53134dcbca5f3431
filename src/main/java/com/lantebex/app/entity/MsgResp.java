package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 推送消息
 */
public class MsgResp implements Serializable {

	private static final long serialVersionUID = 4303949172780332373L;
	private String bid;
	private String content;
	private String creationtime;
	private String imageurl;
	private String istime;
	private String outlink;
	private String sendtime;
	private String title;

	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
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
	public String getIstime() {
		return istime;
	}
	public void setIstime(String istime) {
		this.istime = istime;
	}
	public String getOutlink() {
		return outlink;
	}
	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
