/*
 * Holds the name string of the app's JPush message permission.
 */
package com.lantebex.zhb.activity;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE ="com.lantebex.zhb.activity.permission.JPUSH_MESSAGE";
	}
}
