/*
 * Read-only community location from a nearby search; latitude and longitude are doubles that
 * default to 0.0 when missing.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 周边搜索返回的小区位置
 */
public class CommunityBizResp implements Serializable {

	private static final long serialVersionUID = 2493473548126774948L;
	private double latitude;
	private double longitude;
	private String name;

	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getName() {
		return name;
	}
}
