/*
 * Carries the wallet and credit balances, the amount suggestions and whether KYC is done to the
 * wallet amount screen. All fields are final and set once by the constructor.
 */
package com.lorvinor.customer.ui.events;

import java.util.ArrayList;

/**
 * Asks the credit screens for the wallet amount screen (adding money to the wallet).
 */
public class ShowPaymentEvent {
    public final int walletBalance;
    public final int creditBalance;
    public final ArrayList amountSuggestions;
    public final boolean kycDone;
    /**
     * A flag passed on to the receiver as given; nothing here acts on it.
     */
    public final boolean addToBackStack;

    public ShowPaymentEvent(int walletBalance, int creditBalance, ArrayList amountSuggestions, boolean kycDone,
                            boolean addToBackStack) {
        this.walletBalance = walletBalance;
        this.creditBalance = creditBalance;
        this.amountSuggestions = amountSuggestions;
        this.kycDone = kycDone;
        this.addToBackStack = addToBackStack;
    }
}
