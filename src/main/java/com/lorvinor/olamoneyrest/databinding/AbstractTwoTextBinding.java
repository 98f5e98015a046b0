/*
 * Exposes two TextViews and a separator View from the LayoutIds.twoText layout as public final
 * fields set once by the constructor. The inflate overloads return the resulting binding typed as
 * this class. The separator is held as a plain View, so any widget type is accepted for it.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;

public abstract class AbstractTwoTextBinding extends ViewDataBinding {

    @NonNull
    public final TextView first;
    @NonNull
    public final View separator;
    @NonNull
    public final TextView second;

    /**
     * separator comes first, then first and second. Both TextViews share a type, so swapping them
     * still compiles but points each field at the other widget.
     */
    protected AbstractTwoTextBinding(Object bindingComponent, View root, int localFieldCount, View separator,
                                     TextView first, TextView second) {
        super(bindingComponent, root, localFieldCount);
        this.separator = separator;
        this.first = first;
        this.second = second;
    }

    @NonNull
    public static AbstractTwoTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean attachToParent) {
        // Uses the default binding component. attachToParent decides whether the root is attached to viewGroup.
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractTwoTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean attachToParent, Object dataBindingComponent) {
        // Inflates LayoutIds.twoText with the given inflater; dataBindingComponent is passed
        // through unchanged.
        return ViewDataBinding.inflateInternal(
                layoutInflater, LayoutIds.twoText, viewGroup, attachToParent, dataBindingComponent);
    }


}
