package com.lorvinor.customer.outstation.ui.fragments;

import android.view.View;

/**
 * The outstation confirmation's book button: a tap confirms the booking on the screen.
 */
public class ConfirmBookingClickListener implements View.OnClickListener {

    private final OutstationConfirmationFragment fragment;

    public ConfirmBookingClickListener(OutstationConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onConfirmClicked(v);
    }
}
