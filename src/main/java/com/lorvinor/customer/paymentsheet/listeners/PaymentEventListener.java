package com.lorvinor.customer.paymentsheet.listeners;

import android.content.Intent;

import com.lorvinor.customer.payments.models.InstrumentItem;

/**
 * What a screen hosting the payment options sheet is asked to do: fetch the wallet balances,
 * settle the corporate profile and its reasons, and launch or report the intents of an instrument.
 */
public interface PaymentEventListener {

    void fetchWalletBalance();

    void fetchOlaBalance();

    void onCorpSelectionDone();

    void onCorpInfoUpdated(String corpReason, String corpComment, String corpExpenseCode);

    void launchIntent(Intent intent, String defMsg);

    void onIntentHandled(Intent intent, boolean canLaunch);

    void onInstrumentChanged(InstrumentItem item);

    void onIntEventIgnored(int type);

    void onNoOpEvent();

    void onNoOpEventTwo();

    void onStringEventIgnored(String message);

    void onBooleanEventIgnored(boolean isSuccess);
}
