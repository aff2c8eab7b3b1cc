package com.lanmenex.activity.newone.aktobe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
