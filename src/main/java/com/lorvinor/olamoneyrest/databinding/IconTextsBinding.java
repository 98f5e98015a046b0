/*
 * Exposes an icon and two text views, a primary and a secondary one, for a layout that binds no
 * variables. The inflate methods resolve the layout through the data binding library, and the
 * concrete subclass supplies the views to the protected constructor.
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

public abstract class IconTextsBinding extends ViewDataBinding {
    @NonNull
    public final ImageView icon;
    @NonNull
    public final AppCompatTextView primaryText;
    @NonNull
    public final AppCompatTextView secondaryText;

    /**
     * Receives views already located by the subclass; the fields are final, so they are fixed for
     * the binding's lifetime.
     */
    protected IconTextsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView icon, AppCompatTextView primaryText, AppCompatTextView secondaryText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @NonNull
    public static IconTextsBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        // Supplies the library's default binding component, so most callers need only this
        // overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static IconTextsBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object component) {
        // The cast holds only while the icon-texts layout id resolves to a subclass of this
        // binding.
        return (IconTextsBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.iconTexts, root, attachToRoot, component);
    }

}
