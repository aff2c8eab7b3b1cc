package com.example.smoukinglib;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
