/*
 * Profile-update request; each field has a setter and none has a getter, so fields left unset stay
 * null and nothing here reads them back.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 修改个人资料的请求
 */
public class AccountUpdateRequest implements Serializable {

	private static final long serialVersionUID = 222681842206352464L;
	private String address;
	private String birthday;
	private String email;
	private String gender;
	private String mobile;
	private String realname;

	public void setAddress(String address) {
		this.address = address;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
}
