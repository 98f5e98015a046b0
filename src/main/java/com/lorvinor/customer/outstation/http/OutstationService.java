package com.lorvinor.customer.outstation.http;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.MailInvoiceResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The outstation ride requests of the billing screen: mailing the invoice of a ride. No such
 * endpoint is named anywhere in the app; the path follows the name of the call.
 */
public class OutstationService {

    private static final String BASE = BuildConfiguration.apiBaseUrl + "v3/outstation/";

    private final Context context;

    public OutstationService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Mails the invoice of an outstation ride to the address given. */
    public void mailInvoice(WeakReference<ResultCallback> callbackRef, String bookingId, String email, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("email", email);
        CallbackRequests.send(context, Request.Method.POST, BASE + "invoice/mail", params,
                MailInvoiceResponse.class, callbackRef, tag);
    }
}
