package com.lorvinor.firebase;

public final class BuildConfig {
}
