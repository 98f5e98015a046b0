/*
 * Declares the data binding for the rzp_turbo_activity_bank layout: its views as final fields,
 * plus activity and viewmodel variables whose setters a subclass supplies. The static bind and
 * inflate methods build an instance through ViewDataBinding for that layout id. The short forms
 * pass DataBindingUtil's default component on to the deprecated overloads that take one. Getters
 * return the stored variable, which is null until its setter runs.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.BankSelectionActivity;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.viewmodel.ViewModelBankList;

public abstract class RzpTurboActivityBankBinding extends ViewDataBinding {
    /**
     * Binding of the included action bar layout, not a View; its own views are reached through it.
     */
    public final RzpTurboUpiActionBar2Binding actionBar;
    public final CardView cvActionBar;
    public final LinearLayout llActionBar;
    public final ProgressBar progress;
    public final RecyclerView rvBanks;
    public final RecyclerView rvPopularBanks;
    /**
     * Typed as a plain View, so only View methods apply without a cast.
     */
    public final View toolbar;
    public final AppCompatTextView tvNoResultFound;
    /**
     * Protected so the subclass setters can store the values these getters return.
     */
    protected BankSelectionActivity mActivity;
    protected ViewModelBankList mViewmodel;

    /**
     * The local field count sizes the observable slots the subclass tracks. Each view reference is
     * set once here.
     */
    protected RzpTurboActivityBankBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                          RzpTurboUpiActionBar2Binding actionBar, CardView cvActionBar, LinearLayout llActionBar, ProgressBar progress, RecyclerView rvBanks, RecyclerView rvPopularBanks, View toolbar, AppCompatTextView tvNoResultFound) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionBar = actionBar;
        this.cvActionBar = cvActionBar;
        this.llActionBar = llActionBar;
        this.progress = progress;
        this.rvBanks = rvBanks;
        this.rvPopularBanks = rvPopularBanks;
        this.toolbar = toolbar;
        this.tvNoResultFound = tvNoResultFound;
    }

    /**
     * Short form that passes DataBindingUtil.getDefaultComponent() as the component to the overload below.
     */
    public static RzpTurboActivityBankBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Short form that passes DataBindingUtil.getDefaultComponent() as the component to the overload below.
     */
    public static RzpTurboActivityBankBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public BankSelectionActivity getActivity() {
        return mActivity;
    }

    /**
     * Implemented by the subclass, which stores the activity for getActivity.
     */
    public abstract void setActivity(BankSelectionActivity activity);

    public ViewModelBankList getViewmodel() {
        return mViewmodel;
    }

    public abstract void setViewmodel(ViewModelBankList viewmodel);

    @Deprecated
    public static RzpTurboActivityBankBinding bind(View view, Object component) {
        // Binds to a view inflated from rzp_turbo_activity_bank and casts the result to this type.
        return (RzpTurboActivityBankBinding) ViewDataBinding.bind(component, view, R.layout.rzp_turbo_activity_bank);
    }

    @Deprecated
    public static RzpTurboActivityBankBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (RzpTurboActivityBankBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_activity_bank, root, attachToRoot, component);
    }

    /**
     * Parentless short form that passes DataBindingUtil.getDefaultComponent() as the component.
     */
    public static RzpTurboActivityBankBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RzpTurboActivityBankBinding inflate(LayoutInflater inflater, Object component) {
        // No parent is given, so the view is not attached and gets no parent layout params.
        return (RzpTurboActivityBankBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_activity_bank, null, false, component);
    }
}
