package com.lorvinor.olachatsdk;

public final class BuildConfig {
}
