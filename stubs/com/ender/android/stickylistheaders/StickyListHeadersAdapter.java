// Replacement of the sticky-list-headers library's adapter interface, written from the app's calls.
package com.ender.android.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	/** The header view of the section that holds position. */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** Rows with the same id share one section header. */
	long getHeaderId(int position);
}
