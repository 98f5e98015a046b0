package com.lorvinor.customer.app;

import com.lorvinor.customer.config.AppVariant;

import java.util.Map;

import okhttp3.CertificatePinner;

/**
 * Certificate pinning for the app's own api host: the pins the build variant gives.
 */
public final class SSLUtil {

    private SSLUtil() {
    }

    public static CertificatePinner getCertificatePinner() {
        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        for (Map.Entry<String, String[]> entry : AppVariant.getCertificatePins().entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
