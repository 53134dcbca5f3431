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
	public String getOuterurl() {
		return outerurl;
	}
	public void setOuterurl(String outerurl) {
		this.outerurl = outerurl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
