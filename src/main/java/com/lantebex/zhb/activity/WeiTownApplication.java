/*
 * Sets up process-wide state at startup: a static singleton, the image loader, the bundled area
 * database and push messaging. On first launch, onCreate copies the area database out of the
 * assets, then opens it as shareDb.
 */
package com.lantebex.zhb.activity;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.lantebex.app.helper.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalDb;

/**
 * 应用对象：保存主界面的引用和共用的地区数据库，并初始化图片加载器。
 */
public class WeiTownApplication extends Application {

	/** 地区(省市区)数据库名 */
	private static final String AREA_DB_NAME = "weitown_area.db";

	/**
	 * Assigned in onCreate, so getInstance returns null before the application is created.
	 */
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
		// 地区库随应用发布(assets/weitown_area.db)，首次启动时复制到数据库目录
		File areaDb = getDatabasePath(AREA_DB_NAME);
		if (!areaDb.exists()) {
			try {
				areaDb.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(areaDb);
				try {
					byte[] db = FileUtil.readInputStream(getAssets().open(AREA_DB_NAME));
					// A null result from the read is handled as a failed copy.
					if (db == null)
						throw new IOException("area db not read whole");
					out.write(db);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Log.e("WeiTownApplication", "area db: " + e);
				// Removes a partly written file, so the existence check retries the copy on the
				// next launch.
				areaDb.delete();
			}
		}
		// Runs after the copy, so the copied file is the one opened.
		shareDb = FinalDb.create(this, AREA_DB_NAME);
		JPushInterface.init(this);
	}
}
