package com.lorvinor.customer.app;

public final class BuildConfig {
}
