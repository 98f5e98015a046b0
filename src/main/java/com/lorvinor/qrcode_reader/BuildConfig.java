package com.lorvinor.qrcode_reader;

public final class BuildConfig {
}
