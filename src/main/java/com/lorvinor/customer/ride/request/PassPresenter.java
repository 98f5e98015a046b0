package com.lorvinor.customer.ride.request;

import android.content.Context;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.network.ShuttleService;

import java.lang.ref.WeakReference;

/**
 * The requests of the outstation shuttle's track screen: polling the ride and cancelling it.
 */
public class PassPresenter {

    private final Context context;
    private final ShuttleService service;

    public PassPresenter(Context context) {
        this.context = context;
        this.service = AppComponent.getInstance(context).getShuttleService();
    }

    /** One poll of the booked ride of the category given ("shuttle_outstation"). */
    public void trackRide(WeakReference<ResultCallback> callbackRef, int bookingId, String category, String tag) {
        service.trackOutstationRide(callbackRef, bookingId, category, tag);
    }

    public void cancelBooking(WeakReference<ResultCallback> callbackRef, int bookingId, String reason) {
        service.cancelOutstationBooking(callbackRef, bookingId, reason);
    }

    /** Drops the answers of the requests in flight with this tag. */
    public void cancelRequests(String tag) {
        AppComponent.getInstance(context).cancelRequests(tag);
    }
}
