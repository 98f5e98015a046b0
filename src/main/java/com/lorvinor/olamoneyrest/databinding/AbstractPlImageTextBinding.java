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

/**
 * Base for the image and text layout. The views are fixed at construction, and the view model is
 * stored by subclasses.
 */
public abstract class AbstractPlImageTextBinding extends ViewDataBinding {

    @NonNull
    public final ImageView icon;
    @NonNull
    public final AppCompatTextView text;
    /**
     * Only written by setViewModel in the subclass, and null until then.
     */
    protected PLViewModel viewModel;

    protected AbstractPlImageTextBinding(Object obj, View root, int i, ImageView imageView,
                                         AppCompatTextView textTypeTextView) {
        super(obj, root, i);
        this.icon = imageView;
        this.text = textTypeTextView;
    }

    @NonNull
    public static AbstractPlImageTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                     ViewGroup viewGroup, boolean z) {
        // Uses the default binding component set through DataBindingUtil.
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractPlImageTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                     ViewGroup viewGroup, boolean z,
                                                     Object dataBindingComponent) {
        // z decides whether the inflated root is attached to viewGroup.
        return ViewDataBinding.inflateInternal(layoutInflater,
                LayoutIds.plImageText, viewGroup, z, dataBindingComponent);
    }

}
