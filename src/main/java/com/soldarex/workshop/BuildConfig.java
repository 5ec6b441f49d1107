package com.soldarex.workshop;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.soldarex.workshop";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 671;
    public static final String VERSION_NAME = "Production_0671 (prod)";
}
