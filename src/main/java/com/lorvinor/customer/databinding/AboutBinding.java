/*
 * Holds the views of an About screen plus two bound variables, a view model and a link handler,
 * for a ViewDataBinding subclass such as TermsBinding to fill in. The constructor receives every
 * view already resolved and stores each in a final field, so the set of views stays fixed for the
 * binding's lifetime. Subclasses implement the two setters, which store into mViewModel and
 * mHandler and schedule a rebind; the getters return whatever was last stored, null before any
 * set.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import yoda.about.AboutLinks;
import yoda.about.AboutViewData;

public abstract class AboutBinding extends ViewDataBinding {

    /**
     * Written by the subclass's setViewModel; TermsBinding tolerates null here and then binds a
     * null version text.
     */
    protected AboutViewData mViewModel;
    /**
     * Written by setHandler; TermsBinding reads it only at click time, so clicks before a handler
     * is set do nothing.
     */
    protected AboutLinks mHandler;
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final View divider;
    @NonNull
    public final Guideline guideline;
    @NonNull
    public final AppCompatTextView title;
    @NonNull
    public final AppCompatTextView subTitle;
    @NonNull
    public final AppCompatTextView header;
    @NonNull
    public final AppCompatTextView tnc;
    @NonNull
    public final AppCompatTextView privacyPolicy;
    @NonNull
    public final View tosDivider;
    @NonNull
    public final AppCompatTextView actionButton;
    @NonNull
    public final View firstRow;
    @NonNull
    public final View secondRow;

    protected AboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
                           AppCompatImageView icon, View divider, Guideline guideline, AppCompatTextView title,
                           AppCompatTextView subTitle, AppCompatTextView header, AppCompatTextView tnc,
                           AppCompatTextView privacyPolicy, View tosDivider, AppCompatTextView actionButton,
                           View firstRow, View secondRow) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.divider = divider;
        this.guideline = guideline;
        this.title = title;
        this.subTitle = subTitle;
        this.header = header;
        this.tnc = tnc;
        this.privacyPolicy = privacyPolicy;
        this.tosDivider = tosDivider;
        this.actionButton = actionButton;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
    }

    public abstract void setViewModel(AboutViewData viewModel);

    public AboutViewData getViewModel() {
        return mViewModel;
    }

    public abstract void setHandler(AboutLinks handler);

    public AboutLinks getHandler() {
        return mHandler;
    }
}
