/*
 * Exposes the title, subtitle and ProgressBar of the LayoutIds.progressSheet layout as public
 * final fields. It also holds a BottomSheetProgressViewModel that concrete subclasses store
 * through the abstract setViewModel. Callers inflate through the static overloads, then hand in
 * the view model. The view fields are set once by the constructor, while viewModel is null until
 * setViewModel runs.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

public abstract class AbstractProgressSheetBinding extends ViewDataBinding {

    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final AppCompatTextView titleText;
    /**
     * Null until a subclass's setViewModel stores a value.
     */
    protected BottomSheetProgressViewModel viewModel;

    /**
     * The order is titleText, subtitleText, progressBar, which differs from the field order above.
     * The two AppCompatTextView slots can be swapped without a compile error.
     */
    protected AbstractProgressSheetBinding(Object bindingComponent, View root, int localFieldCount, AppCompatTextView titleText,
                                           AppCompatTextView subtitleText, ProgressBar progressBar) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.progressBar = progressBar;
    }

    @NonNull
    public static AbstractProgressSheetBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                       ViewGroup viewGroup, boolean attachToParent) {
        // Uses the default binding component. attachToParent decides whether the root is attached.
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractProgressSheetBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                       ViewGroup viewGroup, boolean attachToParent, Object dataBindingComponent) {
        // Inflates LayoutIds.progressSheet with the given inflater; dataBindingComponent passes
        // through unchanged.
        return ViewDataBinding.inflateInternal(layoutInflater, LayoutIds.progressSheet, viewGroup,
                attachToParent, dataBindingComponent);
    }


    /**
     * Has no body here, so every concrete binding must provide one and decide how the view model
     * is stored.
     */
    public abstract void setViewModel(BottomSheetProgressViewModel viewModel);

}
