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

/**
 * Base for a layout of an icon and one text view, both fixed at construction.
 */
public abstract class AbstractIconTextBinding extends ViewDataBinding {

    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView text;

    protected AbstractIconTextBinding(Object obj, View root, int i, ImageView imageView, TextView textTypeTextView) {
        super(obj, root, i);
        this.icon = imageView;
        this.text = textTypeTextView;
    }

    @NonNull
    public static AbstractIconTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                  ViewGroup viewGroup, boolean z) {
        // Uses the default binding component. z decides whether the root is attached to viewGroup.
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractIconTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                  ViewGroup viewGroup, boolean z, Object dataBindingComponent) {
        // Takes the component as a plain Object and hands it to inflateInternal.
        return ViewDataBinding.inflateInternal(layoutInflater, LayoutIds.iconText, viewGroup,
                z, dataBindingComponent);
    }
}
