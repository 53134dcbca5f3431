// Replacement of the pull-to-refresh library's list widget, written from the app's calls: a real ListView inside PullToRefreshBase.
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		// the pull header is the list's first row, so item clicks count from 1 (the app's callers take 1 off)
		lv.addHeaderView(new View(context), null, false);
		return lv;
	}
}
