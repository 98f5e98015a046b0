/*
 * Exposes the change-SIM layout's content container and its embedded branding binding. The count
 * of 1 passed up reserves one observed local field, which the concrete class uses for the included
 * branding binding.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ChangeSimBinding extends ViewDataBinding {

    @NonNull
    public final com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding includedBranding;
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat contentLayout;

    public ChangeSimBinding(Object _bindingComponent, View _root
         , com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding includedBranding
         , androidx.appcompat.widget.LinearLayoutCompat contentLayout
        ) {
        super(_bindingComponent, _root, 1);
        this.includedBranding = includedBranding;
        this.contentLayout = contentLayout;
    }
}
