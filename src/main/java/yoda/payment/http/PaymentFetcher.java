/*
 * Builds and submits payment requests through the app's DataManager rather than through a Retrofit
 * interface. Each method fills a string map and wraps it in a RequestConfig with the path,
 * response class, IMMEDIATE priority, log tag and callback. It then hands a SimpleNetwork built
 * from the stored context to dataManager.submitRequest. The callback is passed only inside a
 * WeakReference, so the caller must keep its own strong reference until the result arrives, or the
 * callback may be collected first. The methods that add user_id read it from getCurrentRide(),
 * which must return a non-null ride at call time.
 */
package yoda.payment.http;

import android.content.Context;

import com.android.volley.Request;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.RidePaymentDetail;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PaymentFetcher {
    /**
     * Taken from the DataManager once at construction and reused for every SimpleNetwork.
     */
    private Context context;
    private DataManager dataManager;

    /**
     * Private, so instances come only from create.
     */
    private PaymentFetcher(DataManager dataManager) {
        this.context = dataManager.getContext();
        this.dataManager = dataManager;
    }

    public static PaymentFetcher create(DataManager dataManager) {
        return new PaymentFetcher(dataManager);
    }

    public void fetchInstruments(ResultCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", this.dataManager.getCurrentRide().getUserId());

        // Coordinates are added only when there is a current booking with a pickupLatLng;
        // otherwise the server receives user_id alone.
        if (dataManager.getCurrentBooking() != null) {
            final LatLng currentLatLng = this.dataManager.getCurrentBooking().pickupLatLng;
            if (currentLatLng != null) {
                // Fields a and b of pickupLatLng are sent as strings under lat and lng.
                paramMap.put("lat", String.valueOf(currentLatLng.a));
                paramMap.put("lng", String.valueOf(currentLatLng.b));
            }
        }

        // setRetries(0) asks for no retry of a failed fetch; no HTTP method is set, so the
        // builder's default is used.
        final RequestConfig requestConfig = new RequestConfig.Builder()
                .setUrl("v4/payment/instrument_list")
                .setResponseClass(InstrumentListResponse.class)
                .setPriority(Request.Priority.IMMEDIATE)
                .setRetries(0)
                .setLogTag("v4/payment/instrument_list")
                .setListener(new WeakReference<>(callback))
                .setMapBody(paramMap)
                .build();

        this.dataManager.submitRequest(new SimpleNetwork(context, requestConfig));
    }

    /**
     * Fetches the instrument list for a screen that shows the payment instruments (the booking
     * panel), telling the server whether Google Pay is available on the device; the callback gets
     * the InstrumentListResponse.
     */
    public void registerPaymentListener(ResultCallback callback, boolean gpayAvailable) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", this.dataManager.getCurrentRide().getUserId());
        // Same location rule as fetchInstruments, checked in a single condition.
        if (dataManager.getCurrentBooking() != null && dataManager.getCurrentBooking().pickupLatLng != null) {
            paramMap.put("lat", String.valueOf(dataManager.getCurrentBooking().pickupLatLng.a));
            paramMap.put("lng", String.valueOf(dataManager.getCurrentBooking().pickupLatLng.b));
        }
        // Sent as the string "true" or "false" produced by String.valueOf.
        paramMap.put("gpay_available", String.valueOf(gpayAvailable));
        final RequestConfig requestConfig = new RequestConfig.Builder()
                .setUrl("v4/payment/instrument_list")
                .setResponseClass(InstrumentListResponse.class)
                .setPriority(Request.Priority.IMMEDIATE)
                .setRetries(0)
                .setLogTag("v4/payment/instrument_list")
                .setListener(new WeakReference<>(callback))
                .setMapBody(paramMap)
                .build();
        this.dataManager.submitRequest(new SimpleNetwork(context, requestConfig));
    }

    /** Removes a saved card; the answer is a DeleteCardResponse with the payment details left. */
    public void deleteInstrument(ResultCallback callback, String instrumentId) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", this.dataManager.getCurrentRide().getUserId());
        paramMap.put("instrument_id", instrumentId);
        // Unlike the fetches, this config sets POST explicitly and leaves retries at the builder's
        // default.
        final RequestConfig requestConfig = new RequestConfig.Builder()
                .setUrl("v3/payment/remove_card")
                .setResponseClass(com.lorvinor.customer.payments.models.DeleteCardResponse.class)
                .setPriority(Request.Priority.IMMEDIATE)
                .setMethod(Request.Method.POST)
                .setLogTag("v3/payment/remove_card")
                .setListener(new WeakReference<>(callback))
                .setMapBody(paramMap)
                .build();
        this.dataManager.submitRequest(new SimpleNetwork(context, requestConfig));
    }

    /**
     * Uses the caller's map as the body as it is; no user_id or location is added, so the caller
     * must supply every parameter.
     */
    public void fetchOutstandingPayments(ResultCallback callback, Map<String, String> paramMap) {
        final RequestConfig requestConfig = new RequestConfig.Builder()
                .setUrl("v3/payment/outstanding")
                .setResponseClass(RidePaymentDetail.class)
                .setPriority(Request.Priority.IMMEDIATE)
                .setRetries(0)
                .setLogTag("v3/payment/outstanding")
                .setListener(new WeakReference<>(callback))
                .setMapBody(paramMap)
                .build();
        this.dataManager.submitRequest(new SimpleNetwork(context, requestConfig));
    }
}
