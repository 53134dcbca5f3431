/*
 * Read-only bulletin. NoticeListAdapter formats creationtime with DateUtils.phpToTimeString, shows
 * imageurl only when StringUtils.isImageUrl accepts it, and searches content for a phone number.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 首页公告/广告
 */
public class AllNewBulletin implements Serializable {

	private static final long serialVersionUID = 434098205243707435L;
	private String content;
	private String creationtime;
	private String imageurl;
	private String outerurl;
	private String title;
	private String type;

	public String getContent() {
		return content;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getImageurl() {
		return imageurl;
	}
	public String getOuterurl() {
		return outerurl;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
}
