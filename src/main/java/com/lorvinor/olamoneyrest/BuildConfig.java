package com.lorvinor.olamoneyrest;

public final class BuildConfig {
}
