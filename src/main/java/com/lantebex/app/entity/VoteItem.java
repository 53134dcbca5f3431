/*
 * One vote option with its id, title and num count. num is a String, so tallies need parsing.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 投票选项
 */
public class VoteItem implements Serializable {

	private static final long serialVersionUID = 1064153532668436317L;
	private String id;
	private String title;
	private String num;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getNum() {
		return num;
	}
}
