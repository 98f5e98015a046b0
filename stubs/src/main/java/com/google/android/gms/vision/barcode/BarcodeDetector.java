// Stand-in for BarcodeDetector of Google Play services vision. The library's decoder is a native module that the
// Play services app downloads; here each frame's grey image is decoded by ZXing's core instead, for the formats
// the detector is built with.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeDetector extends Detector<Barcode> {

    /** The library's format constants and ZXing's names for them, in the same order. */
    private static final int[] FORMATS = {Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR,
            Barcode.DATA_MATRIX, Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE, Barcode.UPC_A,
            Barcode.UPC_E, Barcode.PDF417, Barcode.AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private final int formats;
    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        this.formats = formats;
        List<BarcodeFormat> wanted = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if (formats == Barcode.ALL_FORMATS || (formats & FORMATS[i]) != 0) {
                wanted.add(ZXING_FORMATS[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public int getBarcodeFormats() {
        return formats;
    }

    /** The barcode in the frame's grey image (its first width x height bytes), as one detection; none when no code
     * of the detector's formats is found. */
    @NonNull
    @Override
    public SparseArray<Barcode> detect(@NonNull Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        SparseArray<Barcode> found = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        ByteBuffer data = frame.getGrayscaleImageData();
        if (data == null || width <= 0 || height <= 0) {
            return found;
        }
        byte[] grey = new byte[width * height];
        ByteBuffer image = data.duplicate();
        image.rewind();
        image.get(grey);
        Result result;
        synchronized (reader) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(grey, width, height, 0, 0, width, height, false))));
            } catch (ReaderException none) {
                return found;
            } finally {
                reader.reset();
            }
        }
        int format = Barcode.QR_CODE;
        for (int i = 0; i < ZXING_FORMATS.length; i++) {
            if (ZXING_FORMATS[i] == result.getBarcodeFormat()) {
                format = FORMATS[i];
            }
        }
        ResultPoint[] points = result.getResultPoints() == null ? new ResultPoint[0] : result.getResultPoints();
        Point[] corners = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            corners[i] = new Point(Math.round(points[i].getX()), Math.round(points[i].getY()));
        }
        String text = result.getText();
        // Every value is typed as URL or TEXT here; the library also sorts values into other
        // kinds, such as contact info, email, phone, SMS, Wi-Fi and geo point.
        int valueFormat = text.startsWith("http://") || text.startsWith("https://") ? Barcode.URL : Barcode.TEXT;
        // At most one barcode per frame comes out here, always under key 0, while the library can
        // report several barcodes found in one frame.
        found.put(0, new Barcode(format, text, text, valueFormat, corners));
        return found;
    }

    /**
     * The library answers false until its native decoder is available on the device; this stub
     * always answers true.
     */
    @Override
    public boolean isOperational() {
        return true;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        /**
         * The context is ignored here; the library uses it to load its detector.
         */
        public Builder(@NonNull Context context) {
        }

        @NonNull
        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        @NonNull
        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
