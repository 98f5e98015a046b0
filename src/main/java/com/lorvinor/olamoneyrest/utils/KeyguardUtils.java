package com.lorvinor.olamoneyrest.utils;

/**
 * Device-credential (keyguard) checks used by the wallet's web pages.
 */
public class KeyguardUtils {

    /**
     * Result of a device-credential check.
     */
    public interface AuthCallback {
        void onSuccess();

        void onFailure();
    }
}
