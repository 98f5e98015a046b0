package com.lorvinor.customer.analytics.session;

import android.content.Context;

import com.lorvinor.customer.model.CustomerSession;

/**
 * Makes sure the session that events are tagged with (CustomerSession and its session id) is
 * loaded before a screen sends any.
 */
public final class SessionTracker {

    private SessionTracker() {
    }

    public static void initialize(Context context) {
        CustomerSession.getInstance(context);
    }
}
