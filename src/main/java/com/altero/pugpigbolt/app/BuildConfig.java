package com.altero.pugpigbolt.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.newsreader";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "art";
    public static final int VERSION_CODE = 1582053746;
    public static final String VERSION_NAME = "1.3";
}
