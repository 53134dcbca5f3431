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

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
}
