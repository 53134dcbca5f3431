/*
 * Pages through a list of Fragments, one per position, returning the list's own instances.
 */
package com.lantebex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 卡详情的左右翻页：每页一个 Fragment
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> list;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so getItem is never reached with it.
		return list == null ? 0 : list.size();
	}
}
