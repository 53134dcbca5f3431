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
	private String maxnum;
	private String joinmembers;
	private String voted_users;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMaxnum() {
		return maxnum;
	}
	public void setMaxnum(String maxnum) {
		this.maxnum = maxnum;
	}
	public String getJoinmembers() {
		return joinmembers;
	}
	public void setJoinmembers(String joinmembers) {
		this.joinmembers = joinmembers;
	}
	public String getVoted_users() {
		return voted_users;
	}
	public void setVoted_users(String voted_users) {
		this.voted_users = voted_users;
	}
}
