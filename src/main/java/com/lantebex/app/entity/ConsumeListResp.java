/*
 * Consumption record. Amount, content, time, name, receipt, transaction number and status can be
 * read and set; itemlist, subtype and tid are read-only, and tmemo is write-only.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 消费记录
 */
public class ConsumeListResp implements Serializable {

	private static final long serialVersionUID = -475260568987768203L;
	/**
	 * The amount is text, so sums or comparisons need parsing first.
	 */
	private String amount;
	private String content;
	private String creationtime;
	/**
	 * The item list is held as a single string, not a list of objects.
	 */
	private String itemlist;
	private String name;
	private String receipt;
	private String subtype;
	private String tid;
	private String tnum;
	private String tstatus;
	private String tmemo;

	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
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
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getItemlist() {
		return itemlist;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getReceipt() {
		return receipt;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	public String getSubtype() {
		return subtype;
	}
	public String getTid() {
		return tid;
	}
	public String getTnum() {
		return tnum;
	}
	public void setTnum(String tnum) {
		this.tnum = tnum;
	}
	public String getTstatus() {
		return tstatus;
	}
	public void setTstatus(String tstatus) {
		this.tstatus = tstatus;
	}
	public void setTmemo(String tmemo) {
		this.tmemo = tmemo;
	}
}
