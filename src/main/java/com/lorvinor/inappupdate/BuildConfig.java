package com.lorvinor.inappupdate;

public final class BuildConfig {
}
