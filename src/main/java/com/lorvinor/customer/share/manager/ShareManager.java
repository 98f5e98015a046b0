package com.lorvinor.customer.share.manager;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.models.SharePassResponse;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The share ride requests of the older share screens: the user's share passes
 * (SharePassResponse); requests are cancelled by tag. The path sits beside the share pass
 * requests of sharepass.data.BookingRepository (v3/share_pass/).
 */
public class ShareManager {

    private static final String PASS_BASE = BuildConfiguration.apiBaseUrl + "v3/share_pass/";

    private final Context context;

    public ShareManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The user's share passes, with the texts shown when there are none. */
    public void fetchSharePasses(WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, Request.Method.GET, PASS_BASE + "passes", new HashMap<String, String>(),
                SharePassResponse.class, callbackRef, tag);
    }

    public void cancelRequests(String tag) {
        DataManager.getInstance(context).cancelRequests(tag);
    }
}
