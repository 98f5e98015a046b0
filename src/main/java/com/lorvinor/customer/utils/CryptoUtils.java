package com.lorvinor.customer.utils;

/**
 * Encrypts the secrets a request sends (passwords), with the app's production key.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static String encrypt(String plainText) {
        return EncryptionScheme.encryptWithProdKey(plainText);
    }
}
