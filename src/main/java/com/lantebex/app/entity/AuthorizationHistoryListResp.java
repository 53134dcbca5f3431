/*
 * One read-only history entry for an access authorization: modification time, status and user
 * type, all as strings.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 门禁授权的历史记录
 */
public class AuthorizationHistoryListResp implements Serializable {

	private static final long serialVersionUID = -4195269513192211573L;
	private String modifiedtime;
	private String status;
	private String usertype;

	public String getModifiedtime() {
		return modifiedtime;
	}
	public String getStatus() {
		return status;
	}
	public String getUsertype() {
		return usertype;
	}
}
