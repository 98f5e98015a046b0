package com.razorpay.upi.turbo_view;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.razorpay.upi.turbo_view";
  public static final String BUILD_TYPE = "prod";
  public static final String VERSION_NAME = "1.1.3";
  public static final Integer VERSION_CODE = 10;
}
