/*
 * Holds the three views of the branding strip: root layout, logo image and secured-by text, each
 * final and set once through the constructor. The 0 passed to the superclass declares no observed
 * fields, so this class tracks no data of its own.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class BrandingBaseBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final AppCompatImageView logoImage;

    @NonNull
    public final AppCompatTextView securedByText;

    public BrandingBaseBinding(Object _bindingComponent, View _root, LinearLayout rootLayout, AppCompatImageView logoImage, AppCompatTextView securedByText) {
        super(_bindingComponent, _root, 0);
        this.rootLayout = rootLayout;
        this.logoImage = logoImage;
        this.securedByText = securedByText;
    }
}
