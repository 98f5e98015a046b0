/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package fileupload.sdk.core.util;

import android.content.Context;

import com.lorvinor.fileupload.ui.widgets.RectangleMask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileUtils {
    private static final String CAPTURE_FOLDER = "captures";

    private FileUtils() {
    }

    public static String generateFileName() {
        return "capture_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date()) + ".png";
    }

    /** Writes the bytes to a file of the app's cache; null when it can't be written. */
    public static File saveImage(Context context, String fileName, byte[] data) {
        File folder = new File(context.getCacheDir(), CAPTURE_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** Rect_landscape, Rect_portrait and Rect_square frame a document; any other frame type is free. */
    public static RectangleMask.ORIENTATION frameTypeToOrientation(String frameType) {
        if ("Rect_landscape".equalsIgnoreCase(frameType)) {
            return RectangleMask.ORIENTATION.LANDSCAPE;
        } else if ("Rect_portrait".equalsIgnoreCase(frameType)) {
            return RectangleMask.ORIENTATION.PORTRAIT;
        } else if ("Rect_square".equalsIgnoreCase(frameType)) {
            return RectangleMask.ORIENTATION.SQUARE;
        }
        return RectangleMask.ORIENTATION.FREE;
    }
}
