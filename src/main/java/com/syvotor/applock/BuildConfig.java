package com.syvotor.applock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
