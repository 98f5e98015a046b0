package com.lorvinor.customer.booking.data;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.share.models.BookingResponse;
import com.lorvinor.customer.share.models.PassStatusResponse;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The share booking a retry screen waits on: the user's active share booking (BookingResponse,
 * polled until it is allotted or fails for good) and cancelling it before it is allotted
 * (PassStatusResponse); requests are cancelled by tag. The paths sit beside the share requests of
 * share.network.ShareService (v3/share/).
 */
public class BookingRepository {

    private static final String BASE = BuildConfiguration.apiBaseUrl + "v3/share/";

    private final Context context;

    public BookingRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void fetchActiveBooking(WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, Request.Method.GET, BASE + "booking/active", new HashMap<String, String>(),
                BookingResponse.class, callbackRef, tag);
    }

    /** Cancels the share booking still being allotted. */
    public void cancelBooking(WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, Request.Method.POST, BASE + "booking/precancel", new HashMap<String, String>(),
                PassStatusResponse.class, callbackRef, tag);
    }

    /** The signed-in user, with the city the booking is made in. */
    public UserProfile getUserLocation() {
        return AppComponent.getInstance(context).getUserInfo();
    }

    public void cancelRequests(String tag) {
        DataManager.getInstance(context).cancelRequests(tag);
    }
}
