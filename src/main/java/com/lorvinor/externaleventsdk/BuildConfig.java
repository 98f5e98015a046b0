package com.lorvinor.externaleventsdk;

public final class BuildConfig {
}
