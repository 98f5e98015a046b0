package com.lorvinor.customer.sharepass.data;

import com.android.volley.Request;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.models.NotifyPassPurchase;
import com.lorvinor.customer.share.models.PassLandingResponse;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The share pass requests: the pass landing data (the user's passes, menu and texts) and the
 * registration of a pass code. Each request carries the caller's tag, by which it is cancelled.
 * No pass endpoint is named anywhere in the app; the paths here follow the names of the calls,
 * under the share base path.
 */
public class BookingRepository {

    private static final String BASE = BuildConfiguration.apiBaseUrl + "v3/share/";

    private static volatile BookingRepository sInstance;

    private final AppComponent appComponent;

    private BookingRepository(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    public static BookingRepository getInstance(AppComponent appComponent) {
        if (sInstance == null) {
            synchronized (BookingRepository.class) {
                if (sInstance == null) {
                    sInstance = new BookingRepository(appComponent);
                }
            }
        }
        return sInstance;
    }

    /** Fetches the pass landing data; the callback gets a PassLandingResponse. */
    public void register(WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(OlaApp.appContext, Request.Method.GET, BASE + "pass/landing",
                new HashMap<String, String>(), PassLandingResponse.class, callbackRef, tag);
    }

    /** Cancels the landing request sent under this tag. */
    public void unregister(String tag) {
        cancelRequests(tag);
    }

    /** Registers a pass by its code; the callback gets a NotifyPassPurchase. */
    public void registerPass(WeakReference<ResultCallback> callbackRef, String code, String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        CallbackRequests.send(OlaApp.appContext, Request.Method.POST, BASE + "pass/register", params,
                NotifyPassPurchase.class, callbackRef, tag);
    }

    public void cancelRequests(String tag) {
        appComponent.cancelRequests(tag);
    }
}
