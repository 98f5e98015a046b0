package com.lorvinor.customer.daltetia;

public final class BuildConfig {
}
