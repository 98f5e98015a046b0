/*
 * Abstract data binding for a popular-bank tile, holding its root layout, an inner bank item
 * container, the bank logo and the bank name text.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class PopularBankItemBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView ivPopularBank;
    /**
     * llRoot is the layout's root view itself, because the subclass passes slot 0 here.
     */
    @NonNull
    public final LinearLayoutCompat llRoot;
    @NonNull
    public final RelativeLayout rlBankItem;
    @NonNull
    public final AppCompatTextView tvPopularBank;

    public PopularBankItemBinding(
            Object bindingComponent, View root, AppCompatImageView ivPopularBank,
            LinearLayoutCompat llRoot, RelativeLayout rlBankItem,
            AppCompatTextView tvPopularBank) {
        // No observed objects, so zero local field slots.
        super(bindingComponent, root, 0);
        this.ivPopularBank = ivPopularBank;
        this.llRoot = llRoot;
        this.rlBankItem = rlBankItem;
        this.tvPopularBank = tvPopularBank;
    }
}
