package com.lorvinor.customer.app;

import android.app.Activity;

import com.lorvinor.customer.permission.PermissionController;

/**
 * Opens the dial pad with the police (SOS) number of the user's country, "100" when none is
 * stored. Dialling from the dial pad needs no call permission.
 */
public class PoliceCaller {

    public void call(Activity activity) {
        String sosNumber = ((OlaApp) activity.getApplication()).getAppComponent().getAppConfig().getSOSNumber();
        PermissionController.launchPhoneNumberInDialPad(activity, "tel:" + sosNumber);
    }
}
