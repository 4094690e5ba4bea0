package com.mivibex.hellospeed;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
