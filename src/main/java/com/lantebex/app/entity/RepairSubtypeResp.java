/*
 * A repair type as an id and display-name pair, read-only.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 报修类型
 */
public class RepairSubtypeResp implements Serializable {

	private static final long serialVersionUID = -3214539141964268073L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
