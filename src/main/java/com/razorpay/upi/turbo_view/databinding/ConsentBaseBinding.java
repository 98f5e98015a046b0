/*
 * Abstract binding with no view fields and, through the 0 passed up, no observed fields.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ConsentBaseBinding extends ViewDataBinding {

    public ConsentBaseBinding(Object _bindingComponent, View _root) {
        super(_bindingComponent, _root, 0);
    }
}
