package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;

/**
 * Base for a layout of two text views split by a separator view.
 */
public abstract class AbstractTwoTextBinding extends ViewDataBinding {

    @NonNull
    public final TextView first;
    @NonNull
    public final View separator;
    @NonNull
    public final TextView second;

    /**
     * The separator comes first among the views, ahead of the two texts.
     */
    protected AbstractTwoTextBinding(Object obj, View root, int i, View view,
                                     TextView textTypeTextView, TextView textTypeTextView2) {
        super(obj, root, i);
        this.separator = view;
        this.first = textTypeTextView;
        this.second = textTypeTextView2;
    }

    @NonNull
    public static AbstractTwoTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean z) {
        // Uses the default binding component. z decides whether the root is attached to viewGroup.
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractTwoTextBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean z, Object dataBindingComponent) {
        return ViewDataBinding.inflateInternal(
                layoutInflater, LayoutIds.twoText, viewGroup, z, dataBindingComponent);
    }


}
