package com.lorvinor.customer.payments.ui.cards;

import com.lorvinor.customer.R;

/**
 * The popular banks of the netbanking list (with their icons), a tile each; a tap tells the
 * listener the bank's code.
 */
public class PopularBanksAdapter extends OtherBanksAdapter {

    public PopularBanksAdapter(OnBankSelectedListener listener) {
        super(listener);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_netbanking_popular_bank;
    }
}
