/*
 * Concrete binding for the branding layout: mapBindings finds the root, the secured-by text and
 * the logo, and the constructor hands them to the base fields. There are no variables, so after
 * the initial invalidation executeBindings only clears the dirty bit, and the views keep whatever
 * the layout gives them.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public final class TurboBrandingBinding extends BrandingBaseBinding {

    public static final SparseIntArray sViewsWithIds;

    static {
        // Slot 1 holds the secured-by text and slot 2 the logo. The constructor passes them in the
        // base's order of root, logo, text, so index 2 comes before index 1 in that call.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvSecuredBy, 1);
        sViewsWithIds.put(R.id.ivLogo, 2);
    }


    public long dirtyFlags = -1;

    public TurboBrandingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    public TurboBrandingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (LinearLayout) bindings[0],
                (AppCompatImageView) bindings[2],
                (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
        // Clears the tag left on the root by the mapping, before setRootTag records this binding
        // on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
