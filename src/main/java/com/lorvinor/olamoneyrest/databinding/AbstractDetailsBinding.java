package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;

/**
 * Base for the details layout. All views are final and assigned once in the constructor.
 */
public abstract class AbstractDetailsBinding extends ViewDataBinding {
    @NonNull
    public final TextView first;
    @NonNull
    public final Button actionButton;
    @NonNull
    public final TextView third;
    @NonNull
    public final TextView fourth;
    @NonNull
    public final LinearLayout f1Layout;
    @NonNull
    public final TextView fourthText;
    @NonNull
    public final TextView sixth;
    @NonNull
    public final TextView fifth;
    @NonNull
    public final TextView second;
    @NonNull
    public final TextView secondText;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Parameter order differs from field order. The first two text views set first and second,
     * then come layout, button, third, fourth, secondText, fourthText, fifth and sixth.
     */
    protected AbstractDetailsBinding(Object obj, View view, int i, TextView textView,
                                     TextView textTypeTextView2, LinearLayout linearLayout,
                                     Button button, TextView textTypeTextView5,
                                     TextView textTypeTextView7, TextView textTypeTextView8,
                                     TextView textTypeTextView9, TextView textTypeTextView10,
                                     TextView textTypeTextView11, ConstraintLayout constraintLayout) {
        super(obj, view, i);
        this.first = textView;
        this.second = textTypeTextView2;
        this.f1Layout = linearLayout;
        this.actionButton = button;
        this.third = textTypeTextView5;
        this.fourth = textTypeTextView7;
        this.secondText = textTypeTextView8;
        this.fourthText = textTypeTextView9;
        this.fifth = textTypeTextView10;
        this.sixth = textTypeTextView11;
        // Subclasses tag this root layout after super returns, so it must be set here.
        this.rootLayout = constraintLayout;
    }

    @NonNull
    public static AbstractDetailsBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean z) {
        // Uses the default binding component. z decides whether the root is attached to viewGroup.
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractDetailsBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean z,
                                                 Object dataBindingComponent) {
        return ViewDataBinding.inflateInternal(
                layoutInflater, LayoutIds.details, viewGroup, z, dataBindingComponent);
    }
}
