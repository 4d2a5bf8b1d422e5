package dw.sdk.payment.google_iab;

public final class BuildConfig {
  public static final String BUILD_TIME = "2025.08.12-20.50.45";
  public static final boolean DEBUG = false;
  public static final String GCID = "9d2ba94ce53183dcecbe5f1dd2e465a630388ad6";
  public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.payment.google_iab";
  public static final String SDK_NAME = "sdk-payment-googleiab";
  public static final String SDK_VERSION = "25.9.1-beta";
  public static final String BUILD_TYPE = "release";
}
