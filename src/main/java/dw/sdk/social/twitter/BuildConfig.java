package dw.sdk.social.twitter;

public final class BuildConfig {
  public static final String BUILD_TIME = "2024.08.23-17.33.23";
  public static final boolean DEBUG = false;
  public static final String GCID = "e865cdf0181a28aeaecc6f745d550dda4daefd6c";
  public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.social.twitter";
  public static final String SDK_NAME = "sdk-social-twitter";
  public static final String SDK_VERSION = "24.7.1";
  public static final String BUILD_TYPE = "release";
}
