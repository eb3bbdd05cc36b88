package com.ralvalor.gpswaypoints;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
