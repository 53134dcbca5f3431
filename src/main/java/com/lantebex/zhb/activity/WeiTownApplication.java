package com.lantebex.zhb.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalDb;

/**
 * 应用对象：保存主界面的引用和共用的地区数据库，并初始化图片加载器。
 */
public class WeiTownApplication extends Application {

	/** 地区(省市区)数据库名 */
	private static final String AREA_DB_NAME = "weitown_area.db";

	private static WeiTownApplication instance;

	/** 主界面，由 MainActivity 在创建时登记 */
	public MainActivity mainActivity;

	/** 地区数据库，AreaCityDBHelper 从中查询区域列表 */
	public FinalDb shareDb;

	public static WeiTownApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		shareDb = FinalDb.create(this, AREA_DB_NAME);
	}
}
