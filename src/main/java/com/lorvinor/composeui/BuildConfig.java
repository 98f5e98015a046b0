package com.lorvinor.composeui;

public final class BuildConfig {
}
