package com.razorpay.upi.turbo_view;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * Encrypts and decrypts strings with AES/GCM. The key and IV come in as strings whose UTF-8 bytes
 * are copied into fixed 32-byte and 16-byte buffers, and ciphertext travels as Base64.
 */
@Keep
public class UtilCryptLib {

    Cipher _cx;

    byte[] _key, _iv;

    /**
     * If the padding lookup throws, it is only logged and all three fields stay null, so encrypt
     * or decrypt would then throw NullPointerException.
     */
    public UtilCryptLib() throws NoSuchAlgorithmException {
        try {
            _cx = Cipher.getInstance("AES/GCM/NoPadding");
            _key = new byte[32];
            _iv = new byte[16];
        } catch (NoSuchPaddingException e) {
            Log.e("EXCEPTION", e.getMessage(), e);
        }
    }

    private String encryptDecrypt(String inputText, String encryptionKey,
                                  CryptMode mode, String initVector) throws
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {

        String out = "";
        int len = encryptionKey.getBytes(StandardCharsets.UTF_8).length; // length of the key	provided

        int i_len = initVector.getBytes(StandardCharsets.UTF_8).length;

        // Key bytes past 32 are dropped. A shorter key fills only the front of _key, and the
        // remaining bytes are zero; a 20-byte key, for
        // example, sets bytes 0 to 19 only.
        if (encryptionKey.getBytes(StandardCharsets.UTF_8).length > _key.length)
            len = _key.length;

        // The IV is cut to 16 bytes the same way, so encrypt and decrypt agree as long as both
        // receive the same IV string.
        if (initVector.getBytes(StandardCharsets.UTF_8).length > _iv.length)
            i_len = _iv.length;

        Arrays.fill(_key, (byte) 0);
        Arrays.fill(_iv, (byte) 0);
        System.arraycopy(encryptionKey.getBytes(StandardCharsets.UTF_8), 0, _key, 0, len);
        System.arraycopy(initVector.getBytes(StandardCharsets.UTF_8), 0, _iv, 0, i_len);

        SecretKeySpec keySpec = new SecretKeySpec(_key, "AES"); // Create a new	SecretKeySpec for	the specified	key data and algorithm name.

        IvParameterSpec ivSpec = new IvParameterSpec(_iv); // Create a new IvParameterSpec instance with	the bytes from the specified buffer iv			used as	initialization vector.


        // encryption
        if (mode.equals(CryptMode.ENCRYPT)) {

            // NO_WRAP keeps the Base64 output on a single line, so it can sit inside a JSON string
            // unchanged.
            _cx.init(Cipher.ENCRYPT_MODE,		keySpec, ivSpec); // Initialize this cipher instance

            byte[] results = _cx.doFinal(inputText.getBytes(StandardCharsets.UTF_8)); // Finish multi-part	transformation (encryption)

            out = Base64.encodeToString(results, Base64.NO_WRAP); // ciphertext	// converted to string and assigned	to out string.

        }

        // decryption
        if (mode.equals(CryptMode.DECRYPT)) {

            _cx.init(Cipher.DECRYPT_MODE, keySpec,				ivSpec);

            // Decoding must use the same NO_WRAP format that encrypt produced.
            byte[] decodedValue = Base64.decode(inputText.getBytes(),	Base64.NO_WRAP);

            byte[] decryptedVal	= _cx.doFinal(decodedValue);	// Finish multi-part	transformation (decryption)

            out = new	String(decryptedVal);
        }		return out; // return encrypted/decrypted string
    }

    public String decrypt(String inputText, String encryptionKey, String iv) throws
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {

        return encryptDecrypt(inputText, encryptionKey, CryptMode.DECRYPT, iv);

    }

    public String encrypt(String inputText, String encryptionKey, String iv) throws
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {

        return encryptDecrypt(inputText, encryptionKey, CryptMode.ENCRYPT, iv);

    }

    /**
     * Makes 16 random bytes and hex-encodes them into 32 characters. A size of 32 or more returns
     * all 32; a smaller size returns a prefix, so a size of 12 gives 12 hex characters, which is 6
     * random bytes. A negative size throws StringIndexOutOfBoundsException.
     */
    public static String generateRandomIV(int size) {
        SecureRandom ranGen = new SecureRandom();
        byte[] aesKey = new byte[16];
        ranGen.nextBytes(aesKey);
        StringBuffer result = new StringBuffer();
        for (byte b : aesKey) {
            result.append(String.format("%02x", b)); //convert to hex
        }
        if (size > result.toString().length()) {
            return result.toString();
        } else {
            return result.toString().substring(0, size);
        }
    }

    /**
     * Reads a cached value kept as Base64 of its GZIP-compressed UTF-8 text. Null for a null value
     * or one that is not in that form.
     */
    public static String decompressAndDecode(String value) {
        if (value == null) return null;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Chooses which branch encryptDecrypt runs; each value runs only its own branch.
     */
    public enum CryptMode {
        ENCRYPT,
        DECRYPT;
    }
}
