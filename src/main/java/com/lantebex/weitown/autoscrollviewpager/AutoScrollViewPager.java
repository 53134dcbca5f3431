package com.lantebex.weitown.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的 ViewPager：每隔 interval 毫秒翻到下一页，到最后一页后(可循环时)回到第一页。
 * 触摸时可暂停轮播，手指离开后继续；翻页动画时长可按倍数放慢。
 */
public class AutoScrollViewPager extends ViewPager {

	private static final String TAG = "AutoScrollViewPager";
	private static final int SCROLL_WHAT = 0;

	/** 边界滑动模式：不处理 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	/** 边界滑动模式：第一页再往前到最后一页，最后一页再往后到第一页 */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;
	/** 边界滑动模式：交给父控件处理 */
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private long interval = 1500;
	private boolean isCycle = true;
	private boolean stopScrollWhenTouch = true;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean isBorderAnimation = true;
	private double scrollDurationFactor = 1.0;

	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private float downX = 0;
	private DurationScroller scroller;
	private Handler handler;

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SCROLL_WHAT && isAutoScroll) {
					scrollOnce();
					sendScrollMessage(interval);
				}
			}
		};
		// 替换 ViewPager 的 mScroller，以便按倍数调整翻页动画时长
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			Log.e(TAG, "replace scroller failed: " + e);
		}
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage(long delay) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
	}

	/** 翻到下一页，最后一页之后按 isCycle 回到第一页 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= count) {
			if (isCycle) {
				setCurrentItem(0, isBorderAnimation);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (stopScrollWhenTouch) {
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (action == MotionEvent.ACTION_MOVE
				&& (slideBorderMode == SLIDE_BORDER_MODE_CYCLE || slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT)) {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			int current = getCurrentItem();
			float moveX = ev.getX();
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			boolean atFirst = current == 0 && moveX - downX > slop;
			boolean atLast = current == count - 1 && downX - moveX > slop;
			if (count > 1 && (atFirst || atLast)) {
				if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					setCurrentItem(atFirst ? count - 1 : 0, isBorderAnimation);
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	/** 翻页动画时长的倍数 */
	public void setScrollDurationFactor(double scrollFactor) {
		this.scrollDurationFactor = scrollFactor;
	}

	/** 按 scrollDurationFactor 放大动画时长的 Scroller */
	private class DurationScroller extends Scroller {

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
		}
	}
}
