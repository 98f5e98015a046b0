package com.lorvinor.batcher;

public final class BuildConfig {
}
