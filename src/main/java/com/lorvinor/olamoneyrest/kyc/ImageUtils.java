/*
 * Image helpers: one dims or restores a view as it is disabled or enabled, the other decodes a
 * content URI into a smaller RGB_565 bitmap in two passes.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * Disabled views drop to 45% opacity and enabled views return to full; a null view is ignored.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {return;}

        view.setEnabled(enabled);
        if (enabled) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.45f);
        }
    }

    public static Bitmap loadSampledBitmap(Context context, Uri imageUri) throws IOException {
        // Returns null for a null context or a SecurityException; other open failures propagate as
        // IOException.
        if (context == null) {return null;}
        InputStream stream = null;

        try {
            stream = context.getContentResolver().openInputStream(imageUri);
        } catch (SecurityException se) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads dimensions without allocating pixels. It consumes the stream,
        // so a second stream is opened for the real decode.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(stream, null, options);
        stream.close();

        if (options.outWidth == -1 || options.outHeight == -1) {
            return null;
        }

        int maxAllowed = 1280;
        int userImageSize = Math.max(options.outWidth, options.outHeight);
        // Integer division: a 3000x2000 image gives 3000/1280 = 2, so scale 2.0. A longest side up
        // to 1280 keeps 1.0.
        double scale = userImageSize > maxAllowed ? userImageSize/maxAllowed : 1.0d;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = computeSampleSize(scale);
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        stream = context.getContentResolver().openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
        stream.close();

        return bitmap;
    }

    /**
     * Rounds down to a power of two: scale 3 gives 2, 5 gives 4, and anything below 1 gives 1.
     */
    private static int computeSampleSize(final double scale) {
        int sampleSize = Integer.highestOneBit((int) Math.floor(scale));
        return (sampleSize == 0) ? 1 : sampleSize;
    }
}
