package com.lorvinor.customer.payments.ui.cards;

/** Told the code of the bank picked for netbanking. */
public interface OnBankSelectedListener {

    void onBankSelected(String bankCode);
}
