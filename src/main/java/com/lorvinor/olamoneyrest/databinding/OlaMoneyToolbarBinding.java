/*
 * Exposes the toolbar layout's nine views, among them the toolbar, title, subtitle, icon, both
 * dividers, the actions group, action text and footer text, together with the OLAMoneyVM bound to
 * it. The inflate methods resolve the layout through the data binding library. The concrete
 * subclass supplies the views to the protected constructor and declares the setter for the view
 * model, since this class declares none.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.models.OLAMoneyVM;

public abstract class OlaMoneyToolbarBinding extends ViewDataBinding {
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final View topDivider;
    @NonNull
    public final View bottomDivider;
    @NonNull
    public final LinearLayoutCompat actions;
    @NonNull
    public final TextView actionText;
    @NonNull
    public final TextView footerText;
    /**
     * Written only by the subclass; it stays null until that subclass's setViewModel runs.
     */
    protected OLAMoneyVM viewModel;

    protected OlaMoneyToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Toolbar toolbar, TextView title, TextView subtitle, ImageView icon, View topDivider
        , View bottomDivider, LinearLayoutCompat actions, TextView actionText, TextView footerText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
        this.actions = actions;
        this.actionText = actionText;
        this.footerText = footerText;
    }

    @NonNull
    public static OlaMoneyToolbarBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        // Supplies the library's default binding component, so most callers need only this
        // overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static OlaMoneyToolbarBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object component) {
        // The cast holds only while the toolbar layout id resolves to a subclass of this binding.
        return (OlaMoneyToolbarBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.olaMoneyToolbar, root, attachToRoot, component);
    }
}
