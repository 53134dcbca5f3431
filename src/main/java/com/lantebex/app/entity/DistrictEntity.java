/*
 * District row in the region database, with province, city and district ids and a name; cityid,
 * districtid and districtname can be read and written.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 区县 (FinalDb 地区库)
 */
public class DistrictEntity implements Serializable {

	private static final long serialVersionUID = 2452126815098941780L;
	/** FinalDb 主键 */
	private int id;
	/**
	 * The ids are ints and default to 0 until set.
	 */
	private int cityid;
	private int districtid;
	private String districtname;
	private String index_keys;
	private int provinceid;

	public int getCityid() {
		return cityid;
	}
	public void setCityid(int cityid) {
		this.cityid = cityid;
	}
	public int getDistrictid() {
		return districtid;
	}
	public void setDistrictid(int districtid) {
		this.districtid = districtid;
	}
	public String getDistrictname() {
		return districtname;
	}
	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}
	/**
	 * index_keys and provinceid are write-only in this class, and id has no accessor at all.
	 */
	public void setIndex_keys(String index_keys) {
		this.index_keys = index_keys;
	}
	public void setProvinceid(int provinceid) {
		this.provinceid = provinceid;
	}
}
