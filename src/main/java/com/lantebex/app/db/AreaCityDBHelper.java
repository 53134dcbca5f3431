/*
 * Reads the districts of one city from the app's shared FinalDb, and returns an empty list when no
 * database is set.
 */
package com.lantebex.app.db;

import com.lantebex.app.entity.DistrictEntity;
import com.lantebex.zhb.activity.WeiTownApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AreaCityDBHelper {

	private static final String TAG = "AreaCityDBHelper";

	private FinalDb db;

	public AreaCityDBHelper() {
		if (WeiTownApplication.getInstance().shareDb != null)
			db = WeiTownApplication.getInstance().shareDb;
	}

	/**
	 * 查找cityid 的全部区域列表
	 * 
	 * @return List<DistrictEntity>
	 */
	public List<DistrictEntity> getAllDistrictList(int cityid) {
		// For cityid 21 this gives " cityid = 21", with rows sorted ascending by districtid.
		String where = " cityid = " + cityid;
		String orderby = " districtid ";

		if (db != null)
			return db.findAllByWhereOrderByAsc(DistrictEntity.class, where,
					orderby);
		else
			return new ArrayList<DistrictEntity>();
	}
}
