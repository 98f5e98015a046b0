/*
 * Declares a data-binding base for a referral layout. It extends ViewDataBinding, keeps the five
 * child views passed to its constructor, and holds a click listener and a ReferralViewModel as
 * protected variables. Both setters are abstract, so a concrete subclass decides how storing these
 * values affects the views.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import yoda.ui.referral.ReferralViewModel;

public abstract class ReferralBinding3 extends ViewDataBinding {

    @NonNull
    public final AppCompatButton actionButton;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final AppCompatTextView footerText;

    @NonNull
    public final AppCompatImageView iconImage;

    @NonNull
    public final AppCompatTextView messageText;

    protected View.OnClickListener clickListener;

    protected ReferralViewModel viewModel;

    /**
     * The view arguments arrive in a different order from the field declarations: iconImage comes
     * before messageText, and container and footerText come last. A subclass must pass them in
     * this order. localFieldCount goes straight to ViewDataBinding.
     */
    protected ReferralBinding3(Object bindingComponent, View root, int localFieldCount,
                               AppCompatButton actionButton, AppCompatImageView iconImage,
                               AppCompatTextView messageText, ConstraintLayout container,
                               AppCompatTextView footerText) {
        super(bindingComponent, root, localFieldCount);
        this.actionButton = actionButton;
        this.iconImage = iconImage;
        this.messageText = messageText;
        this.container = container;
        this.footerText = footerText;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);

    public abstract void setViewModel(ReferralViewModel viewModel);

}
