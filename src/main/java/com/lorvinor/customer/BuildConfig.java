package com.lorvinor.customer;

public final class BuildConfig {
}
