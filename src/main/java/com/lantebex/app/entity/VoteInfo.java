/*
 * Vote or activity details nested in MsgExtinfo. title and content have no getters here, and
 * voted_users is the only field that can change after loading.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 投票信息
 */
public class VoteInfo implements Serializable {

	private static final long serialVersionUID = -3148504362890325312L;
	private String id;
	private String title;
	private String content;
	/**
	 * maxnum and joinmembers are Strings, so limits and counts must be parsed before they are
	 * compared.
	 */
	private String maxnum;
	private String joinmembers;
	private String voted_users;

	public String getId() {
		return id;
	}
	public String getMaxnum() {
		return maxnum;
	}
	public String getJoinmembers() {
		return joinmembers;
	}
	public String getVoted_users() {
		return voted_users;
	}
	public void setVoted_users(String voted_users) {
		this.voted_users = voted_users;
	}
}
