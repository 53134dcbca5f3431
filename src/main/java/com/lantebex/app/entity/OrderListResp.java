/*
 * One row of an order list, with the same int status, String totalprice and local setStatus as
 * OrderInfoResp.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 订单列表项
 */
public class OrderListResp implements Serializable {

	private static final long serialVersionUID = 3773988668698480727L;
	private String creationtime;
	private String id;
	private String orderno;
	private String ordertype;
	/**
	 * A primitive int defaults to 0 when nothing fills it.
	 */
	private int status;
	private String totalprice;

	public String getCreationtime() {
		return creationtime;
	}
	public String getId() {
		return id;
	}
	public String getOrderno() {
		return orderno;
	}
	public String getOrdertype() {
		return ordertype;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTotalprice() {
		return totalprice;
	}
}
