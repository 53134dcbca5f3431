/*
 * Static in/out animation ids shared by all callers until clear() resets them.
 */
package com.lantebex.app.helper;

/**
 * 下一次界面切换要用的进出动画资源；1 表示未设置。
 */
public class AnimCommon {

	public static int in = 1;
	public static int out = 1;

	/** 用过后恢复为未设置 */
	public static void clear() {
		in = 1;
		out = 1;
	}
}
