package com.lorvinor.payments;

import android.content.Context;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;

/**
 * Cancels the app's pending server requests by their tag: a payment screen is given the id of the
 * request it stands for, and drops it when the user leaves.
 */
public final class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void cancelRequest(String requestId) {
        Context context = OlaApp.appContext;
        if (context != null) {
            DataManager.getInstance(context).cancelRequest(requestId);
        }
    }
}
