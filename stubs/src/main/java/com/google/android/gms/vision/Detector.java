// Stand-in for Detector of Google Play services vision: runs detect on each frame it receives and
// hands the detections to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Detector<T> {

    private final Object processorLock = new Object();
    private Processor<T> processor;

    @NonNull
    public abstract SparseArray<T> detect(@NonNull Frame frame);

    public boolean isOperational() {
        return true;
    }

    public boolean setFocus(int id) {
        return true;
    }

    public void release() {
        synchronized (processorLock) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
    }

    public void receiveFrame(@NonNull Frame frame) {
        SparseArray<T> items = detect(frame);
        Detections<T> detections = new Detections<>(items, frame.getMetadata(), isOperational());
        synchronized (processorLock) {
            if (processor == null) {
                throw new IllegalStateException("Detector processor must first be set with setProcessor in order to receive detection results.");
            }
            processor.receiveDetections(detections);
        }
    }

    public void setProcessor(@Nullable Processor<T> processor) {
        synchronized (processorLock) {
            if (this.processor != null) {
                this.processor.release();
            }
            this.processor = processor;
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(@NonNull Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;
        private final Frame.Metadata frameMetadata;
        private final boolean detectorIsOperational;

        public Detections(@NonNull SparseArray<T> detectedItems, @NonNull Frame.Metadata frameMetadata,
                          boolean detectorIsOperational) {
            this.detectedItems = detectedItems;
            this.frameMetadata = frameMetadata;
            this.detectorIsOperational = detectorIsOperational;
        }

        @NonNull
        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }

        @NonNull
        public Frame.Metadata getFrameMetadata() {
            return frameMetadata;
        }

        public boolean detectorIsOperational() {
            return detectorIsOperational;
        }
    }
}
