package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 投票选项
 */
public class VoteItem implements Serializable {

	private static final long serialVersionUID = 1064153532668436317L;
	private String id;
	private String title;
	private String num;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
}
