package com.lorvinor.customer.offline;

import android.app.Activity;

import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.model.CustomerSession;

/**
 * An offline booking (sent by SMS) of the screen: once made, the session is in its offline state,
 * so the screens treat the booking as an offline one until the app is online again.
 */
public class OfflineBookingManager {

    public OfflineBookingManager(Activity activity) {
        CustomerSession.getInstance(activity).setAppState(AppState.OFFLINE_STATE);
    }
}
