/*
 * One points record, read-only, with points, type codes, status and time all arriving as Strings.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 积分记录
 */
public class PointConsumeListResp implements Serializable {

	private static final long serialVersionUID = -1614912782933614735L;
	private String clientpointsid;
	private String content;
	/**
	 * cptypes and subtype are separate type fields, both plain text with no mapping here.
	 */
	private String cptypes;
	private String creationtime;
	private String name;
	/**
	 * points is text, so any sign or number has to be parsed by the caller.
	 */
	private String points;
	private String status;
	private String subtype;

	public String getClientpointsid() {
		return clientpointsid;
	}
	public String getContent() {
		return content;
	}
	public String getCptypes() {
		return cptypes;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getName() {
		return name;
	}
	public String getPoints() {
		return points;
	}
	public String getStatus() {
		return status;
	}
	public String getSubtype() {
		return subtype;
	}
}
