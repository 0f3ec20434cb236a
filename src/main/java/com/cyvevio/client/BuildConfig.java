package com.cyvevio.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cyvevio.client";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "client";
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "1.2.01";
}
