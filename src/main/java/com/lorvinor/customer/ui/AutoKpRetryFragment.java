/*
 * Runs the waiting screen for an Auto or KP booking: it polls the booking state, shows a
 * confirmation dialog once a booking succeeds, and opens ride tracking when that dialog is
 * dismissed. onResumeRetry posts pollRunnable3, which calls updateCancelButton to request the
 * booking state every 5000 ms; the result goes to bookingCallback. A successful state goes through
 * onTrackResponse to the dialog. onDismissed then calls getDqCountText, which launches
 * TrackRideActivity. onCancelBooking stops polling and sends a cancel request. cancelCallback
 * either ends the flow or calls onResumeRetry to restart polling, so stopRetryTimers must run
 * before any navigation or cancel.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.apsalar.sdk.Apsalar;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.events.EventTracker;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.network.errors.ErrorMapper;
import com.lorvinor.customer.model.RideCancelResponse;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.DriverTipResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.ui.widgets.CircleRevealView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

public class AutoKpRetryFragment extends AbstractRetryFragment {

    public static final String TAG = AbstractRetryFragment.class.getSimpleName();
    private Handler pollHandler3;

    private String localTaxiOtp;
    private String currentCity;
    private boolean isAuto;

    private OlaApp olaApp;
    private AppComponent appComponent;
    private EventTracker eventTracker2;
    private AppComponent bookingService;



    /**
     * The callback is passed to the service only inside a WeakReference, so this field is the
     * strong reference that keeps it alive as long as the fragment.
     */
    private ResultCallback bookingCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {

            BookingResponse bookingResponse = (BookingResponse) response;

            // There is no return after the forced logout, so a logout response still reaches the
            // status check below.
            if(bookingResponse != null && bookingResponse.isForceLogout()) {
                stopRetryTimers();
                new ForceLogoutCommand(true).execute(mainActivity);
            }
            // Only a status equal to "SUCCESS", ignoring case, whose state is not the home page
            // counts as a booking; "success" with the home-page ordinal goes to the else branch.
            if (bookingResponse != null && "SUCCESS".equalsIgnoreCase(bookingResponse.getStatus())
                    && bookingResponse.getStateId() != AppState.HOME_PAGE.ordinal()) {
                // onTrackResponse calls getString, which needs the fragment to be attached.
                if (!isAdded()) {
                    return;
                }
                onTrackResponse(bookingResponse);
            } else {
                // A response that is not a booking closes the screen with RESULT_OK only while the
                // reveal is active; otherwise polling just continues.
                if(isRevealActive()) {
                    finishWithCode(Activity.RESULT_OK);
                }
            }

        }

        @Override
        public void onFailure(Throwable error) {
            if (!isAdded()) return;

            // The city falls back to "NA" when empty, so the analytics map always has both keys.
            HashMap<String, String> analyticsMap = new HashMap<>();
            analyticsMap.put("Local taxi category", categoryId);
            if (StringUtils.isNotEmpty(currentCity)) {
                analyticsMap.put("Booking city", currentCity);
            } else {
                analyticsMap.put("Booking city", "NA");

            }

            Sherlock.logError("Ins KP ride booked", (VolleyError) error, analyticsMap);
            HttpsErrorCodes httpsErrorCodes = ErrorMapper.map(error);
            String error_text = null;
            // The mapper can return null; error_text then stays null and trackBookingFailure
            // receives null.
            if (httpsErrorCodes != null) {
                error_text = httpsErrorCodes.getText();
            }
            trackBookingFailure(error_text);

        }
    };

    /**
     * Handles the cancel request sent by onCancelBooking; it is kept alive by this field for the
     * same reason as bookingCallback.
     */
    private ResultCallback cancelCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            RideCancelResponse cancelResponse = (RideCancelResponse) response;

            if (!isAdded()) {
                return;
            }
            // onCancelBooking stopped polling, so a rejected cancel shows the error and restarts
            // polling to keep waiting for a driver.
            if (cancelResponse == null || !"SUCCESS".equalsIgnoreCase(cancelResponse.getStatus())) {
                showOkDialog(getString(R.string.cancel_failed_header),
                        getString(R.string.cancel_failed_message));
                onResumeRetry();
            } else {
                // After a confirmed cancel, this records the cancel analytics, stops timers again,
                // posts the cancel event and reports the booking as failed with reason
                // "precancellation".
                getBookAnyFlag();
                stopRetryTimers();
                postCancelEvent();
                trackBookingFailure("precancellation");
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A network failure restarts polling without showing a dialog.
            OLog.logError("CancelRideRequester failed", error);
            error.printStackTrace();
            onResumeRetry();
        }

    };

    // Polls the booking state every 5 seconds until the reveal becomes active
    private Runnable pollRunnable3 = new Runnable() {
        @Override
        public void run() {
            OLog.log("Running auto booking polling request");
            // A state request is sent only once bookingId is known, but the loop below keeps
            // rescheduling either way.
            if(!TextUtils.isEmpty(bookingId)) {
                updateCancelButton();
            }

            // The chain ends by itself once the reveal is active; stopRetryTimers also ends it by
            // clearing the handler queue.
            if(!isRevealActive()) {
                pollHandler3.postDelayed(this, 5000);
            }
        }
    };

    /**
     * An auto retry takes the same path as a dismissal, so with a stored status reveal it goes on
     * to ride tracking.
     */
    @Override
    public void onAutoRetry() {
        onDismissed();
    }

    /**
     * Set by onTrackResponse and showDialogForEvent, and read by getDqCountText when the
     * confirmation is dismissed.
     */
    private BookingResponse bookingResponse;

    /**
     * Needs the arguments Bundle from newInstance and a non-null mainActivity, or the calls below
     * throw NullPointerException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        currentCity = bundle.getString("current_city");
        isAuto = bundle.getBoolean("is_auto");

        olaApp = (OlaApp) mainActivity.getApplication();
        appComponent = olaApp.getAppComponent();
        // The same component object serves as the booking service.
        bookingService = appComponent;
        eventTracker2 = appComponent.getEventTracker(getActivity());
    }

    /**
     * retryListener is set only on this instance, while the other values go into the arguments
     * Bundle; of these, only "is_auto" and "current_city" are read in this class. pickupPoint must
     * be non-null.
     */
    public static AutoKpRetryFragment newInstance(RetryListener listener, String categoryId, String currentCity, boolean isAuto, LatLng pickupPoint,
                                                  String pickUpAddress, String dropAddress, int source, boolean retryEnabled,String displayEta) {
        AutoKpRetryFragment regularRetryFragment = new AutoKpRetryFragment();
        regularRetryFragment.retryListener = listener;

        Bundle arguments = new Bundle();
        arguments.putString("retry_category_id", categoryId);
        arguments.putDouble("retry_pickup_lat", pickupPoint.latitude);
        arguments.putDouble("retry_pickup_lng", pickupPoint.longitude);
        arguments.putString("pickup_address", pickUpAddress);
        arguments.putString("drop_address", dropAddress);
        arguments.putString("retry_display_eta", displayEta);
        arguments.putInt("retry_source", source);
        arguments.putBoolean("is_auto", isAuto);
        arguments.putString("current_city", currentCity);
        arguments.putBoolean("retry_enabled", retryEnabled);
        regularRetryFragment.setArguments(arguments);
        return regularRetryFragment;
    }

    /**
     * Requests the current booking state for the pickup point; the answer arrives in
     * bookingCallback.
     */
    private void updateCancelButton() {
        bookingService.requestBooking(
                new WeakReference<>(bookingCallback),
                pickupLatLng, TAG);
    }

    /**
     * Returns silently when the fragment is detached or no response is stored. For state id 5 it
     * takes the top-level booking id. If the id is still empty it falls back to the nested
     * booking, so state 5 with an empty top-level id ends up using the nested id.
     */
    private void getDqCountText() {
        if (!isAdded() || mainActivity == null || bookingResponse == null) {
            return;
        }
        getCancelShownLabel();
        if (bookingResponse.getStateId() == 5) {
            bookingId = bookingResponse.getBookingId();
        }
        if (TextUtils.isEmpty(bookingId) && bookingResponse.getBooking() != null) {
            bookingId = bookingResponse.getBooking().getBookingId();
        }
        localTaxiOtp = bookingResponse.getLocalTaxiOtp();

        // Stores the app state derived from the response's state id in the session before leaving
        // the screen.
        AppState appState = AppState.getState(bookingResponse.getStateId());
        bookingService.getSession().setAppState(appState);

        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("Local taxi category", categoryId);
        if (StringUtils.isNotEmpty(currentCity)) {
            analyticsMap.put("Booking city", currentCity);
        } else {
            analyticsMap.put("Booking city", "NA");

        }

        Sherlock.logEvent("Ins KP ride booked", analyticsMap);

        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("status", "true");
        eventData.put("booking_id", bookingId);
        eventData.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(mainActivity));
        Analytics.trackEvent("Booking_response", eventData);

        Intent intent = new Intent(mainActivity, TrackRideActivity.class);
        intent.putExtra("booking_id", bookingId);
        intent.putExtra("car_category", categoryId);
        intent.putExtra("is_auto_kp_flow", true);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("pick_up_lat", pickupLatLng.latitude);
        intent.putExtra("pick_up_lng", pickupLatLng.longitude);

        // The OTP extra is added only when the response carries a non-empty value.
        if(StringUtils.isNotEmpty(localTaxiOtp)){
            intent.putExtra("auto_kp_otp", localTaxiOtp);
        }
        startActivity(intent);
        // Polling stops after the launch, and the transition source is set so the flow is marked
        // as going to ride tracking.
        stopRetryTimers();
        transitionSource = BookingFragment.TransitionSource.TO_TRACKRIDE;
    }

    /**
     * Records a "Cancel Retry" analytics event with the category Auto or KP, and "true" or "false"
     * from retryEnabled as the type.
     */
    private void getBookAnyFlag() {
        HashMap<String, String> eventData = new HashMap<>();
        if (isAuto) {
            eventData.put("cab_category", "Auto");
        } else {
            eventData.put("cab_category", "KP");
        }
        eventData.put("type", String.valueOf(retryEnabled));
        Analytics.trackEvent("Cancel Retry", eventData);
    }

    @Override
    protected void onTrackResponse(Object object){
        // Polling stops first so that a later poll response cannot enter this method a second
        // time.
        stopRetryTimers();
        bookingResponse = (BookingResponse) object;
        String header = bookingResponse.getHeader();
        String subText = bookingResponse.getText();
        RevealEvent event = RevealEvent.STATUS_REVEAL;
        BookingResponse response = bookingResponse;

        final BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
        builder.setImageResId(R.drawable.booking_success);
        builder.setCategoryId(categoryId);
        // A null header falls back to the default confirmed title; subText is passed through even
        // when null.
        builder.setTitle(header == null ? getString(R.string.booking_confirmed) : header);
        builder.setSubText(subText);
        builder.hideCrossButton();
        builder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);

        // This override also stores the response when revealEvent is STATUS_REVEAL, which
        // onDismissed later checks.
        showDialogForEvent(event, response, builder.build());
        trackBookingSuccess(bookingId);

    }

    @Override
    protected ButtonType getButtonType() {
        return ButtonType.RETRY;
    }

    @Override
    public void onCrossSellClicked() {
    }

    @Override
    protected void onCancelBooking() {
        // Polling stops before the cancel is sent, so a poll response cannot race the cancel
        // result.
        stopRetryTimers();
        showTitleText(getString(R.string.cancelling_booking));
        String cancelReason;
        if (isAuto) {
            Analytics.trackEvent("AUTO request cancelled");
            cancelReason = getString(R.string.auto_user_cancellation);
        } else {
            Analytics.trackEvent("KP request cancelled");
            cancelReason = getString(R.string.kp_user_cancellation);
        }
        bookingService.cancelBooking(new WeakReference<ResultCallback>(cancelCallback),
                bookingId, cancelReason, categoryId, "retry_cancel");
    }

    @Override
    protected void setupFragmentData() {
        // Replaces the pickup address with the default retry text.
        pickupAddress = mainActivity.getString(R.string.retry_default_text);
    }

    @Override
    protected void onResumeRetry() {

        OLog.log("-----> started auto booking polling request");
        // Handler() binds to the calling thread's Looper the first time. Each call posts another
        // chain, so a second call without stopRetryTimers in between runs two polling loops.
        dismissPendingRetry();
        if (pollHandler3 == null) {
            pollHandler3 = new Handler();
        }
        pollHandler3.post(pollRunnable3);
    }

    @Override
    protected void stopRetryTimers() {
        OLog.log("-----> stopped booking polling request");
        // Stops the service-side polling under the "retry_polling" tag and removes every pending
        // callback and message from the local handler.
        bookingService.stopPolling("retry_polling");

        if (pollHandler3 != null) {
            pollHandler3.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDismissed() {
        // Ride tracking opens only when a response is stored and the current reveal is
        // STATUS_REVEAL; any other dismissal only reaches the superclass.
        if (bookingResponse != null && RevealEvent.STATUS_REVEAL == revealEvent) {
            getDqCountText();
            Sherlock.logScreen("Ins track ride shown");
        }
        super.onDismissed();
    }


    @Override
    public void onResponseReceived(Object response) {
        // A null response leaves the existing driverTips unchanged; a non-null one must be a
        // DriverTipResponse or the cast throws.
        if (response != null) {
            driverTips = ((DriverTipResponse) response).driverTip;
        }
    }

    @Override
    public void showDialogForEvent(RevealEvent event, Object response, BookingConfirmDialog.ConfirmData confirmData) {
        super.showDialogForEvent(event, response, confirmData);
        // revealEvent is read after the superclass call, so whatever value the superclass sets
        // decides whether the response is kept.
        if (RevealEvent.STATUS_REVEAL == revealEvent && response != null) {
            bookingResponse = (BookingResponse) response;
        }
    }

    @Override
    public void onRetry(Actions action, Bundle extras) {
        // Resetting to INITIAL_REVEAL means a later onDismissed no longer opens ride tracking. The
        // listener always receives Actions.RETRY, whatever action was passed in.
        revealEvent = RevealEvent.INITIAL_REVEAL;
        bookingDialog.dismissDialog();
        revealView.startReveal(CircleRevealView.TYPE.REVEAL_OUT, revealX, revealY, -1.0F);
        bottomLayout.setVisibility(View.VISIBLE);
        updateTexts(pickupAddress, dropAddress, extraAddress);
        // Without a listener the reveal and texts are reset, but no retry request is sent.
        if (retryListener != null) {
            slideErrorLayoutOut();
            animateBottomIn(400);
            retryListener.onRetryAction(Actions.RETRY, extras);
        }
    }

    @Override
    protected void showBookingErrorState(BookingConfirmDialog.ConfirmData object) {
        // An offline booking keeps the dialog on screen, hides the back button and bottom bar, and
        // skips the superclass error handling.
        if (object.getRequestType() == Actions.OFFLINE_BOOKING) {
            backButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            bookingDialog.bindData(object);
            transitionSource = BookingFragment.TransitionSource.FROM_DIALOG;
        } else {
            super.showBookingErrorState(object);
        }
    }

    /**
     * Records the confirmation analytics: type is "No Cabs" when retry is enabled and "Regular"
     * otherwise, and the tracker event always carries the "No coupon" discount state.
     */
    private void getCancelShownLabel() {
        HashMap<String, String> analyticsMap = new HashMap<>();
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("type", retryEnabled ? "No Cabs" : "Regular");
        eventData.put("Confirmation Type", "retry");
        if (isAuto) {
            analyticsMap.put("cab_category", "Auto");
            Analytics.trackEvent("AUTO confirmed", eventData);
            Apsalar.event("AUTO confirmed");
        } else {
            analyticsMap.put("cab_category", "KP");
            Analytics.trackEvent("KP confirmed", eventData);
            Apsalar.event("KP confirmed");
        }
        analyticsMap.put("Discount State", "No coupon");
        eventTracker2.trackEvent("fb_mobile_purchase", analyticsMap);
    }


}
