/*
 * Exposes the ImageView icon and TextView text of the LayoutIds.iconText layout as public final
 * fields set by the constructor. The inflate overloads build the view tree and return its binding
 * as this type, and the three-argument overload only adds DataBindingUtil's default component
 * before forwarding.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;

public abstract class AbstractIconTextBinding extends ViewDataBinding {

    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView text;

    /**
     * A subclass must supply icon before text. Both are stored as given, and localFieldCount goes
     * to the base class as its count of observable fields.
     */
    protected AbstractIconTextBinding(Object bindingComponent, View root, int localFieldCount, ImageView icon, TextView text) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.text = text;
    }

    @NonNull
    public static AbstractIconTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                  ViewGroup viewGroup, boolean attachToParent) {
        // Uses the default binding component. attachToParent decides whether the root is attached to viewGroup.
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractIconTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                  ViewGroup viewGroup, boolean attachToParent, Object dataBindingComponent) {
        // Inflates LayoutIds.iconText with the given inflater and returns the binding for it.
        return ViewDataBinding.inflateInternal(layoutInflater, LayoutIds.iconText, viewGroup,
                attachToParent, dataBindingComponent);
    }
}
