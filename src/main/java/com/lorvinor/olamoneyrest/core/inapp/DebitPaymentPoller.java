/*
 * Runs a debit payment through OlaClient and relays each reply to a PaymentResultListener. Every
 * request method looks up the activity through a weak reference and does nothing if it is gone;
 * replies come back through onSuccess or onFailure, which branch on the response's operation code.
 * startPolling sends one status request, then PollTask repeats it on a lazily created Handler
 * every 2050 ms until 10 seconds have passed, when it sends a final-call request. A success status
 * stops the loop by clearing every pending post on the handler.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.ExternalMerchantPaymentBreakup;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.DebitPaymentResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;

import java.lang.ref.WeakReference;

public class DebitPaymentPoller implements OlaMoneyCallback {
    public static final String TAG = "d0";
    private Handler handler;
    /**
     * Set by startPolling just after the first request; PollTask measures its 10-second window
     * from it.
     */
    private long startTime;
    private WeakReference<Activity> activityRef;
    private final PaymentResultListener listener;
    /**
     * The handler re-posts this same instance after each intermediate poll.
     */
    private PollTask pollTask;

    class PollTask implements Runnable {
        private String transactionId;

        @Override
        public void run() {
            // poll every 2050 ms for up to 10 seconds, then make the final status request
            if (System.currentTimeMillis() < startTime + 10000L) {
                pollOnce(this.transactionId);
                handler.postDelayed(this, 2050);
                return;
            }
            // Example: with polling started at t=0, runs near 2050, 4100, 6150 and 8200 ms poll
            // and re-post; the run near 10250 ms falls outside the window and sends the final call
            // without re-posting, which ends the loop.
            pollWithCode(this.transactionId, Constants.GET_CHARGE_STATUS_OPERATION_FINAL_CALL);
        }

        public PollTask(String transactionId) {
            this.transactionId = transactionId;
        }
    }

    public DebitPaymentPoller(WeakReference<Activity> activityRef, PaymentResultListener listener) {
        this.activityRef = activityRef;
        this.listener = listener;
    }

    /**
     * Unlike the other requests, hands OlaClient a weak reference to this poller rather than the
     * poller itself.
     */
    public void checkStatus(String id, String reference) {
        Context context = this.activityRef.get();
        if (context != null) {
            OlaClient.getInstance(context).checkStatus(new WeakReference<>(this), id, reference);
        }
    }

    public void pollOnce(String transactionId) {
        pollWithCode(transactionId, Constants.GET_CHARGE_STATUS_OPERATION);
    }

    public void pollWithCode(String transactionId, int which) {
        Context context = this.activityRef.get();
        if (context != null) {
            OlaClient.getInstance(context).pollDebitStatus(transactionId, this, which, new VolleyTag(PayActivity.TAG, null, "polling"));
        }
    }

    public void requestDetails(String id, String reference) {
        Context context = this.activityRef.get();
        if (context != null) {
            OlaClient.getInstance(context).requestDetails(id, reference, this);
        }
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the first call
     * must come from a thread that has one.
     */
    public Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        return this.handler;
    }

    public void startPolling(String transactionId) {
        // The first status request goes out at once, and startTime is recorded after it. The first
        // scheduled rerun follows 2050 ms later.
        pollOnce(transactionId);
        this.startTime = System.currentTimeMillis();
        this.pollTask = new PollTask(transactionId);
        getHandler().postDelayed(this.pollTask, 2050);
    }

    public void submitDebit(String id, String reference, String extra) {
        Context reference1 = this.activityRef.get();
        if (reference1 != null) {
            OlaClient.getInstance(reference1).submitDebit(id, reference, extra, this);
        }
    }

    public void openLoadScreen(double amount, String id, String reference, String extra, String info, String source, int code) {
        LoadActivity.startWithBill(this.activityRef.get(), id, reference, amount, extra, info, source, code);
    }

    @Override
    public void onFailure(OlaResponse olaResponse) {
        int which = olaResponse.which;
        // Failures of ordinary status polls are ignored, so a failed poll does not stop the loop.
        // Failures of any other operation, including the final call, reach the listener.
        if (which != Constants.GET_CHARGE_STATUS_OPERATION) {
            // Status 637 goes to onAuthRequired instead of onPaymentError, with the same operation
            // code.
            if (olaResponse.status == 637) {
                this.listener.onAuthRequired(which);
            } else {
                this.listener.onPaymentError(which, olaResponse.message);
            }
        }
    }

    @Override
    public void onSuccess(OlaResponse olaResponse) {
        switch (olaResponse.which) {
            case Constants.GET_CHARGE_STATUS_OPERATION:
            case Constants.GET_CHARGE_STATUS_OPERATION_FINAL_CALL:
                if (olaResponse.data != null && (olaResponse.data instanceof DebitPaymentResponse)) {
                    if ("success".equals(((DebitPaymentResponse) olaResponse.data).status)) {
                        // A success from either poll kind is reported as
                        // GET_CHARGE_STATUS_OPERATION, and dropping all pending posts stops
                        // PollTask from running again.
                        this.listener.onDebitResult((DebitPaymentResponse) olaResponse.data, Constants.GET_CHARGE_STATUS_OPERATION);
                        this.handler.removeCallbacksAndMessages(null);
                        return;
                    }
                    int which = olaResponse.which;
                    // A non-success status counts as an error only on the final call; after an
                    // earlier poll this returns quietly and polling goes on.
                    if (which == Constants.GET_CHARGE_STATUS_OPERATION_FINAL_CALL) {
                        this.listener.onPaymentError(which, olaResponse.message);
                        return;
                    }
                    return;
                }
                return;
            case Constants.GET_EXTERNAL_PAYMENT_BREAKUP_OPERATION:
                // Breakup data of any other type is dropped without notifying the listener.
                if (olaResponse.data != null && (olaResponse.data instanceof ExternalMerchantPaymentBreakup)) {
                    this.listener.onBreakup((ExternalMerchantPaymentBreakup) olaResponse.data);
                    return;
                }
                return;
            case Constants.START_DEBIT_OPERATION:
            case Constants.DIRECT_PAY_OPERATION:
                if (olaResponse.data != null && (olaResponse.data instanceof DebitPaymentResponse)) {
                    // Start-debit and direct-pay results are both reported as
                    // START_DEBIT_OPERATION, so the listener cannot tell them apart by code.
                    this.listener.onDebitResult((DebitPaymentResponse) olaResponse.data, Constants.START_DEBIT_OPERATION);
                    return;
                }
                return;
            // Replies with any other operation code are ignored.
            default:
                return;
        }
    }
}
