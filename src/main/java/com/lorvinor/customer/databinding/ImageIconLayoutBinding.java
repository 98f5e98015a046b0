/*
 * Wraps a layout whose root is a single AppCompatImageView and exposes that same view both as the
 * root and as image. inflate creates it from item_image_icon_layout, and bind wraps an existing
 * view.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.lorvinor.customer.R;

public final class ImageIconLayoutBinding {
    @NonNull
    public final AppCompatImageView image;
    @NonNull
    private final AppCompatImageView rootView;

    private ImageIconLayoutBinding(@NonNull AppCompatImageView appCompatImageView, @NonNull AppCompatImageView appCompatImageView2) {
        this.rootView = appCompatImageView;
        this.image = appCompatImageView2;
    }

    @NonNull
    public static ImageIconLayoutBinding bind(@NonNull View view) {
        // No child lookup is needed because the root is the image. A null view raises a
        // NullPointerException naming rootView, and a root of another class fails the cast.
        if (view != null) {
            AppCompatImageView appCompatImageView = (AppCompatImageView) view;
            return new ImageIconLayoutBinding(appCompatImageView, appCompatImageView);
        }
        throw new NullPointerException("rootView");
    }

    @NonNull
    public static ImageIconLayoutBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * When z is true, viewGroup must be non-null because the view is added to it directly. The
     * one-argument form passes null and false.
     */
    @NonNull
    public static ImageIconLayoutBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.item_image_icon_layout, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public AppCompatImageView getRoot() {
        return this.rootView;
    }
}
