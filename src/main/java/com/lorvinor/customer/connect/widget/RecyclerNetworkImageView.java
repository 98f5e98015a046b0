/*
 * A Volley NetworkImageView that remembers the last URL and ImageLoader passed to setImageUrl.
 * When the view is attached to a window again and its BitmapDrawable no longer holds a bitmap, it
 * requests the same image again before the normal attach handling runs.
 */
package com.lorvinor.customer.connect.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class RecyclerNetworkImageView extends NetworkImageView {
    private String imageUrl;
    private ImageLoader imageLoader;

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Kept so onAttachedToWindow can repeat the request; each call overwrites them, so only
        // the latest URL and loader are replayed.
        this.imageUrl = url;
        this.imageLoader = imageLoader;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onAttachedToWindow() {
        Drawable d = getDrawable();
        // Only a BitmapDrawable whose bitmap is gone triggers a reload; a null drawable or any
        // other drawable type is left as is.
        if (d != null && d instanceof BitmapDrawable) {
          if (((BitmapDrawable) d).getBitmap() == null) {
              // Reload the image when the drawable has lost its bitmap
              super.setImageUrl(imageUrl, imageLoader);
          }
        }
        super.onAttachedToWindow();
    }

    public RecyclerNetworkImageView(Context context) {
        super(context);
    }
    public RecyclerNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public RecyclerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
