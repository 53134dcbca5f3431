/*
 * A named group of menu entries built from MenuItemEntity items, read-only.
 */
package com.lantebex.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 更多菜单的分组
 */
public class MoreMenuEntity implements Serializable {

	private static final long serialVersionUID = 337579430038519096L;
	/**
	 * getModules returns this list object itself, and null when it is absent.
	 */
	private List<MenuItemEntity> modules;
	private String name;

	public List<MenuItemEntity> getModules() {
		return modules;
	}
	public String getName() {
		return name;
	}
}
