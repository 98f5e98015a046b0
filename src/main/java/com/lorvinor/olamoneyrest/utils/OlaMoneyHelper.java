package com.lorvinor.olamoneyrest.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the user id out of the encrypted payload the session keeps. The payload is made as the
 * app's com.lorvinor.customer.utils.EncryptionScheme.encryptWithProdKey makes it: Base64 of AES/ECB over the id followed by a '|'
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
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PAYLOAD_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            plain = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return null;
        }
        if (TextUtils.isEmpty(plain)) {
            return null;
        }
        int end = plain.indexOf('|');
        return end >= 0 ? plain.substring(0, end) : plain;
    }
}
