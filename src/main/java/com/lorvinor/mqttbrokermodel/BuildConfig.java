package com.lorvinor.mqttbrokermodel;

public final class BuildConfig {
}
