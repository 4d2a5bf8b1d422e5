package kg.sdk.community;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String GCID = "512c83e13e569797a81c4fb622b3a68e8726989b";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.community";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "gog";
    public static final String SDK_VERSION = "24.12.0";
    public static final String SDK_NAME = "sdk-community";
    public static final String BUILD_TIME = "2024.08.28-19.08.51";
}
