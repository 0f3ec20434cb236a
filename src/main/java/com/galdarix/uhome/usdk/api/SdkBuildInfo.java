/*
 * Fixed build constants for this SDK module: application id, flavor, debug flag and version name
 * and code.
 */
package com.galdarix.uhome.usdk.api;

public final class SdkBuildInfo {
    public static final String APPLICATION_ID = "com.galdarix.uhome.usdk.api";
    public static final String FLAVOR = "buildPhone";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "4.1.01";
    public static final int VERSION_CODE = 4;
    public static final String FLAVOR_SUFFIX = "";
}
