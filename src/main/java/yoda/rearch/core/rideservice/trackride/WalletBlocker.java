package yoda.rearch.core.rideservice.trackride;

import android.app.Dialog;

/** The blocker shown while a wallet is being tagged on or off; hidden when the tag result comes. */
public class WalletBlocker {

    private Dialog dialog;

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
