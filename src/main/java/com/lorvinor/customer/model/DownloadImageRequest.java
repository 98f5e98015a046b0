/*
 * Volley image request that passes url, size limits, scale type, decode config and listeners
 * straight to ImageRequest and supplies its own header map.
 */
package com.lorvinor.customer.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public class DownloadImageRequest extends ImageRequest {
    private static final String AUTH_HEADER_KEY = "Authorization";
    private static final String AUTH_HEADER_VALUE = "consumerapps %s";

    public DownloadImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
    }

    /**
     * Returns a fresh empty map on every call, so Volley sends this request with no headers added
     * by this class.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<>();
    }
}
