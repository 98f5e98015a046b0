/*
 * Base binding for the error-message layout, exposing no views and, per the 0 passed up, observing
 * no local fields.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ErrorMessageBinding extends ViewDataBinding {

    public ErrorMessageBinding(Object _bindingComponent, View _root
        ) {
        super(_bindingComponent, _root, 0);
    }
}
