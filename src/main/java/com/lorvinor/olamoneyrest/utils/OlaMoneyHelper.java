package com.lorvinor.olamoneyrest.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.lorvinor.customer.utils.EncryptionScheme;

/**
 * Reads the user id out of the encrypted payload the session keeps. The payload is made as
 * EncryptionScheme.encryptWithProdKey makes it: Base64 of AES/ECB over the id followed by a '|'
 * delimiter, with the same key.
 */
public final class OlaMoneyHelper {

    /** The key of EncryptionScheme.encryptWithProdKey. */
    private static final String PAYLOAD_KEY = "YOUR_AES_KEY_16B";

    private OlaMoneyHelper() {
    }

    /**
     * The id inside the payload, up to its '|' delimiter; null for an empty payload or one that
     * does not decrypt.
     */
    public static String decryptPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        byte[] cipherText;
        try {
            cipherText = Base64.decode(payload, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String plain = EncryptionScheme.decrypt(cipherText, PAYLOAD_KEY);
        if (TextUtils.isEmpty(plain)) {
            return null;
        }
        int end = plain.indexOf('|');
        return end >= 0 ? plain.substring(0, end) : plain;
    }
}
