/*
 * Read-only access authorization or application record with both ends named: fromid and fromname
 * on one side, toid and toname on the other, plus business, card, contact and memo fields.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 门禁授权/申请记录
 */
public class AuthorizationListResp implements Serializable {

	private static final long serialVersionUID = 396361666957758680L;
	private String bid;
	private String cid;
	private String creationtime;
	private String fromid;
	private String fromname;
	private String id;
	/**
	 * Kept as a string, not a boolean, so callers compare its text.
	 */
	private String isdeleted;
	private String memo;
	private String mobile;
	private String name;
	private String toid;
	private String toname;
	private String type;
	private String usertype;

	public String getBid() {
		return bid;
	}
	public String getCid() {
		return cid;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getFromid() {
		return fromid;
	}
	public String getFromname() {
		return fromname;
	}
	public String getId() {
		return id;
	}
	public String getIsdeleted() {
		return isdeleted;
	}
	public String getMemo() {
		return memo;
	}
	public String getMobile() {
		return mobile;
	}
	public String getName() {
		return name;
	}
	public String getToid() {
		return toid;
	}
	public String getToname() {
		return toname;
	}
	public String getType() {
		return type;
	}
	public String getUsertype() {
		return usertype;
	}
}
