package com.lorvinor.lifecycle;

public final class BuildConfig {
}
