package com.lorvinor.customer.utils;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * checksum related methods/utils
 */
public class CheckMate {

    /**
     * Generates SHA-1 checksum for given byte array data.
     * The final result will be converted to Base64 format.
     *
     * @param dataBytes byte
     * @return String
     * @throws Exception Exception
     */
    public static String sha1Base64(byte[] dataBytes) throws Exception {
        // An unavailable algorithm throws NoSuchAlgorithmException through the throws clause.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.reset();
        md.update(dataBytes);
        byte[] output = md.digest();
        // A 20-byte SHA-1 digest becomes 28 Base64 characters; NO_WRAP keeps them on one line.
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }
}
