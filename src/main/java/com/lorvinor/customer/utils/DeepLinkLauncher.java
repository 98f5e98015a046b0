package com.lorvinor.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.DeepLinkInfo;

/**
 * Opens an in-app link (a CTA's or banner's uri) through the app's deep-link handling.
 */
public final class DeepLinkLauncher {

    private DeepLinkLauncher() {
    }

    public static void launch(Context context, Uri uri) {
        DeepLinkHandler.handleDeepLink(context, uri);
    }

    /**
     * @param launch whether the link's screen is opened now (false only records the link)
     */
    public static void launch(Context context, Uri uri, boolean launch) {
        DeepLinkHandler.handleDeepLinkWithLaunch(context, uri, launch);
    }

    /** Opens the link the app was started with, if it is still pending, and marks it handled. */
    public static void handlePendingLink(Activity activity) {
        DeepLinkInfo info = AppComponent.getInstance(activity).getDeepLinkInfo();
        if (info != null && info.isDeeplinked() && info.getData() != null) {
            info.setHandlingCompleted();
            launch(activity, info.getData());
        }
    }
}
