/*
 * Drives the ride cards screen through ShuttleService. Each public request method pairs one
 * service call with one callback field, and each callback is an Answer that reaches the view only
 * while it is non-null. Failures fall back to generic strings through title() and message(). The
 * pickup and reschedule callbacks share PickupAnswer's parsing and differ only in their failure
 * method. pause() cancels the requests sent with TAG. release() also clears the view, so answers
 * that arrive later are dropped.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Context;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.model.OlaShuttleLiveTripInfoResponse;
import com.lorvinor.customer.shuttle.model.PassRequest;
import com.lorvinor.customer.shuttle.model.RidesResponse;
import com.lorvinor.customer.shuttle.model.ShuttleCancelResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePickupResponse;
import com.lorvinor.customer.shuttle.model.ShuttleRideData;
import com.lorvinor.customer.shuttle.network.ShuttleService;

import java.lang.ref.WeakReference;

/**
 * Makes the requests of the ride cards screen and hands their answers to it. A failed request or
 * an answer without a SUCCESS status goes to the view's failure callback of that request, with the
 * server's header and text, or the generic ones. pause() drops the answers of the requests in
 * flight (while a dialog is up); release() also lets go of the view.
 */
public class RidesPresenter {

    /**
     * Sent with fetchRides, fetchRideCard, fetchTripInfo and confirmMissedShuttle; cancelBooking
     * and rescheduleRide get no tag, so pause() does not name them.
     */
    private static final String TAG = "ShuttleRidesPresenter";

    private final Context context;
    private final ShuttleService service;
    /**
     * This field is not final because release() clears it, and every Answer reads it when its
     * answer arrives.
     */
    private RidesView view;

    // The service holds the callbacks weakly; these fields keep them while the presenter lives.
    private final ResultCallback ridesCallback;
    /**
     * Each field is one callback reused by every call of its request method.
     */
    private final ResultCallback cardCallback;
    private final ResultCallback tripInfoCallback;
    private final ResultCallback cancelCallback;
    private final ResultCallback pickupCallback;
    private final ResultCallback rescheduleCallback;

    public RidesPresenter(Context context, RidesView view) {
        this.context = context;
        this.view = view;
        this.service = AppComponent.getInstance(context).getShuttleService();
        ridesCallback = new Answer() {
            @Override
            void onAnswer(RidesView view, Object response) {
                ShuttleRideData data = (ShuttleRideData) response;
                if (data != null && "SUCCESS".equalsIgnoreCase(data.status) && data.response != null) {
                    // Rides are delivered before any renewal notice, and onPassExpiring fires only
                    // when renewInfo is present.
                    view.onRidesLoaded(data.response.rides, data.response.isReferralEligible, data.response.isRecent);
                    if (data.response.renewInfo != null) {
                        view.onPassExpiring(data.response.renewInfo);
                    }
                } else {
                    // A failed rides load is fatal for the screen, unlike a failed card refresh.
                    view.onFatalError(title(data != null ? data.header : null), message(data != null ? data.text : null));
                }
            }

            @Override
            void onError(RidesView view) {
                view.onFatalError(title(null), message(null));
            }
        };
        cardCallback = new Answer() {
            @Override
            void onAnswer(RidesView view, Object response) {
                RidesResponse data = (RidesResponse) response;
                if (data != null && "SUCCESS".equalsIgnoreCase(data.status) && data.response != null) {
                    view.onRidesResponse(data);
                } else {
                    // The header goes raw, so it may be null, while the text falls back through
                    // message(); title() is not used here.
                    view.onRefreshFailed(data != null ? data.header : null, message(data != null ? data.text : null));
                }
            }

            @Override
            void onError(RidesView view) {
                view.onRefreshFailed(null, message(null));
            }
        };
        tripInfoCallback = new Answer() {
            @Override
            void onAnswer(RidesView view, Object response) {
                OlaShuttleLiveTripInfoResponse data = (OlaShuttleLiveTripInfoResponse) response;
                if (data != null && "SUCCESS".equalsIgnoreCase(data.getStatus()) && data.getResponse() != null) {
                    view.onLiveTripInfo(data);
                } else {
                    // A failed live-trip lookup is reported to the view as a booking failure.
                    view.onBookingFailed(title(data != null ? data.header : null), message(data != null ? data.text : null));
                }
            }

            @Override
            void onError(RidesView view) {
                view.onBookingFailed(title(null), message(null));
            }
        };
        cancelCallback = new Answer() {
            @Override
            void onAnswer(RidesView view, Object response) {
                ShuttleCancelResponse data = (ShuttleCancelResponse) response;
                if (data != null && "SUCCESS".equalsIgnoreCase(data.getStatus())) {
                    // A successful cancel asks the screen to reload, passing the server's header
                    // and text as they are.
                    view.onReloadRequired(data.getHeader(), data.getText());
                } else {
                    // As with a card refresh, the header is passed raw and only the message gets a
                    // fallback.
                    view.onCancelFailed(data != null ? data.getHeader() : null, message(data != null ? data.getText() : null));
                }
            }

            @Override
            void onError(RidesView view) {
                view.onCancelFailed(null, message(null));
            }
        };
        // A failed pickup confirmation is shown as a failed refresh.
        pickupCallback = new PickupAnswer() {
            @Override
            void onFailed(RidesView view, String title, String message) {
                view.onRefreshFailed(title, message);
            }
        };
        rescheduleCallback = new PickupAnswer() {
            @Override
            void onFailed(RidesView view, String title, String message) {
                // A reschedule answer is parsed like a pickup, but its failures go to
                // onRescheduleFailed.
                view.onRescheduleFailed(title, message);
            }
        };
    }

    public void loadRides() {
        service.fetchRides(new WeakReference<>(ridesCallback), TAG);
    }

    /** The details of the card for the stops given (the card's, or the ones the user swapped). */
    public void fetchRideDetails(int srn, int sprn, int pickupStopId, int dropStopId) {
        service.fetchRideCard(new WeakReference<>(cardCallback), srn, sprn, pickupStopId, dropStopId, TAG);
    }

    /** The card's details again, when the screen comes back or after an action on it. */
    public void refreshRideDetails(int srn, int sprn, int pickupStopId, int dropStopId) {
        // This uses the same request and callback as fetchRideDetails, so the view cannot tell a
        // refresh from a first fetch.
        fetchRideDetails(srn, sprn, pickupStopId, dropStopId);
    }

    /** Asks for the live trip of the seat the user picked, to book it. */
    public void bookPass(PassRequest request) {
        service.fetchTripInfo(new WeakReference<>(tripInfoCallback), request, TAG);
    }

    public void cancelRide(int srn, String reason, boolean isPass) {
        service.cancelBooking(new WeakReference<>(cancelCallback), srn, reason, isPass);
    }

    public void confirmMissedShuttle(int srn, String reason, boolean missed) {
        service.confirmMissedShuttle(new WeakReference<>(pickupCallback), srn, reason, missed, TAG);
    }

    public void rescheduleRide(int srn, int tripId) {
        // The service takes tripId before srn, the reverse of this method's parameters.
        service.rescheduleRide(new WeakReference<>(rescheduleCallback), tripId, srn);
    }

    /** Drops the answers of the requests in flight. */
    public void pause() {
        AppComponent.getInstance(context).cancelRequests(TAG);
    }

    public void release() {
        // pause() runs first and the view is cleared after it; any answer that still arrives finds
        // a null view in Answer and is ignored.
        pause();
        view = null;
    }

    private String title(String header) {
        // Both null and empty headers fall back; for example, "" gives the generic_failure_header
        // string.
        return header != null && !header.isEmpty() ? header : context.getString(R.string.generic_failure_header);
    }

    private String message(String text) {
        return text != null && !text.isEmpty() ? text : context.getString(R.string.generic_failure_desc);
    }

    /** An answer for the view, if it is still there. */
    private abstract class Answer implements ResultCallback {

        abstract void onAnswer(RidesView view, Object response);

        abstract void onError(RidesView view);

        @Override
        public void onSuccess(Object response) {
            // The view is read when the answer arrives, not when the request was sent, so
            // release() also silences requests that pause() did not cancel.
            if (view != null) {
                onAnswer(view, response);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (view != null) {
                onError(view);
            }
        }
    }

    /** A ride moved to another trip, or the reason it could not be. */
    private abstract class PickupAnswer extends Answer {

        abstract void onFailed(RidesView view, String title, String message);

        @Override
        void onAnswer(RidesView view, Object response) {
            ShuttlePickupResponse data = (ShuttlePickupResponse) response;
            // There are three cases. SUCCESS with a body confirms the pickup. SUCCESS without a
            // body asks for a reload. Any other status, or a null answer, goes to onFailed.
            if (data != null && "SUCCESS".equalsIgnoreCase(data.getStatus()) && data.getResponse() != null) {
                view.onPickupConfirmed(data);
            } else if (data != null && "SUCCESS".equalsIgnoreCase(data.getStatus())) {
                view.onReloadRequired(data.getHeader(), data.getText());
            } else {
                onFailed(view, data != null ? data.getHeader() : null, message(data != null ? data.getText() : null));
            }
        }

        @Override
        void onError(RidesView view) {
            // A transport failure sends a null title and the generic message to the subclass's
            // failure method.
            onFailed(view, null, message(null));
        }
    }
}
