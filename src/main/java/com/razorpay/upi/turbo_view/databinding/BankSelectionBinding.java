/*
 * Abstract data binding for the bank selection layout: it holds the search action bar binding, the
 * popular and full bank lists, a progress bar, a no-result label and a BankListViewModel.
 * Subclasses implement the view model setter so that setting it triggers a rebind.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.viewmodel.BankListViewModel;

public abstract class BankSelectionBinding extends ViewDataBinding {
    @NonNull
    public final BankSearchBinding actionBar;
    @NonNull
    public final LinearLayout llContainer;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView rvBanks;
    @NonNull
    public final RecyclerView rvPopularBanks;
    @NonNull
    public final AppCompatTextView tvNoResultFound;
    /**
     * Stays null until a view model is set; the subclass setter assigns it and registers it for
     * change callbacks.
     */
    public BankListViewModel viewModel;

    public BankSelectionBinding(
            Object bindingComponent, View root, BankSearchBinding actionBar,
            LinearLayout llContainer, ProgressBar progressBar,
            RecyclerView rvBanks, RecyclerView rvPopularBanks,
            AppCompatTextView tvNoResultFound) {
        // Three local field slots back the observed objects 0 to 2 that the subclass routes in
        // onFieldChange.
        super(bindingComponent, root, 3);
        this.actionBar = actionBar;
        this.llContainer = llContainer;
        this.progressBar = progressBar;
        this.rvBanks = rvBanks;
        this.rvPopularBanks = rvPopularBanks;
        this.tvNoResultFound = tvNoResultFound;
    }

    public abstract void setViewModel(
            BankListViewModel viewModel);
}
