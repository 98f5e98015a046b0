/*
 * Declares typed handles for the payment_options layout, plus factories that inflate it without a
 * parent. The constructor passes the binding component, root and local field count to
 * ViewDataBinding, then stores twenty-five views once. Two of those fields are ViewStubProxy
 * wrappers rather than views, so their content exists only after each stub is inflated. Callers
 * get an instance through inflate and then reach every view through these fields.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;

public abstract class PaymentOptionsBinding extends ViewDataBinding {

    @NonNull
    public final BorderButtonLayout borderButtonLayout;
    @NonNull
    public final LinearLayout linearLayout1;
    @NonNull
    public final RadioButton radioButton1;
    @NonNull
    public final View view1;
    @NonNull
    public final LinearLayout linearLayout2;
    @NonNull
    public final AppCompatTextView appCompatTextView;
    /**
     * This wraps a ViewStub rather than a finished view. The stub's layout is created only when
     * the stub is inflated, so views inside it can be reached through this proxy only after that
     * point.
     */
    @NonNull
    public final ViewStubProxy group1;
    @NonNull
    public final RadioButton radioButton2;
    @NonNull
    public final View view2;
    @NonNull
    public final LinearLayout linearLayout3;
    @NonNull
    public final LinearLayout linearLayout4;
    @NonNull
    public final View view3;
    /**
     * Follows the same deferred rule as group1: its content is available only after its stub has
     * been inflated.
     */
    @NonNull
    public final ViewStubProxy group2;
    @NonNull
    public final LinearLayout linearLayout5;
    @NonNull
    public final WebView webView;
    @NonNull
    public final RelativeLayout relativeLayout;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    public final LinearLayout linearLayout6;
    @NonNull
    public final RadioButton radioButton3;
    @NonNull
    public final LinearLayout linearLayout7;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final AppCompatTextView appCompatTextView2;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final RadioButton radioButton4;
    @NonNull
    public final LinearLayout linearLayout8;

    /**
     * The parameter order must match the argument order used when the binding is built, because
     * many parameters share a type and a swapped pair would still compile.
     */
    protected PaymentOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount, BorderButtonLayout borderButtonLayout, LinearLayout linearLayout1, RadioButton radioButton1, View view1, LinearLayout linearLayout2, AppCompatTextView appCompatTextView, ViewStubProxy group1, RadioButton radioButton2, View view2, LinearLayout linearLayout3, LinearLayout linearLayout4, View view3, ViewStubProxy group2, LinearLayout linearLayout5, WebView webView, RelativeLayout relativeLayout, ViewPager viewPager, LinearLayout linearLayout6, RadioButton radioButton3, LinearLayout linearLayout7, ScrollView scrollView, AppCompatTextView appCompatTextView2, Toolbar toolbar, RadioButton radioButton4, LinearLayout linearLayout8) {
        super(_bindingComponent, _root, _localFieldCount);
        this.borderButtonLayout = borderButtonLayout;
        this.linearLayout1 = linearLayout1;
        this.radioButton1 = radioButton1;
        this.view1 = view1;
        this.linearLayout2 = linearLayout2;
        this.appCompatTextView = appCompatTextView;
        this.group1 = group1;
        this.radioButton2 = radioButton2;
        this.view2 = view2;
        this.linearLayout3 = linearLayout3;
        this.linearLayout4 = linearLayout4;
        this.view3 = view3;
        this.group2 = group2;
        this.linearLayout5 = linearLayout5;
        this.webView = webView;
        this.relativeLayout = relativeLayout;
        this.viewPager = viewPager;
        this.linearLayout6 = linearLayout6;
        this.radioButton3 = radioButton3;
        this.linearLayout7 = linearLayout7;
        this.scrollView = scrollView;
        this.appCompatTextView2 = appCompatTextView2;
        this.toolbar = toolbar;
        this.radioButton4 = radioButton4;
        this.linearLayout8 = linearLayout8;
    }

    /**
     * Uses DataBindingUtil's default binding component. Because no parent is given, the inflated
     * root is not attached anywhere and gets no layout params from a container, so the caller must
     * add it to a view hierarchy.
     */
    @NonNull
    public static PaymentOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes LayoutIds.payment_options to inflateInternal with a null parent and attachToRoot set
     * to false, then casts the result. If that layout does not yield a PaymentOptionsBinding, a
     * ClassCastException is thrown here.
     */
    @Deprecated
    @NonNull
    public static PaymentOptionsBinding inflate(@NonNull LayoutInflater inflater, Object bindingComponent) {
        return (PaymentOptionsBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.payment_options, null, false, bindingComponent);
    }

}
