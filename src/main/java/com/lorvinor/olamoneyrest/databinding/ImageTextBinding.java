/*
 * Exposes an icon and a text label from the image_text layout, with inflate overloads that build
 * the layout under an optional parent and can attach it straight away.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;

public abstract class ImageTextBinding extends ViewDataBinding {

    @NonNull
    public final ImageView icon;

    @NonNull
    public final AppCompatTextView label;

    /**
     * A subclass passes the two views it has found in the inflated hierarchy; the local field
     * count goes to ViewDataBinding unchanged.
     */
    protected ImageTextBinding(Object _bindingComponent, View _root, int _localFieldCount, 
                               ImageView icon, AppCompatTextView label) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.label = label;
    }

    /**
     * With a null root the view is inflated detached and attachToRoot has no effect.
     */
    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater, 
                                           @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated variant that takes an explicit binding component; the three-argument form fills
     * in the default.
     */
    @Deprecated
    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater, 
                                           @Nullable ViewGroup root, boolean attachToRoot, 
                                           @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, LayoutIds.image_text, root, attachToRoot, bindingComponent);
    }
}
