package com.lorvinor.customer.auth.impl.auth;

public final class BuildConfig {
}
