/*
 * One home-page menu item, read-only. It is also the element type of the modules list in
 * MoreMenuEntity.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 首页模块菜单项
 */
public class MenuItemEntity implements Serializable {

	private static final long serialVersionUID = -377489620201184251L;
	/**
	 * actionandroid, actiontype, actionurl and extra are stored unparsed; the code that reads them
	 * decides how they pick a target.
	 */
	private String actionandroid;
	private String actiontype;
	private String actionurl;
	private String extra;
	private String iconurl;
	private String name;

	public String getActionandroid() {
		return actionandroid;
	}
	public String getActiontype() {
		return actiontype;
	}
	public String getActionurl() {
		return actionurl;
	}
	public String getExtra() {
		return extra;
	}
	public String getIconurl() {
		return iconurl;
	}
	public String getName() {
		return name;
	}
}
