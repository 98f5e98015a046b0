package com.lorvinor.connect;

public final class BuildConfig {
}
