package com.lantebex.zhb.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
