package com.lorvinor.customer.ui.widgets;

import androidx.fragment.app.Fragment;

/**
 * The ride summary panel of the booking screen.
 */
public class RideSummaryFragment extends Fragment {

    private boolean paymentMethodChanged;

    /** The payment method screen answered; the summary shows the method picked. */
    public void onPaymentMethodResult() {
        paymentMethodChanged = true;
    }
}
