package com.lorvinor.customer.paymentcore.callbacks;

import android.view.View;

import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.ProfileItem;

/**
 * The host of a payment panel or sheet: asked to show the sheet's view (null for the profile
 * selector) and to dismiss it, and told the action the user took on an instrument, the profile
 * picked and whether the selection was confirmed.
 */
public interface PaymentSheetListener {

    void showSheet(View sheetView);

    default void dismissSheet(boolean selected) {
    }

    default void onInstrumentAction(String action, InstrumentItem instrument) {
    }

    default void onProfileSelected(ProfileItem profile) {
    }

    default void onSelectionChanged(boolean selected) {
    }
}
