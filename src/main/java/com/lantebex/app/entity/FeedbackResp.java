package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 意见反馈
 */
public class FeedbackResp implements Serializable {

	private static final long serialVersionUID = -829027810795090983L;
	private String content;
	private String creationtime;
	private String id;
	private String replycontent;
	private UserInfo userinfo;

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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getReplycontent() {
		return replycontent;
	}
	public void setReplycontent(String replycontent) {
		this.replycontent = replycontent;
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
}
