package com.lorvinor.customer.ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * The ride options panel of the booking screen, told of the screens it opened (add-ons, payment, way points, ride note, wallet, card setup).
 */
public class RideOptionsPanel extends Fragment {

    /** The add-on screen (e.g. "donation", "insurance") answered. */
    public void onAddonResult(String addon) {
    }

    /** The payment screen answered with the result of the given payment type. */
    public void onPaymentResult(Intent data, String paymentType) {
    }

    public void onPaymentCancelled() {
    }

    public void onWayPointsResult(boolean changed) {
    }

    public void onRideNoteResult() {
    }

    public void onPaymentMethodResult() {
    }

    public void onRechargeResult(int resultCode) {
    }

    public void onWalletResult() {
    }

    public void onCardSetupResult(Intent data, boolean success) {
    }
}
