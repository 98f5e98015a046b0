/*
 * Lazily builds one RequestQueue per process and an ImageLoader on top of it, both made by the
 * first getInstance call. getInstance is synchronized so two first calls at once still build a
 * single instance.
 */
package com.syrolin.playsdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The media SDK's one Volley queue, and an image loader on it that keeps recent bitmaps in memory.
 */
public final class VolleyProvider {

    private static VolleyProvider instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleyProvider(Context context) {
        // The application context lives as long as the process, so the queue keeps no activity
        // alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // With the default sizeOf each entry counts as 1, so this holds at most 40 bitmaps and
            // drops the least recently used one first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleyProvider getInstance(Context context) {
        // Only the first call's context is used; later context arguments are ignored.
        if (instance == null) {
            instance = new VolleyProvider(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
