/*
 * A single popular search keyword, read-only, and null if it was not filled.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 热门搜索词
 */
public class TopSearchResp implements Serializable {

	private static final long serialVersionUID = 2817369139533133798L;
	private String key;

	public String getKey() {
		return key;
	}
}
