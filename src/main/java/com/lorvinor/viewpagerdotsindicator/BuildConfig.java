package com.lorvinor.viewpagerdotsindicator;

public final class BuildConfig {
}
