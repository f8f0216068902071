package com.belrelix.lipabookband;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.belrelix.lipabookband";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "lipaMobile";
    public final static int VERSION_CODE = 8;
    public final static String VERSION_NAME = "1.0.3";
    // Fields from product flavor: lipaMobile
    public final static String FLAVOR_brand = "lipa";
    public final static String FLAVOR_device = "mobile";
}
