package com.lorvinor.customer;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lorvinor.customer";
}
