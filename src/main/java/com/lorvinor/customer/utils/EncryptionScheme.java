/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. The key is the string's
 * bytes in the platform default charset, so it must encode to a valid AES key length. encrypt
 * returns Base64 text, or null if the cipher fails. decrypt takes raw cipher bytes, not Base64,
 * and returns an empty string on failure, so encrypt's output must be Base64-decoded before
 * decrypt can use it.
 */
package com.lorvinor.customer.utils;

import android.util.Base64;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.watson.WatsonLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionScheme {

    /**
     * Failures are logged to both OLog and WatsonLogger rather than thrown. The result uses the
     * platform default charset.
     */
    public static String decrypt(byte[] cipherText, String key) {
        byte[] decryptedText = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            decryptedText = cipher.doFinal(cipherText);
        } catch (Exception e) {
            OLog.logError(e, "decrypt failed");
            WatsonLogger.logMessage(OlaApp.appContext, "decrypt failed");
        }
        return decryptedText != null ? new String(decryptedText) : "";
    }

    /**
     * The appended "|" becomes part of the ciphertext and is not removed by decrypt.
     */
    public static String encryptWithProdKey(String planText) {
        // Append the '|' delimiter before encrypting
        planText = planText + "|";
        return encrypt(planText, "YOUR_AES_KEY_16B");
    }

    public static String encrypt(String plainText, String keyStr) {
        SecretKeySpec key;
        Cipher cipher;
        byte[] cipherText;
        String str = null;

        // The key spec is built outside the try block, so an invalid key here throws instead of
        // returning null.
        byte[] keyBytes = keyStr.getBytes();
        key = new SecretKeySpec(keyBytes, "AES");

        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipherText = cipher.doFinal(plainText.getBytes());
            // Base64.DEFAULT inserts line breaks in long output and ends it with a newline.
            str = new String(Base64.encode(cipherText, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
