/*
 * Address-book contact: name, phone number and two sort fields, sort_key and pinyin, all plain
 * mutable strings.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 通讯录联系人
 */
public class ContactPerson implements Serializable {

	private static final long serialVersionUID = 866402181745464647L;
	private String name;
	private String phoneNumber;
	/**
	 * Nothing here derives the sort fields from the name; whoever builds the object fills them in.
	 */
	private String sort_key;
	private String pinyin;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getSort_key() {
		return sort_key;
	}
	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
