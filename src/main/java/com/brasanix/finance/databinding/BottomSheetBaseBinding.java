/*
 * Abstract base binding for the bottom sheet layout that holds its five views and two variables,
 * data and loading. A subclass supplies the setters that store the variables and schedule a
 * rebind. The static inflate methods build the binding from LayoutIds.bottomSheet through
 * ViewDataBinding.inflateInternal and cast the result to this type.
 */
package com.brasanix.finance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brasanix.finance.LayoutIds;

import com.brasanix.finance.LayoutIds;
import com.brasanix.ola_finance.utils.BottomSheetData;

public abstract class BottomSheetBaseBinding extends ViewDataBinding {
    @NonNull
    public final Button submitButton;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    /**
     * These are written only by the subclass setters, and getData and getLoading return them as
     * last set, which is null until a setter runs.
     */
    protected BottomSheetData bottomSheetData;
    protected Boolean loading;

    /**
     * The subclass passes in the views after mapping them, so they are final for the life of the
     * binding.
     */
    protected BottomSheetBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                     Button submitButton, ImageView iconView, ProgressBar progressBar, TextView titleView,
                                     TextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.iconView = iconView;
        this.progressBar = progressBar;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    public abstract void setData(BottomSheetData bottomSheetData);

    public abstract void setLoading(Boolean loading);

    public BottomSheetData getData() {
        return bottomSheetData;
    }

    public Boolean getLoading() {
        return loading;
    }

    @NonNull
    public static BottomSheetBaseBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToParent) {
        // Delegates with the library's default binding component.
        return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static BottomSheetBaseBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToParent, Object component) {
        return (BottomSheetBaseBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.bottomSheet, root, attachToParent, component);
    }
}
