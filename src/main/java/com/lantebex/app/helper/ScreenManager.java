/*
 * Keeps one process-wide stack of live activities, with the most recent on top, so code can find
 * the current screen or close all screens but one. Only getScreenManager is synchronized, while
 * Stack's own methods are synchronized as part of Vector. popAllActivityExceptOne walks a copy
 * from top to bottom, because removing from the stack while iterating it directly would disturb
 * the loop.
 */
package com.lantebex.app.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 界面栈：Base(Fragment)Activity 创建时入栈，finish 时出栈。
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/** 入栈（已在栈中则移到栈顶） */
	public void pushActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activityStack.remove(activity);
		activityStack.push(activity);
	}

	/** 出栈，不结束界面 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/** 栈顶界面，栈空返回 null */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 结束除 cls 类之外的所有界面 */
	public void popAllActivityExceptOne(Class<?> cls) {
		List<Activity> all = new ArrayList<Activity>(activityStack);
		for (int i = all.size() - 1; i >= 0; i--) {
			Activity activity = all.get(i);
			if (!activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}
}
