package com.brasanix.finance;

public final class BuildConfig {
}
