// Replacement of the pull-to-refresh library's base widget, written from the app's calls: wraps a scrolling view and calls OnRefreshListener2 when pulled.
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls start a refresh. */
	public enum Mode {
		/**
		 * The library's other modes, such as DISABLED and BOTH, are absent, and there is no
		 * setMode, so pulls from both ends always refresh.
		 */
		PULL_FROM_START, PULL_FROM_END
	}

	/** Pull down (from the start) and pull up (from the end) callbacks. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final FrameLayout content;
	private final TextView header, footer;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	private boolean dragging;
	private final int threshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		header = label(context);
		refreshableView = createRefreshableView(context, attrs);
		footer = label(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = new FrameLayout(context);
		content.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView label(Context context) {
		TextView t = new TextView(context);
		// One fixed text, with none of the library's pull and release labels or spinner.
		t.setText("正在加载...");
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 16, 0, 16);
		t.setVisibility(GONE);
		return t;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first row at the top. */
	protected boolean isReadyForPullStart() {
		return !refreshableView.canScrollVertically(-1);
	}

	/** True when the wrapped view shows its last row at the bottom. */
	protected boolean isReadyForPullEnd() {
		return !refreshableView.canScrollVertically(1);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	/** Shows emptyView in place of the list while the list's adapter is empty. */
	public final void setEmptyView(View emptyView) {
		ViewParent parent = emptyView.getParent();
		if (parent != content) {
			if (parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(emptyView);
			content.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
		if (refreshableView instanceof AdapterView)
			((AdapterView<?>) refreshableView).setEmptyView(emptyView);
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** Starts a refresh from the given end (PULL_FROM_START or PULL_FROM_END). */
	public final void setRefreshing(Mode from) {
		if (refreshing)
			return;
		refreshing = true;
		(from == Mode.PULL_FROM_START ? header : footer).setVisibility(VISIBLE);
		if (listener != null) {
			if (from == Mode.PULL_FROM_START)
				listener.onPullDownToRefresh(this);
			else
				listener.onPullUpToRefresh(this);
		}
	}

	/** The app calls this when its load has ended. */
	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if ((dy > threshold && isReadyForPullStart()) || (dy < -threshold && isReadyForPullEnd()))
				dragging = true;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Unlike the library, no header follows the finger; only a release past four touch
			// slops, e.g. 32 px for an 8 px slop, at that end of the list starts a refresh.
			float dy = ev.getY() - downY;
			if (dy > threshold && isReadyForPullStart())
				setRefreshing(Mode.PULL_FROM_START);
			else if (dy < -threshold && isReadyForPullEnd())
				setRefreshing(Mode.PULL_FROM_END);
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}
