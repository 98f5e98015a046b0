/*
 * Declares typed handles for an OTP screen layout: eight non-null views fixed at construction and
 * a view model slot that a subclass fills. The constructor first hands the binding component, root
 * view and local field count to ViewDataBinding, then stores each view. As a result, every view
 * field is assigned exactly once and never changes afterwards.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOtpViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;

public abstract class OtpActivityBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatTextView appCompatTextView1;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final AppCompatTextView appCompatTextView2;
    @NonNull
    public final ProgressButton progressButton;
    @NonNull
    public final AppCompatTextView appCompatTextView3;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final CustomOtpTextView customOtpTextView;
    @NonNull
    public final TextView textView;
    /**
     * Holds the view model passed through a subclass setter; it stays null until one is set, and
     * nothing in this class reads it.
     */
    protected TransactionOtpViewModel viewModel;

    /**
     * Each view argument is stored exactly as passed, so the non-null annotations on the fields
     * rely on the caller supplying a located view for every slot.
     */
    protected OtpActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView appCompatTextView1, ConstraintLayout constraintLayout, AppCompatTextView appCompatTextView2, ProgressButton progressButton, AppCompatTextView appCompatTextView3, Toolbar toolbar, CustomOtpTextView customOtpTextView, TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appCompatTextView1 = appCompatTextView1;
        this.constraintLayout = constraintLayout;
        this.appCompatTextView2 = appCompatTextView2;
        this.progressButton = progressButton;
        this.appCompatTextView3 = appCompatTextView3;
        this.toolbar = toolbar;
        this.customOtpTextView = customOtpTextView;
        this.textView = textView;
    }

}
