package com.lorvinor.customer.ui.utils;

import android.content.Context;

import java.util.Map;

/**
 * Opens a url in the app's web screen, with the params the page is given (null for none).
 */
public final class WebLauncher {

    private WebLauncher() {
    }

    public static void open(Context context, String url, Map<String, String> params) {
        context.startActivity(OlaWebView.createIntent(context, url, params));
    }

    public static void launch(Context context, String url, Map<String, String> params) {
        open(context, url, params);
    }
}
