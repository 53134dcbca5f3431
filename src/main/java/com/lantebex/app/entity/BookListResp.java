/*
 * Booking record. Every field except creationtime has a setter, so a record can be built or edited
 * locally, while the creation time only comes from deserialization.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 预约记录
 */
public class BookListResp implements Serializable {

	private static final long serialVersionUID = -272599089314351654L;
	private String aid;
	private String booktime;
	private String content;
	private String creationtime;
	private String status;

	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getBooktime() {
		return booktime;
	}
	public void setBooktime(String booktime) {
		this.booktime = booktime;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
