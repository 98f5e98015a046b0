package com.ixtatix.network;

public final class BuildConfig {
}
