package com.lorvinor.customer.jio.network;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.jio.models.JioBalanceResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Fetches the balance of the user's linked Jio Money wallet; the callback gets a
 * JioBalanceResponse, or the failure. No Jio endpoint is named in the app; the path follows the
 * call's name.
 */
public class JioBalanceFetcher {

    private final Context context;

    public JioBalanceFetcher(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void fetchBalance(WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/jio/balance",
                new HashMap<String, String>(), JioBalanceResponse.class, callbackRef, tag);
    }
}
