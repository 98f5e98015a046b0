/*
 * Exposes the views of the bottom-sheet progress layout: a container, a progress button, a title,
 * a content area and the root. It also holds the view model bound to that layout. The inflate
 * methods resolve the layout through the data binding library, and the concrete subclass fills the
 * final fields and implements setViewModel.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

public abstract class BottomSheetProgressBinding2 extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final ProgressButton progressButton;
    @NonNull
    public final AppCompatTextView title;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ConstraintLayout rootLayout;
    /**
     * Written by the subclass's setViewModel; this class has no getter for it, so only subclasses
     * read it.
     */
    protected BottomSheetProgressViewModel viewModel;

    protected BottomSheetProgressBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout container, ProgressButton progressButton, AppCompatTextView title, LinearLayout contentLayout
        , ConstraintLayout rootLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.progressButton = progressButton;
        this.title = title;
        this.contentLayout = contentLayout;
        this.rootLayout = rootLayout;
    }
    public abstract void setViewModel(BottomSheetProgressViewModel viewModel);

    @NonNull
    public static BottomSheetProgressBinding2 inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        // Supplies the library's default binding component, so most callers need only this
        // overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static BottomSheetProgressBinding2 inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object component) {
        // The cast holds only while the bottom-sheet progress layout id resolves to a subclass of
        // this binding.
        return (BottomSheetProgressBinding2) ViewDataBinding.inflateInternal(inflater, LayoutIds.bottomSheetProgress, root, attachToRoot, component);
    }
}
