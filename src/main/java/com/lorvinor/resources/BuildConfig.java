package com.lorvinor.resources;

public final class BuildConfig {
}
