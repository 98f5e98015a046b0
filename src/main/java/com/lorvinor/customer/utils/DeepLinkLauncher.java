package com.lorvinor.customer.utils;

import android.content.Context;
import android.net.Uri;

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
}
