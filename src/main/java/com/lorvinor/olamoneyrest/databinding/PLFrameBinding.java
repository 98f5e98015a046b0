/*
 * Exposes a single FrameLayout container from the pl_frame layout and holds a PLViewModel for
 * subclasses; inflation creates the layout detached, with a null root and attachToRoot false.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class PLFrameBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout frameContainer;

    protected PLViewModel viewModel;

    /**
     * The container is stored as given; the base constructor receives the root and the local field
     * count.
     */
    protected PLFrameBinding(Object _bindingComponent, View _root, int _localFieldCount, 
                             FrameLayout frameContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameContainer = frameContainer;
    }

    /**
     * Passes the default binding component to the deprecated overload, which does the inflation.
     */
    @NonNull
    public static PLFrameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PLFrameBinding inflate(@NonNull LayoutInflater inflater, 
                                         @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, LayoutIds.pl_frame, null, false, bindingComponent);
    }
}
