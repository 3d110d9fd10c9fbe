package com.ellavik.myplex.rio;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
