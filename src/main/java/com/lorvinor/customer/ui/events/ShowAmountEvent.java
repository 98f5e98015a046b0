/*
 * Carries the wallet and credit balances, the due date, the amount suggestions and whether KYC is
 * done to the screen that pays the credit due. All fields are final and set once by the
 * constructor.
 */
package com.lorvinor.customer.ui.events;

import java.util.ArrayList;

/**
 * Asks the credit screens for the credit amount screen (paying the credit due).
 */
public class ShowAmountEvent {
    public final int walletBalance;
    public final int creditBalance;
    public final long dueDate;
    public final ArrayList amountSuggestions;
    public final boolean kycDone;

    public ShowAmountEvent(int walletBalance, int creditBalance, long dueDate, ArrayList amountSuggestions,
                           boolean kycDone) {
        this.walletBalance = walletBalance;
        this.creditBalance = creditBalance;
        this.dueDate = dueDate;
        this.amountSuggestions = amountSuggestions;
        this.kycDone = kycDone;
    }
}
