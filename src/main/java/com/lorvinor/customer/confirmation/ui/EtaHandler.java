package com.lorvinor.customer.confirmation.ui;

import android.view.View;

/**
 * A sheet of the booking panel that waits for a fare (the peak pricing sheet): it is told when
 * the fare comes, or that none is available, and can be refreshed or cancelled.
 */
public interface EtaHandler {

    /** Builds the sheet's view. */
    void render();

    View getView();

    /** The fare came: it is shown, with its sub text, for the user to accept. */
    void showFare(String fareText, String fareSubText);

    /** No fare could be had. */
    void onFareUnavailable();

    /** A new fare is being asked for (e.g. the drop changed): the sheet waits again. */
    void refresh();

    /** The pending fare request no longer counts (a new one is made). */
    void cancel();
}
