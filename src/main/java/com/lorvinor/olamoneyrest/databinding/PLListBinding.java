/*
 * Exposes the views of the list layout, a title, subtitle, icon, action text and a RecyclerView,
 * together with the PLViewModel bound to it. The inflate methods resolve the layout through the
 * data binding library. The concrete subclass fills the final fields and implements setViewModel.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class PLListBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView title;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final AppCompatTextView action;
    @NonNull
    public final RecyclerView list;
    /**
     * Written by the subclass's setViewModel; it stays null until a model is set.
     */
    protected PLViewModel viewModel;

    protected PLListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatTextView title, TextView subtitle, ImageView icon, AppCompatTextView action
        , RecyclerView list
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.action = action;
        this.list = list;
    }
    public abstract void setViewModel(PLViewModel viewModel);

    @NonNull
    public static PLListBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        // Supplies the library's default binding component, so most callers need only this
        // overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PLListBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object component) {
        // The cast holds only while the list layout id resolves to a subclass of this binding.
        return (PLListBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.plList, root, attachToRoot, component);
    }
}
