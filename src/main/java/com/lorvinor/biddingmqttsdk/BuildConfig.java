package com.lorvinor.biddingmqttsdk;

public final class BuildConfig {
}
