package com.lorvinor.customer.confirmation.ui;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The cancel button of the booking panel's fare-expired sheet: the sheet goes and the fare is
 * asked for again (ConfirmationFragment.onDismissClick). The panel is held weakly.
 */
public class FareExpiredDismissListener implements View.OnClickListener {

    private final WeakReference<ConfirmationFragment> fragmentRef;

    public FareExpiredDismissListener(ConfirmationFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onClick(View v) {
        ConfirmationFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            fragment.onDismissClick(v);
        }
    }
}
