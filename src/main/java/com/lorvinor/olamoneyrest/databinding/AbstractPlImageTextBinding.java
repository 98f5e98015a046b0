/*
 * Exposes the ImageView icon and AppCompatTextView text of the LayoutIds.plImageText layout, plus
 * a protected PLViewModel slot that subclasses fill. Inflation goes through the static overloads,
 * the three-argument one adding DataBindingUtil's default component. The view fields are final and
 * set once in the constructor, while viewModel starts null and may be replaced later.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class AbstractPlImageTextBinding extends ViewDataBinding {

    @NonNull
    public final ImageView icon;
    @NonNull
    public final AppCompatTextView text;
    /**
     * Starts null; no setter is declared in this class, so filling it is left to subclasses.
     */
    protected PLViewModel viewModel;

    /**
     * icon comes before text; localFieldCount is given to the base class as the number of
     * observable fields it can listen to.
     */
    protected AbstractPlImageTextBinding(Object bindingComponent, View root, int localFieldCount, ImageView icon,
                                         AppCompatTextView text) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.text = text;
    }

    @NonNull
    public static AbstractPlImageTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                     ViewGroup viewGroup, boolean attachToParent) {
        // Passes DataBindingUtil's default component so callers need not supply one.
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractPlImageTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                     ViewGroup viewGroup, boolean attachToParent,
                                                     Object dataBindingComponent) {
        // attachToParent decides whether the inflated root is attached to viewGroup.
        return ViewDataBinding.inflateInternal(layoutInflater,
                LayoutIds.plImageText, viewGroup, attachToParent, dataBindingComponent);
    }

}
