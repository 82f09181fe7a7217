package com.cmsc.cmmusic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
