package com.lorvinor.upi.rest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.upi.UpiNetworkHandler;
import com.lorvinor.network.ApiCallback;
import com.lorvinor.upi.core.TransactionHandler;
import com.lorvinor.upi.rest.model.Instrument;

import java.lang.ref.WeakReference;

/**
 * Holds, for the UPI screens, the callback of the transaction in progress; the result screen reports to it and then
 * releases it. It also makes the screens' own calls to the UPI server (the user's UPI IDs, the collect requests
 * waiting for them) through the app's network layer, signed in as the app's user.
 */
public class RestManager {

    private static RestManager instance;
    private TransactionHandler.Callback callback;

    public static synchronized RestManager getInstance() {
        if (instance == null) {
            instance = new RestManager();
        }
        return instance;
    }

    public TransactionHandler.Callback getCallback() {
        return callback;
    }

    public void setCallback(TransactionHandler.Callback callback) {
        this.callback = callback;
    }

    /** The app's sign-in session. */
    public AuthManagerImpl getSession() {
        return ((OlaApp) OlaApp.appContext).getAuthManager();
    }

    /** The user's payment instruments (its UPI IDs among them) for the payment the tag names. */
    public void requestPaymentDetails(ApiCallback callback, String token, String tag) {
        JsonObject body = new JsonObject();
        body.addProperty("purpose", tag);
        post("v1/upi/payment_details", body, callback, tag);
    }

    /** The collect requests waiting for the user's UPI IDs, or for the one instrument given. */
    public void fetchPendingPayments(Instrument instrument, ApiCallback callback, String tag) {
        JsonObject body = new JsonObject();
        body.add("instrument", new Gson().toJsonTree(instrument));
        post("v1/upi/pending_collects", body, callback, tag);
    }

    /** The payment's params signed by the server for the bank (an intent's or a collect's checksum request). */
    public void requestChecksum(Object request, ApiCallback callback, String tag) {
        post("v1/upi/checksum", new Gson().toJsonTree(request).getAsJsonObject(), callback, tag);
    }

    private void post(String path, JsonObject body, ApiCallback callback, String tag) {
        // The setting backend.url points the UPI host at the stand-in backend, as it does UpiRestClient's.
        String base = System.getProperty("backend.url", "");
        UpiNetworkHandler.getInstance(((OlaApp) OlaApp.appContext).getDataManager2()).createServerRequest(
                new WeakReference<>(callback), "POST", (base.isEmpty() ? "https://api.example/" : base) + path,
                body.toString().getBytes(), tag);
    }

    /** Drops the transaction's callback, and this holder with it. */
    public void release() {
        callback = null;
        synchronized (RestManager.class) {
            instance = null;
        }
    }
}
