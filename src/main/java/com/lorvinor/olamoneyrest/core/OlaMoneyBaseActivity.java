package com.lorvinor.olamoneyrest.core;

import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;

/**
 * A wallet screen told when its session is there: onSessionReady once the first token has been
 * obtained, onSessionRenewed after each later refresh. Screens that can also handle the
 * embedded payment flow override onFragmentCancel and onFragmentDismiss.
 */
public class OlaMoneyBaseActivity extends BaseOMActivity {

    private boolean sessionReady;

    @Override
    protected void onSessionRestored() {
        if (sessionReady) {
            onSessionRenewed();
        } else {
            sessionReady = true;
            onSessionReady();
        }
    }

    /**
     * Asks for a fresh token (from any thread); onSessionRenewed follows once it is there.
     */
    protected void requestSessionRefresh() {
        runOnUiThread(this::startTokenRefresh);
    }

    public void onSessionReady() {
    }

    public void onSessionRenewed() {
    }

    /**
     * The payment fragment shown by this screen was cancelled by the user.
     */
    public void onFragmentCancel() {
    }

    /**
     * The payment fragment shown by this screen went away.
     */
    public void onFragmentDismiss() {
    }
}
