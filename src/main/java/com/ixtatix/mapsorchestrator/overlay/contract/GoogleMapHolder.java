package com.ixtatix.mapsorchestrator.overlay.contract;

import com.google.android.m4b.maps.GoogleMap;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to a map to prevent memory leaks.
 */
public interface GoogleMapHolder {
    /**
     * The map may already be collected, so callers check get() for null.
     */
    WeakReference<GoogleMap> getGoogleMapWeakReference();
}
