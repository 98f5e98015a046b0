/*
 * Base for a binding that exposes one TextView and keeps a PLViewModel for subclasses; it has no
 * inflate methods, so instances are created only through a concrete subclass.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class PLTextBinding extends ViewDataBinding {

    @NonNull
    public final TextView textView;

    protected PLViewModel viewModel;

    protected PLTextBinding(Object _bindingComponent, View _root, int _localFieldCount, 
                            TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }
}
