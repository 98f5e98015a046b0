package com.lorvinor.communicationhub;

public final class BuildConfig {
}
