/*
 * A pushed message as received, read-only. Its bid, istime, outlink, sendtime and title have the
 * same names as the fields SalesPromotionListResp can set.
 */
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
	/**
	 * istime and sendtime are both Strings, so any time parsing happens in the code that reads
	 * them.
	 */
	private String istime;
	private String outlink;
	private String sendtime;
	private String title;

	public String getBid() {
		return bid;
	}
	public String getContent() {
		return content;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getImageurl() {
		return imageurl;
	}
	public String getIstime() {
		return istime;
	}
	public String getOutlink() {
		return outlink;
	}
	public String getSendtime() {
		return sendtime;
	}
	public String getTitle() {
		return title;
	}
}
