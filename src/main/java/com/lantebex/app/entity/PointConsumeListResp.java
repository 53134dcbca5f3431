package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 积分记录
 */
public class PointConsumeListResp implements Serializable {

	private static final long serialVersionUID = -1614912782933614735L;
	private String clientpointsid;
	private String content;
	private String cptypes;
	private String creationtime;
	private String name;
	private String points;
	private String status;
	private String subtype;

	public String getClientpointsid() {
		return clientpointsid;
	}
	public void setClientpointsid(String clientpointsid) {
		this.clientpointsid = clientpointsid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCptypes() {
		return cptypes;
	}
	public void setCptypes(String cptypes) {
		this.cptypes = cptypes;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSubtype() {
		return subtype;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
}
