package com.syrolin.playsdk.uidesign.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The media SDK's image view that loads its image from a link (Volley's network image view); the rounded
 * views draw on it.
 */
public class BaseImageView extends NetworkImageView {

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
