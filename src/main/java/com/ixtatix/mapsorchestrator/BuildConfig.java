package com.ixtatix.mapsorchestrator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
