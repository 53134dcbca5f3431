// Replacement of the salvage library's RecyclingPagerAdapter, written from the app's calls: a PagerAdapter that builds pages with getView and reuses removed ones.
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/**
	 * One pool serves every page, as no view types are kept as salvage keeps them, so any removed
	 * page may come back at any position.
	 */
	private final ArrayDeque<View> scrap = new ArrayDeque<View>();

	/** Builds or rebinds the page at position; convertView is a removed page to reuse, or null. */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position, scrap.poll(), container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrap.push(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Pages are rebuilt on a data change, as their content follows the data. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
