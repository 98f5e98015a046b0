/*
 * Base for a retry layout whose content container includes the branding layout; both are final
 * fields. The 1 passed to the superclass reserves one observer slot, which the subclass uses for
 * the nested branding binding.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class RetryBaseBinding extends ViewDataBinding {

    @NonNull
    public final BrandingBaseBinding brandingBinding;

    @NonNull
    public final LinearLayoutCompat contentLayout;

    public RetryBaseBinding(Object _bindingComponent, View _root, BrandingBaseBinding brandingBinding, LinearLayoutCompat contentLayout) {
        super(_bindingComponent, _root, 1);
        this.brandingBinding = brandingBinding;
        this.contentLayout = contentLayout;
    }
}
