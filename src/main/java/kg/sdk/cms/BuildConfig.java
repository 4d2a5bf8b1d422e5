package kg.sdk.cms;

public final class BuildConfig {
    public static final String BUILD_TIME = "2024.09.24-15.48.41";
    public static final boolean DEBUG = false;
    public static final String GCID = "49c1ed7559bccafed2ac4e2080f8f070c271d763";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.cms";
    public static final String SDK_NAME = "sdk-cms";
    public static final String SDK_VERSION = "24.13.0";
    public static final String BUILD_TYPE = "release";
}
