package dw.sdk.payment;

public final class BuildConfig {
  public static final String BUILD_TIME = "2025.08.12-20.17.03";
  public static final boolean DEBUG = false;
  public static final String GCID = "4dcf3a9693c2ceea2e26febc17287f8e1b257dbd";
  public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.payment";
  public static final String SDK_NAME = "sdk-payment";
  public static final String SDK_VERSION = "25.9.1-beta";
  public static final String BUILD_TYPE = "release";
}
