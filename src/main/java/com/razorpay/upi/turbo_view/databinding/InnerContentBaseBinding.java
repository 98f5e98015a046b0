/*
 * Base binding that exposes a content layout and a nested TurboBankWarningBindingBase as final
 * fields, set once through the constructor. The 1 passed to the superclass reserves one observer
 * slot.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class InnerContentBaseBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayoutCompat contentLayout;

    @NonNull
    public final TurboBankWarningBindingBase innerBinding;

    public InnerContentBaseBinding(Object _bindingComponent, View _root, LinearLayoutCompat contentLayout, TurboBankWarningBindingBase innerBinding) {
        super(_bindingComponent, _root, 1);
        this.contentLayout = contentLayout;
        this.innerBinding = innerBinding;
    }
}
