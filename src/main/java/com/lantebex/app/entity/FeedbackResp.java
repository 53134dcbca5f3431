/*
 * One feedback entry with its reply text and the submitting user, read-only, and with the user
 * nested as a UserInfo object.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 意见反馈
 */
public class FeedbackResp implements Serializable {

	private static final long serialVersionUID = -829027810795090983L;
	private String content;
	/**
	 * creationtime is plain text, so any sorting or formatting by time is left to the caller.
	 */
	private String creationtime;
	private String id;
	private String replycontent;
	private UserInfo userinfo;

	public String getContent() {
		return content;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getId() {
		return id;
	}
	public String getReplycontent() {
		return replycontent;
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
}
