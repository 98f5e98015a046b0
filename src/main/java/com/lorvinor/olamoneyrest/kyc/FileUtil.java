package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Files of the document capture flow. Pictures are written as PNGs to a "captures" folder in the
 * app cache; the URI of each picture of the current request is kept in the intent extras, one slot
 * per image of the request, so the crop and review screens find it.
 */
public final class FileUtil {

    private static final String CAPTURE_FOLDER = "captures";
    private static final String IMAGE_URIS = "captured_image_uris";

    private FileUtil() {
    }

    public static String generateFileName() {
        return "capture_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
    }

    public static File saveBitmap(Context context, String fileName, Bitmap bitmap) throws IOException {
        File file = new File(captureFolder(context), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Unable to write " + fileName);
            }
        }
        return file;
    }

    public static File saveBitmapToFile(Context context, String fileName, Bitmap bitmap) throws IOException {
        return saveBitmap(context, fileName, bitmap);
    }

    /**
     * Keeps uri for image stepIndex of a request of stepCount images.
     */
    public static void saveImageUri(Intent intent, String uri, int stepIndex, int stepCount) {
        String[] uris = intent.getStringArrayExtra(IMAGE_URIS);
        if (uris == null || uris.length != stepCount) {
            String[] resized = new String[Math.max(stepCount, stepIndex + 1)];
            if (uris != null) {
                System.arraycopy(uris, 0, resized, 0, Math.min(uris.length, resized.length));
            }
            uris = resized;
        }
        uris[stepIndex] = uri;
        intent.putExtra(IMAGE_URIS, uris);
    }

    /**
     * The cropped picture takes the place of the captured one.
     */
    public static void saveCrop(Intent intent, String uri, int stepIndex, int stepCount) {
        saveImageUri(intent, uri, stepIndex, stepCount);
    }

    public static String getImagePath(Intent intent, int imageIndex) {
        String[] uris = intent.getStringArrayExtra(IMAGE_URIS);
        return uris != null && imageIndex >= 0 && imageIndex < uris.length ? uris[imageIndex] : null;
    }

    public static String getStepImagePath(Intent intent, int stepIndex) {
        return getImagePath(intent, stepIndex);
    }

    /**
     * The pictures of the current request, in step order.
     */
    public static List<String> getImagePaths(Intent intent) {
        List<String> paths = new ArrayList<>();
        String[] uris = intent.getStringArrayExtra(IMAGE_URIS);
        if (uris != null) {
            for (String uri : uris) {
                if (uri != null) {
                    paths.add(uri);
                }
            }
        }
        return paths;
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    public static void deleteFile(Uri uri) {
        if (uri != null && uri.getPath() != null) {
            new File(uri.getPath()).delete();
        }
    }

    /**
     * Empties the capture folder before the first picture of a request.
     */
    public static void clearCache(Context context) {
        clearFolder(new File(context.getCacheDir(), CAPTURE_FOLDER));
    }

    /**
     * Removes the pictures once they have been uploaded.
     */
    public static void clearCaptures(Context context) {
        clearFolder(new File(context.getCacheDir(), CAPTURE_FOLDER));
    }

    private static File captureFolder(Context context) throws IOException {
        File folder = new File(context.getCacheDir(), CAPTURE_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Unable to create " + folder);
        }
        return folder;
    }

    private static void clearFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
