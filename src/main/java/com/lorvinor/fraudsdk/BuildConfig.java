package com.lorvinor.fraudsdk;

public final class BuildConfig {
}
