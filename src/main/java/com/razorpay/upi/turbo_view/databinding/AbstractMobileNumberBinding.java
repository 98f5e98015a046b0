/*
 * Abstract data binding for the mobile number layout that keeps an included branding binding and
 * the container that hosts it.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractMobileNumberBinding extends ViewDataBinding {
    @NonNull
    public final BrandingBaseBinding brandingBinding;
    @NonNull
    public final LinearLayoutCompat container;

    public AbstractMobileNumberBinding(
            Object bindingComponent, View root, BrandingBaseBinding brandingBinding,
            LinearLayoutCompat container) {
        // Reserves one local field slot for observed objects; the subclass handles only slot 0,
        // which is the branding binding.
        super(bindingComponent, root, 1);
        this.brandingBinding = brandingBinding;
        this.container = container;
    }
}
