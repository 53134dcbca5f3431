/*
 * Holds a remembered login name and its password as a Serializable pair with plain getters and
 * setters.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 记住的登录账号和密码
 */
public class RememberEntity implements Serializable {

	private static final long serialVersionUID = 3675015599973729051L;
	/**
	 * Both setters store their values as given, null included.
	 */
	private String admin;
	private String psw;

	public String getAdmin() {
		return admin;
	}
	public void setAdmin(String admin) {
		this.admin = admin;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
}
