package dw.sdk.notification;

public final class BuildConfig {
  public static final String BUILD_TIME = "2026.08.01-00.00.00";
  public static final boolean DEBUG = false;
  public static final String GCID = "e84f39799513e15ded08387d4510a0ab3e3a916a";
  public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.notification";
  public static final String SDK_NAME = "sdk-notification";
  public static final String SDK_VERSION = "local-build";
  public static final String BUILD_TYPE = "release";
}
