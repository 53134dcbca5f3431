package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 首页模块菜单项
 */
public class MenuItemEntity implements Serializable {

	private static final long serialVersionUID = -377489620201184251L;
	private String actionandroid;
	private String actiontype;
	private String actionurl;
	private String extra;
	private String iconurl;
	private String name;

	public String getActionandroid() {
		return actionandroid;
	}
	public void setActionandroid(String actionandroid) {
		this.actionandroid = actionandroid;
	}
	public String getActiontype() {
		return actiontype;
	}
	public void setActiontype(String actiontype) {
		this.actiontype = actiontype;
	}
	public String getActionurl() {
		return actionurl;
	}
	public void setActionurl(String actionurl) {
		this.actionurl = actionurl;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
