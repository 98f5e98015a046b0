package com.lorvinor.customer.ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Handles, for a fragment, the result another screen handed back: the message that screen put
 * in its result, if any, is shown (as PaymentResultHandler does).
 */
public final class ActivityResultDelegate {

    private ActivityResultDelegate() {
    }

    public static void handle(Fragment fragment, Intent intent, String sourceScreen) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        new PaymentResultHandler(fragment.getActivity(), intent).process();
    }
}
