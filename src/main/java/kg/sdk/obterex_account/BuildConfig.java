package kg.sdk.obterex_account;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String GCID = "4e29e669666b4061f09bff7ecc7281dff3dd879c";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.obterex_account";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_VERSION = "25.9.0";
    public static final String SDK_NAME = "obterex-account";
    public static final String BUILD_TIME = "2025.07.22-12.10.38";
}
