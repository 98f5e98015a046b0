/*
 * Exposes the linked-accounts screen's add-account row, empty-state row, progress bar and account
 * list as final fields, and observes no local fields.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LinkedAccountsBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout addAccountLayout;
    @NonNull
    public final android.widget.LinearLayout noAccountLayout;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView linkedAccountsList;

    public LinkedAccountsBinding(Object _bindingComponent, View _root
         , android.widget.LinearLayout addAccountLayout
         , android.widget.LinearLayout noAccountLayout
         , android.widget.ProgressBar progressBar
         , androidx.recyclerview.widget.RecyclerView linkedAccountsList
        ) {
        super(_bindingComponent, _root, 0);
        // The concrete class fills these from mapped slots, so all four hold views from the same
        // inflated hierarchy as the root.
        this.addAccountLayout = addAccountLayout;
        this.noAccountLayout = noAccountLayout;
        this.progressBar = progressBar;
        this.linkedAccountsList = linkedAccountsList;
    }
}
