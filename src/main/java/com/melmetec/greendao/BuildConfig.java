package com.melmetec.greendao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
