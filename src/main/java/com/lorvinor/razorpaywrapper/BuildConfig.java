package com.lorvinor.razorpaywrapper;

public final class BuildConfig {
}
