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

/**
 * Base for the progress sheet: a title, a subtitle and a progress bar, plus a view model held for
 * subclasses.
 */
public abstract class AbstractProgressSheetBinding extends ViewDataBinding {

    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final AppCompatTextView titleText;
    protected BottomSheetProgressViewModel viewModel;

    /**
     * The order is title, subtitle, then progress bar, and subclasses must pass slots in this
     * order.
     */
    protected AbstractProgressSheetBinding(Object obj, View root, int i, AppCompatTextView titleText,
                                           AppCompatTextView subTitleText, ProgressBar progressBar) {
        super(obj, root, i);
        this.titleText = titleText;
        this.subtitleText = subTitleText;
        this.progressBar = progressBar;
    }

    @NonNull
    public static AbstractProgressSheetBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                       ViewGroup viewGroup, boolean z) {
        // Uses the default binding component. z decides whether the root is attached.
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractProgressSheetBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                       ViewGroup viewGroup, boolean z, Object dataBindingComponent) {
        return ViewDataBinding.inflateInternal(layoutInflater, LayoutIds.progressSheet, viewGroup,
                z, dataBindingComponent);
    }


    /**
     * Implementations store the model. The one in ProgressSheetBinding does not request a rebind.
     */
    public abstract void setViewModel(BottomSheetProgressViewModel viewModel);

}
