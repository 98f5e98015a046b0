/*
 * Reports bank list loading, the loaded list and a chosen bank, with isPopular telling whether it
 * came from the popular set.
 */
package com.razorpay.upi.turbo_view;

import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.List;

public interface BankListListener extends ErrorListener {
    public void onBanksLoaded(List<ModelBank> list);

    public void onLoadStart();

    public void onBankSelected(ModelBank bank, Boolean isPopular);

}
