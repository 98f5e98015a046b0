package com.lorvinor.upi;

public final class BuildConfig {
}
