package com.lorvinor.customer.payments.ui.cards;

/**
 * A bank offered for netbanking: the name shown, its icon (0 for none) and the bank code the
 * payment is made with.
 */
public class BankItem {

    public final String name;
    public final int iconRes;
    public final String bankCode;

    public BankItem(String name, int iconRes, String bankCode) {
        this.name = name;
        this.iconRes = iconRes;
        this.bankCode = bankCode;
    }
}
