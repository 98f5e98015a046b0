package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Developer and install settings of the device, sent with wallet requests.
 */
public class DialogHelper {

    private final Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Whether USB debugging is on.
     */
    public boolean isAdbEnabled() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }

    /**
     * Whether apps may be installed from unknown sources.
     */
    @SuppressWarnings("deprecation")
    public boolean isInstallNonMarketAppsEnabled() {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0;
    }
}
