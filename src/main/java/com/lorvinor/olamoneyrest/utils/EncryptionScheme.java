package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the wallet's values at rest (session id, refresh token, recents) with AES-GCM. The key
 * is made at random on first use and kept in the app's private storage; an encrypted value is the
 * Base64 (no wrap) of the 12-byte IV followed by the cipher text and tag.
 */
public class EncryptionScheme {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String PREFS = "om_local_encryption";
    private static final String KEY_NAME = "key";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static SecretKey key;

    private static synchronized SecretKey key() throws GeneralSecurityException {
        if (key != null) {
            return key;
        }
        Context context = OlaClient.getAppContext();
        if (context == null) {
            throw new GeneralSecurityException("no context for the wallet key");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored != null) {
            key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        } else {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256, RANDOM);
            key = generator.generateKey();
            prefs.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        }
        return key;
    }

    /**
     * The encrypted form of plainText, or null when it can't be encrypted.
     */
    public static String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            OlaLog.logWarning("EncryptionScheme", "encrypt failed: " + e);
            return null;
        }
    }

    /**
     * The plain text of a value made by encrypt; "" when it can't be read (another key, or
     * changed data).
     */
    public static String decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            OlaLog.logWarning("EncryptionScheme", "decrypt failed: " + e);
            return "";
        }
    }
}
