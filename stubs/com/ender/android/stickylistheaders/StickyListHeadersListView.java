// Replacement of the sticky-list-headers library's list, written from the app's calls: a ListView with the current section's header pinned above it.
package com.ender.android.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class StickyListHeadersListView extends FrameLayout {

	private final ListView list;
	private StickyListHeadersAdapter adapter;
	private View header;
	private long headerId = Long.MIN_VALUE;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			headerId = Long.MIN_VALUE;
			updateHeader(list.getFirstVisiblePosition());
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateHeader(firstVisibleItem);
			}
		});
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		list.setAdapter(adapter);
		headerId = Long.MIN_VALUE;
		updateHeader(0);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void setSelection(int position) {
		list.setSelection(position);
		updateHeader(position);
	}

	/** Shows the header of the section that the first visible row belongs to. */
	private void updateHeader(int first) {
		// Only one header exists, pinned on top; unlike the library, headers are not drawn between
		// sections inside the list and are not pushed up by the next one.
		if (adapter == null || adapter.getCount() == 0 || first < 0 || first >= adapter.getCount()) {
			if (header != null)
				header.setVisibility(GONE);
			return;
		}
		long id = adapter.getHeaderId(first);
		if (id == headerId && header != null && header.getVisibility() == VISIBLE)
			return;
		headerId = id;
		View v = adapter.getHeaderView(first, header, this);
		if (v != header) {
			if (header != null)
				removeView(header);
			header = v;
			addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		header.setVisibility(VISIBLE);
	}
}
