/*
 * Builds the cells of a menu grid from MenuItemEntity items. Each cell's height is a quarter of
 * the width passed to the constructor, and its icon loads asynchronously. A click is dispatched on
 * the item's actiontype: "0" opens a web page in SettingPolicyActivity, "1" starts an activity
 * found by class name, and "3" with actionandroid "JumpBizInfo" hands the item's extra string to
 * actionType3Listener. The click handlers read currentCommunity and actionType3Listener from the
 * adapter fields at click time, so setting either one later still affects rows that are already
 * drawn.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.lantebex.zhb.activity.R;
import com.lantebex.zhb.activity.SettingPolicyActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridAdapter extends CTHAdapter<MenuItemEntity> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Cell height in pixels, fixed once in the constructor and applied to every cell in getView.
	 */
	private int height;
	private CommunityAllResp currentCommunity;
	private BtnOnClickListener<String> actionType3Listener;

	/**
	 * Caches a cell's child views in the convertView tag, so recycled cells skip the findViewById
	 * lookups.
	 */
	static class HolderViewStatic {
		RelativeLayout relativeLayout;
		ImageView imageView;
		TextView textView;
	}

	public GridAdapter(Context context, List<MenuItemEntity> obtainMessage,
			int width) {
		super(context, obtainMessage);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder4)
				.showImageForEmptyUri(R.drawable.placeholder4)
				.showImageOnFail(R.drawable.placeholder4)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();
		// Integer division, so a width of 1080 gives cells 270 high and a width of 1079 gives 269.
		height = width / 4;
	}

	public BtnOnClickListener<String> getActionType3Listener() {
		return actionType3Listener;
	}

	public void setActionType3Listener(
			BtnOnClickListener<String> actionType3Listener) {
		this.actionType3Listener = actionType3Listener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This fresh holder is used only when a new cell is inflated; for a recycled cell it is
		// replaced by the holder read from the tag.
		HolderViewStatic viewContent = new HolderViewStatic();
		final MenuItemEntity menuItemEntity = data.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_group_item, null);
			viewContent.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout);
			viewContent.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewContent.textView = (TextView) convertView
					.findViewById(R.id.textview);
			// The tag must be set here, because the else branch casts getTag() back to
			// HolderViewStatic.
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		// 设置高度
		ViewGroup.LayoutParams params = viewContent.relativeLayout
				.getLayoutParams();
		params.height = height;
		viewContent.relativeLayout.setLayoutParams(params);
		// 图片左右边距为格子高度的3/20
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewContent.imageView
				.getLayoutParams();
		// Integer arithmetic: a height of 270 gives 810 / 20 = 40 pixels on the left and on the
		// right.
		int temp = (height * 3) / 20;
		layoutParams.setMargins(temp, 0, temp, 0);
		viewContent.imageView.setLayoutParams(layoutParams);

		// 数据赋值 名称、使用类型、图片路径、功能路径、功能名称(用于反射)、额外
		final String name = menuItemEntity.getName();
		final String actiontype = menuItemEntity.getActiontype();
		String iconurl = menuItemEntity.getIconurl();
		final String actionurl = menuItemEntity.getActionurl();
		final String actionandroid = menuItemEntity.getActionandroid();
		// extra is used only by the type-3 callback. Below, a URL that is not an image clears the
		// drawable, so a recycled cell does not keep the previous item's icon.
		final String extra = menuItemEntity.getExtra();

		// 异步加载图标
		if (StringUtils.isImageUrl(iconurl))
			imageLoader.displayImage(iconurl, viewContent.imageView, options);
		else
			viewContent.imageView.setImageDrawable(null);

		// A null or empty name becomes an empty string, which also clears text left over from a
		// recycled cell.
		viewContent.textView.setText(StringUtils.isNotEmpty(name) ? name : "");

		// 设置点击事件 0：跳WebView 1：按类名 actionandroid 跳原生页面 3：JumpBizInfo 交给回调处理
		viewContent.relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the values "0", "1" and "3" do anything; any other actiontype makes the
				// click a no-op.
				if ("0".equals(actiontype)) {
					outToWebView(actionurl, name);// 跳WebView--0
				} else if ("1".equals(actiontype)) {
					Intent intent = null;
					Class cls = null;
					// 跳反射类--1
					try {
						// An empty actionandroid shows the same "not open yet" toast as a class
						// that cannot be found.
						if (StringUtils.isNotEmpty(actionandroid)) {
							String pakage = context.getPackageName();
							String className = actionandroid.trim();
							// The package name is prepended only when it is not already in the
							// string. Package "com.a" with ".ui.Foo" gives "com.a.ui.Foo", while
							// "com.a.ui.Foo" is used as it is.
							if (!actionandroid.contains(pakage)) {
								className = pakage + actionandroid.trim();
							}
							cls = Class.forName(className);
							intent = new Intent(context, cls);
							intent.putExtra("title", name);
							// The community is sent as an extra, so CommunityAllResp must be a
							// type that putExtra accepts.
							intent.putExtra("currentCommunity",
									currentCommunity);
							context.startActivity(intent);
						} else {
							ToastHelper.showMsg(context, "功能暂未开放", false);
						}
					} catch (ClassNotFoundException e) {
						// Only ClassNotFoundException is caught here; any other exception thrown
						// by startActivity propagates.
						ToastHelper.showMsg(context, "功能暂未开放", false);
					}
				} else if ("3".equals(actiontype)) {

					// 跳BizInfo
					if ("JumpBizInfo".equals(actionandroid)
							&& actionType3Listener != null) {
						// Both conditions must hold; without a listener the click is silently
						// ignored.
						actionType3Listener.onClick(extra);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Opens SettingPolicyActivity with the URL after StringUtils.replaceParams has filled it with
	 * the community's bid. When no community is set, the bid is an empty string.
	 */
	private void outToWebView(String website, String title) {
		String ownerid = "";
		if (currentCommunity != null)
			ownerid = currentCommunity.getBid();
		Intent intent = new Intent(context, SettingPolicyActivity.class);
		String addr = StringUtils.replaceParams(context, website, ownerid, "");
		Log.e("outToWebView", addr);
		intent.putExtra("addr", addr);
		intent.putExtra("title", title);
		// isloading is always sent as 0 from this adapter.
		intent.putExtra("isloading", 0);
		context.startActivity(intent);
	}

	public CommunityAllResp getCurrentCommunity() {
		return currentCommunity;
	}

	/**
	 * Set this before the user can tap a cell, since the click handlers read it to build the
	 * type-0 URL and the type-1 intent.
	 */
	public void setCurrentCommunity(CommunityAllResp currentCommunity) {
		this.currentCommunity = currentCommunity;
	}
}
