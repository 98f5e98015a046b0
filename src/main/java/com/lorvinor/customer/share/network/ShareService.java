package com.lorvinor.customer.share.network;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.CouponCodeApplyResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.models.ShareCancelResponse;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The share (and fixed-route) ride requests of the billing screen: mailing the invoice of a ride and
 * cancelling a booking. No share endpoint is named anywhere in the app; the paths here follow the
 * names of the calls.
 */
public class ShareService {

    private static final String BASE = BuildConfiguration.apiBaseUrl + "v3/share/";

    private final Context context;

    public ShareService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Mails the invoice of a ride to the address given; answered like the city ride's invoice mail. */
    public void mailInvoice(WeakReference<ResultCallback> callbackRef, String bookingId, String email, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("email", email);
        CallbackRequests.send(context, Request.Method.POST, BASE + "invoice/mail", params,
                CouponCodeApplyResponse.class, callbackRef, tag);
    }

    /** Cancels a booking with the reason given; reaffirmed after the user confirmed a cancel fee. */
    public void cancelBooking(WeakReference<ResultCallback> callbackRef, String bookingId, boolean reaffirmed,
                              String reason, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("reaffirm", String.valueOf(reaffirmed));
        params.put("reason", reason);
        CallbackRequests.send(context, Request.Method.POST, BASE + "booking/cancel", params,
                ShareCancelResponse.class, callbackRef, tag);
    }

    /**
     * Sends the rating of a share ride, by its reference number: stars, comment, the reasons shown
     * and the indexes of those chosen.
     */
    public void submitFeedback(WeakReference<ResultCallback> callbackRef, String referenceNumber, String rating,
                               String comment, ArrayList<String> reasons, String reasonIndexes, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", referenceNumber);
        params.put("rating", rating);
        params.put("comment", comment);
        params.put("reasons", reasons != null ? android.text.TextUtils.join(",", reasons) : null);
        params.put("reason_index", reasonIndexes);
        CallbackRequests.send(context, Request.Method.POST, BASE + "feedback", params,
                com.lorvinor.customer.model.GenericResponse.class, callbackRef, tag);
    }
}
