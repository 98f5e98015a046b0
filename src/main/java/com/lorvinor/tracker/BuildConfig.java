package com.lorvinor.tracker;

public final class BuildConfig {
}
