package com.lorvinor.mqttola;

public final class BuildConfig {
}
