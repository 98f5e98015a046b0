/*
 * Exposes the four views of the bottom-sheet button layout and the view model bound to it, so
 * callers can inflate the layout and reach the action button, icon, title and subtitle directly.
 * The inflate methods pass the layout id to the data binding library, which builds the concrete
 * subclass. That subclass fills the final view fields through the protected constructor and
 * decides what setViewModel does with the model.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

public abstract class BottomSheetButtonBinding extends ViewDataBinding {
    /**
     * Assigned by the subclass's setViewModel and null until then; getViewModel returns it as it
     * stands.
     */
    protected BottomSheetProgressViewModel viewModel;
    @NonNull
    public final AppCompatButton actionButton;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView subtitle;

    protected BottomSheetButtonBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatButton actionButton, ImageView icon, TextView title, TextView subtitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }
    public abstract void setViewModel(BottomSheetProgressViewModel viewModel);

    @NonNull
    public static BottomSheetButtonBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        // Supplies the library's default binding component, so most callers need only this
        // overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static BottomSheetButtonBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object component) {
        // The cast holds only while the bottom-sheet button layout id resolves to a subclass of
        // this binding.
        return (BottomSheetButtonBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.bottomSheetButton, root, attachToRoot, component);
    }

    public BottomSheetProgressViewModel getViewModel() {
        return viewModel;
    }
}
