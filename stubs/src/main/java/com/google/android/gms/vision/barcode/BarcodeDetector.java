// Stand-in for BarcodeDetector of Google Play services vision. The decoder is a native module that
// the Play services app downloads, and the JVM host has none: like a device still without the
// module, the detector is not operational and finds no barcodes.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public final class BarcodeDetector extends Detector<Barcode> {

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    public int getBarcodeFormats() {
        return formats;
    }

    @NonNull
    @Override
    public SparseArray<Barcode> detect(@NonNull Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        return new SparseArray<>();
    }

    @Override
    public boolean isOperational() {
        return false;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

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
