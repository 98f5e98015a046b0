package de.greenrobot.common;

public final class BuildConfig {
}
