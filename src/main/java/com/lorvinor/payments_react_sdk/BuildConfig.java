package com.lorvinor.payments_react_sdk;

public final class BuildConfig {
}
