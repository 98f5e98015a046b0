/*
 * Holds typed references to the views of the LayoutIds.details layout: ten widgets plus the
 * ConstraintLayout root, each a public final field set once by the constructor. A subclass finds
 * the views and passes them up in constructor order. The static inflate overloads inflate the
 * layout through ViewDataBinding.inflateInternal and return the resulting binding typed as this
 * class.
 */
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
     * Parameter order differs from field declaration order, so a subclass must pass the views as
     * first, second, f1Layout, actionButton, third, fourth, secondText, fourthText, fifth, sixth,
     * rootLayout. Swapping two TextView arguments still compiles but points each field at the
     * other widget.
     */
    protected AbstractDetailsBinding(Object bindingComponent, View root, int localFieldCount, TextView first,
                                     TextView second, LinearLayout f1Layout,
                                     Button actionButton, TextView third,
                                     TextView fourth, TextView secondText,
                                     TextView fourthText, TextView fifth,
                                     TextView sixth, ConstraintLayout rootLayout) {
        // The base class takes localFieldCount as the number of observable fields it may listen
        // to; the subclasses shown pass 0.
        super(bindingComponent, root, localFieldCount);
        this.first = first;
        this.second = second;
        this.f1Layout = f1Layout;
        this.actionButton = actionButton;
        this.third = third;
        this.fourth = fourth;
        this.secondText = secondText;
        this.fourthText = fourthText;
        this.fifth = fifth;
        this.sixth = sixth;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static AbstractDetailsBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean attachToParent) {
        // Uses the default binding component. attachToParent decides whether the root is attached to viewGroup.
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractDetailsBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean attachToParent,
                                                 Object dataBindingComponent) {
        // The dataBindingComponent is passed on unchanged; the three-argument overload supplies
        // DataBindingUtil's default component here.
        return ViewDataBinding.inflateInternal(
                layoutInflater, LayoutIds.details, viewGroup, attachToParent, dataBindingComponent);
    }
}
