package com.pelvavex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
