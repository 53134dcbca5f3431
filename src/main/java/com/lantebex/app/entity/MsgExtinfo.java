/*
 * Extra vote or activity data attached to a pushed message: the VoteInfo, the options as VoteItem
 * entries, and the voted options. Every field has a setter, so the state can be changed after
 * loading.
 */
package com.lantebex.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 推送消息的扩展信息 (活动/投票)
 */
public class MsgExtinfo implements Serializable {

	private static final long serialVersionUID = -760753424198932712L;
	/** 活动/投票信息 (id, joinmembers, voted_users) */
	private VoteInfo info;
	/**
	 * is_join is a text flag, not a boolean.
	 */
	private String is_join;
	private List<VoteItem> item;
	/**
	 * voted_item holds plain Strings kept apart from item; nothing here ties its values to the
	 * VoteItem entries.
	 */
	private List<String> voted_item;

	public VoteInfo getInfo() {
		return info;
	}
	public void setInfo(VoteInfo info) {
		this.info = info;
	}
	public String getIs_join() {
		return is_join;
	}
	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}
	public List<VoteItem> getItem() {
		return item;
	}
	public void setItem(List<VoteItem> item) {
		this.item = item;
	}
	public List<String> getVoted_item() {
		return voted_item;
	}
	public void setVoted_item(List<String> voted_item) {
		this.voted_item = voted_item;
	}
}
