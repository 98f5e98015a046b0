package com.razorpay.upi;

public final class BuildConfig {

    public static final String LUMBERJACK = "https://lumberjack.payments.example/v1/track";
    public static final String LIBRARY_PACKAGE_NAME = "com.razorpay.upi";
    public static final boolean DEBUG = false;

    public static final String WRAPPER_SDK_TIMEOUT_ERROR_CODE = "2P_SDK_TIMEOUT";

    public static final String BUILD_TYPE = "prod";

    public static final String BASE_URL = "https://api.payments.example/";
    public static final String FLAVOR = "razorpay2P";

    public static final Integer VERSION_CODE = 30;
    public static final String VERSION_NAME = "2.0.0";

    public static final String DEFAULT_ERROR_CODE = "2P_SDK_ERROR";

    public static final String SENTRY_DSN = "YOUR_SENTRY_DSN";

    public static final String SDK = "twoParty_axis";
    public static final String HANDLE = "axisbank";

    public static final boolean IS_SDK_EMM_REQUIRED = false;


}
