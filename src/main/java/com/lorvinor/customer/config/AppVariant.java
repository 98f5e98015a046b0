/*
 * Static holder for HTTP client setup. init must run first to create the configurer; until it
 * does, configureClient leaves builders untouched. getCertificatePins returns a new map on each
 * call, mapping one host to two SHA-256 pins passed through SSLKeyWrapper.copyKeys.
 */
package com.lorvinor.customer.config;

import android.content.Context;

import com.lorvinor.customer.app.SSLKeyWrapper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import yoda.network.HttpClientConfigurer;

public class AppVariant {

    private static HttpClientConfigurer sslConfigurator;

    public static void init(Context context) {
        sslConfigurator = new HttpClientConfigurer(context);
    }

    public static void configureClient(OkHttpClient.Builder builder) {
        if (sslConfigurator != null) {
            sslConfigurator.configure(builder);
        }
    }

    public static Map<String, String[]> getCertificatePins() {
        Map<String, String[]> pins = new HashMap<>();
        pins.put("apps2.example",
                new SSLKeyWrapper().copyKeys(
                        "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=",
                        "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA="));
        return pins;
    }

    public static void applyDefaults(java.util.Map<String, String> params) {
    }
}
