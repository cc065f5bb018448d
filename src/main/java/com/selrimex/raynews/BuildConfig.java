package com.selrimex.raynews;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
