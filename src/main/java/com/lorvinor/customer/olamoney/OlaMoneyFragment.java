package com.lorvinor.customer.olamoney;

import android.os.Bundle;

import com.lorvinor.olamoneyrest.core.fragments.AddMoneyFragment;

/**
 * The add-money screen as hosted by {@code com.lorvinor.customer.ui.OlaMoneyActivity}: the wallet's
 * {@link AddMoneyFragment}, whose submitted amount the activity hands back to its caller.
 */
public class OlaMoneyFragment extends AddMoneyFragment {

    public static OlaMoneyFragment newInstance() {
        OlaMoneyFragment fragment = new OlaMoneyFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
