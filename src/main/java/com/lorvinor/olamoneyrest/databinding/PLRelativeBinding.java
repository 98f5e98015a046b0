/*
 * Declares typed handles for a relative-layout screen: nine non-null views and a view model slot
 * that a subclass fills. The constructor first passes the binding component, root and local field
 * count to ViewDataBinding, then stores each view once.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class PLRelativeBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatButton appCompatButton;
    @NonNull
    public final AppCompatImageView appCompatImageView1;
    @NonNull
    public final RelativeLayout relativeLayout1;
    @NonNull
    public final AppCompatImageView appCompatImageView2;
    @NonNull
    public final RelativeLayout relativeLayout2;
    @NonNull
    public final TextView textView1;
    @NonNull
    public final AppCompatTextView appCompatTextView;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final TextView textView3;
    /**
     * Set only through a subclass setter; it is null until then, and nothing in this class reads
     * it.
     */
    protected PLViewModel viewModel;

    /**
     * The parameter order must match the subclass's argument order, because several parameters
     * share a type and a swap would still compile.
     */
    protected PLRelativeBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton appCompatButton, AppCompatImageView appCompatImageView1, RelativeLayout relativeLayout1, AppCompatImageView appCompatImageView2, RelativeLayout relativeLayout2, TextView textView1, AppCompatTextView appCompatTextView, TextView textView2, TextView textView3) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appCompatButton = appCompatButton;
        this.appCompatImageView1 = appCompatImageView1;
        this.relativeLayout1 = relativeLayout1;
        this.appCompatImageView2 = appCompatImageView2;
        this.relativeLayout2 = relativeLayout2;
        this.textView1 = textView1;
        this.appCompatTextView = appCompatTextView;
        this.textView2 = textView2;
        this.textView3 = textView3;
    }

}
