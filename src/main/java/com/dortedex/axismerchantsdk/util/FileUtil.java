package com.dortedex.axismerchantsdk.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.dortedex.axismerchantsdk.analytics.AxisLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Try to read the file from filesystem. If file not found then read it from assets
     */
    public static byte[] readFileBytes(Context context, String fileName) throws IOException {
        byte[] byteArray;
        // Any failure falls back to the assets, not only a missing file. If the asset read also
        // fails, its IOException reaches the caller.
        try {
            byteArray = readInternalFile(context, fileName);
        } catch (Exception exception) {
            AxisLogger.logException(TAG, "File not found.", exception);
            byteArray = readAssetFile(context, fileName);
        }

        return byteArray;
    }

    /**
     * Read a file from the filesystem
     */
    public static byte[] readInternalFile(Context context, String fileName) throws IOException {
        // getDir creates the "dortarix" directory if needed. A missing file throws
        // FileNotFoundException.
        File file = new File(context.getDir("dortarix", Context.MODE_PRIVATE), fileName);
        FileInputStream inputStream = new FileInputStream(file);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream byteStream = copyStream(outputStream, inputStream);
        return byteStream.toByteArray();
    }

    /**
     * Read a file from the assets directory
     * @return byte[] of file contents
     */
    public static byte[] readAssetFile(Context context, String assetName) throws IOException {
        // The asset must exist under this exact name, or open throws IOException.
        InputStream inputStream = context.getAssets().open(assetName, AssetManager.ACCESS_UNKNOWN);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream byteStream = copyStream(outputStream, inputStream);
        return byteStream.toByteArray();
    }

    /**
     * Copies the stream data from inputStream to outputStream
     */
    private static ByteArrayOutputStream copyStream(ByteArrayOutputStream outputStream, InputStream inputStream) throws IOException {
        int byteCount;
        // The 4096-byte buffer limits each read. The output grows to hold the whole file.
        byte[] buffer = new byte[1024 * 4]; // 4kb

        while ((byteCount = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, byteCount);
        }

        // Closing a ByteArrayOutputStream has no effect, so the returned stream can still be read.
        outputStream.close();
        inputStream.close();

        return outputStream;
    }


    /**
     * Get md5 checksum for a bytestream
     */
    public static String md5Hex(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(bytes);
        byte[] byteData = md.digest();

        // A 16-byte MD5 digest gives a 32-character lowercase hex string.
        StringBuilder sb = new StringBuilder();
        for (byte aByteData : byteData) {
            // The mask drops sign extension, so byte -1 becomes 255 and prints as "ff", not
            // "ffffffff".
            String hex = Integer.toHexString(0xff & aByteData); // convert byte to int and then to base 16 format
            // consistent 2 digit hex format
            while (hex.length() < 2) hex = "0" + hex;
            sb.append(hex);
        }

        return sb.toString();
    }


    /**
     * Writes data to an internal file.
     */
    public static void writeInternalFile(Context context, String fileName, byte[] data)  throws IOException {
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates any existing file, so earlier contents are replaced.
            fos = new FileOutputStream(new File(context.getDir("dortarix", Context.MODE_PRIVATE), fileName));
            fos.write(data);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }
}
