/*
 * Sends a UPI collect request for a payment address, amount and note through the shared OlaClient,
 * and turns the asynchronous reply into calls on a UpiCollectView. The constructor stores the
 * inputs and gets the client from the view's host activity. sendCollectRequest shows progress and
 * passes this object as the request's callback. Both callbacks act only while the view reports
 * itself active and only for replies whose which is 688. A sent or existing collect request starts
 * polling with millisecond timings, and every other handled outcome ends in showError.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.core.UPIActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.UPIRechargeResponse;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.UPIRechargeTypeResponse;

public class UpiCollectRequest implements OlaMoneyCallback{

    /**
     * Used as the second part of the VolleyTag attached to the collect request.
     */
    private static final String TAG = "k";

    private String vpa;
    private float amount;
    private String note;

    private OlaClient client;
    /**
     * Every callback asks this view whether it is still active before touching progress or errors.
     */
    @NonNull //making this sure to be passed a valid object
    private UpiCollectView view;

    /*interface contract between some MVP view and the presenter*/
    public interface UpiCollectView {

        void showProgress();

        void hideProgress();

        boolean isViewActive();

        /**
         * Durations arrive in milliseconds, because onSuccess multiplies the server's second-based
         * values by 1000.
         */
        void startPolling(String orderId, long pollDuration, long pollInterval);

        /**
         * The host activity provides both the client's context and the strings used for error
         * messages.
         */
        Activity getHostActivity();

        void showError(String message);
    }

    /*only constructor referencing the upi collect view upon sendCollectRequest, this presenter calls the interface to
    * send the callbacks to view about UI changes or any other actions.*/
    public UpiCollectRequest(final String vpa, float amount, String note, @NonNull UpiCollectView view) {
        this.vpa = vpa;
        this.amount = amount;
        this.note = note;
        this.view = view;
        // The view must already return its host activity here, because the client is obtained
        // during construction.
        this.client = OlaClient.getInstance(view.getHostActivity());
    }

    public void sendCollectRequest() {
        view.showProgress();
        // This presenter is the callback, and the tag groups the request under UPIActivity's
        // simple name and TAG.
        client.rechargeViaUpi(true, vpa, amount, note, this,
                new VolleyTag(UPIActivity.class.getSimpleName(), TAG, null));
    }

    @Override
    public void onFailure(OlaResponse response) {
        // A reply that arrives after the view becomes inactive changes nothing on screen.
        if (view.isViewActive()) {
            view.hideProgress();
            // Progress is hidden for any reply while active, but an error is shown only for which
            // 688.
            if (response.which == 688) {
                String message = null;
                // Status 637 picks a fixed local string over any server text; otherwise the text
                // comes from an ErrorResponse payload if there is one.
                if (response.status == 637) {
                    message = view.getHostActivity().getString(StringIds.x0);
                } else if (response.data instanceof ErrorResponse) {
                    ErrorResponse errorResponse = (ErrorResponse) response.data;
                    message = errorResponse.message;
                }
                // TextUtils.isEmpty treats null and "" alike, so both a missing payload and a
                // blank server message fall back to Y6.
                if (TextUtils.isEmpty(message)) {
                    //server not giving any message
                    message = view.getHostActivity().getString(StringIds.Y6);
                }
                view.showError(message);
            }
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // Unlike onFailure, hideProgress here runs only for which 688, and only while the view is
        // active.
        if (view.isViewActive() && response.which == 688) {
            view.hideProgress();
            if (response.data instanceof UPIRechargeTypeResponse) {
                UPIRechargeResponse upiRechargeResponse = ((UPIRechargeTypeResponse)response.data).response;
                if (upiRechargeResponse != null) {
                    // Both timings are multiplied by 1000L to get milliseconds; for example, a
                    // pollInterval of 5 becomes 5000.
                    long pollInterval = upiRechargeResponse.pollInterval * 1000L;
                    long pollDuration = upiRechargeResponse.pollDuration * 1000L;
                    // Polling on the order id starts when the server sent a new collect request or
                    // found an existing one; if neither flag is set, the P2 error is shown.
                    if (upiRechargeResponse.collectRequestSent || upiRechargeResponse.existingCollectRequest) {
                        view.startPolling(upiRechargeResponse.orderId, pollDuration, pollInterval);
                    } else {
                        view.showError(view.getHostActivity().getString(StringIds.P2));
                    }
                    // Returning here skips the generic Y6 error below, which is reached only when
                    // the payload type or the inner response is missing.
                    return;
                }
            }
            //some exception case
            view.showError(view.getHostActivity().getString(StringIds.Y6));
        }
    }
}
