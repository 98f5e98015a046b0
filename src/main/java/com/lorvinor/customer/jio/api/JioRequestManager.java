package com.lorvinor.customer.jio.api;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.jio.model.JioConnectResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The Jio Money wallet requests: linking the user's wallet (the callback gets a
 * JioConnectResponse, or the failure), and cancelling them by tag. No Jio endpoint is named in the
 * app; the path follows the call's name, beside the balance fetch's v3/jio/balance.
 */
public class JioRequestManager {

    private final Context context;

    public JioRequestManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void linkWallet(WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, Request.Method.POST, BuildConfiguration.apiBaseUrl + "v3/jio/link",
                new HashMap<String, String>(), JioConnectResponse.class, callbackRef, tag);
    }

    public void cancelRequests(String tag) {
        DataManager.getInstance(context).cancelRequests(tag);
    }
}
