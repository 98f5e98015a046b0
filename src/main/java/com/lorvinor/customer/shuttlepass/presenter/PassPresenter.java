/*
 * Requests shuttle pass offers in two ways: for a trip between two stops, or to renew a pass by
 * its srn. Both build a parameter map and send a GET through CallbackRequests, under v3/shuttle/
 * on the configured API base URL. The result is parsed as PassResponseEnvelope and delivered to
 * the caller's weakly held callback. Both requests carry TAG, so cancelRequests with TAG drops
 * either one.
 */
package com.lorvinor.customer.shuttlepass.presenter;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.model.PassRequest;
import com.lorvinor.customer.shuttle.model.PassResponseEnvelope;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The shuttle pass offers: for a trip between two stops, or to renew a pass by its ride number
 * (PassResponseEnvelope). The paths sit beside the shuttle requests of shuttle.network.ShuttleService
 * (v3/shuttle/).
 */
public class PassPresenter {

    private static final String BASE = BuildConfiguration.apiBaseUrl + "v3/shuttle/";
    private static final String TAG = "ShuttlePassFragment";

    private final Context context;

    public PassPresenter(Context context) {
        // The application context is kept when there is one, so the presenter does not keep a
        // screen's context alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void fetchPassInfo(WeakReference<ResultCallback> callbackRef, PassRequest request) {
        Map<String, String> params = new HashMap<>();
        // The stop and trip ids are turned into strings with String.valueOf; the PassRequest must
        // not be null.
        params.put("pickup_stop_id", String.valueOf(request.getFromStopId()));
        params.put("drop_stop_id", String.valueOf(request.getToStopId()));
        params.put("live_trip_id", String.valueOf(request.getLiveTripId()));
        params.put("trip_id", String.valueOf(request.getTripId()));
        CallbackRequests.send(context, Request.Method.GET, BASE + "pass/info", params,
                PassResponseEnvelope.class, callbackRef, TAG);
    }

    public void fetchRenewPassInfo(WeakReference<ResultCallback> callbackRef, String srn) {
        Map<String, String> params = new HashMap<>();
        // The srn is passed as given, without being checked.
        params.put("srn", srn);
        CallbackRequests.send(context, Request.Method.GET, BASE + "pass/renew/info", params,
                PassResponseEnvelope.class, callbackRef, TAG);
    }

    /**
     * Any tag can be cancelled here; the requests made by this class carry TAG.
     */
    public void cancelRequests(String tag) {
        DataManager.getInstance(context).cancelRequests(tag);
    }
}
