/*
 * The submitter of a feedback entry, as a login name and a real name. FeedbackResp nests it.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 反馈的用户信息
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = -1985430669970133721L;
	private String loginname;
	private String realname;

	public String getLoginname() {
		return loginname;
	}
	public String getRealname() {
		return realname;
	}
}
