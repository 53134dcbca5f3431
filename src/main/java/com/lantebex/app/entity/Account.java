/*
 * Profile of the logged-in user as plain strings. Every field except iconurl is read-only, so
 * values arrive only through deserialization or reflection.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 登录用户信息 (SharePreferenceHelper 以 JSON 保存)
 */
public class Account implements Serializable {

	private static final long serialVersionUID = 4371257431375131704L;
	private String address;
	private String birthday;
	private String cid;
	private String email;
	private String gender;
	private String iconurl;
	private String mobile;
	private String realname;

	public String getAddress() {
		return address;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getCid() {
		return cid;
	}
	public String getEmail() {
		return email;
	}
	public String getGender() {
		return gender;
	}
	public String getIconurl() {
		return iconurl;
	}
	/**
	 * The only setter, so the avatar URL can be replaced on the stored object.
	 */
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public String getMobile() {
		return mobile;
	}
	public String getRealname() {
		return realname;
	}
}
