/*
 * Runs a booking retry (wait-queue) screen as a child of the booking screen: a circular reveal
 * animation stands for the wait, with a bottom card for progress and buttons and an error card for
 * a stockout. Status updates arrive through onStatusUpdate and are stored in fields, and
 * onViewRevealed reads those fields when a reveal finishes. On a timeout it builds the stockout
 * data, and otherwise it acts on the stored RevealEvent. A payment-authorisation wait switches to
 * polling the booking status every five seconds until the booking becomes valid or fails. Every
 * way out goes through postCancelEvent, which posts a RetryCloseEvent on the shared EventBus.
 * onEvent then resets the map, hands the transition to the parent booking fragment and removes
 * this fragment. Subclasses supply the retry timers, cancellation, resume and track-response
 * behaviour through the abstract hooks.
 */
package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.confirmation.model.RetryErrorData;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.BookAnyCabData;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.DqScreenButtons;
import com.lorvinor.customer.model.DriverTipData;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.RetryButton;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.dq.DqBookingInfo;
import com.lorvinor.customer.offline.v2.fragment.OfflineRetryFragment;
import com.lorvinor.customer.retry.RetryConfig;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.ui.widgets.RetryScreenBottomLayout;
import com.lorvinor.customer.utils.CategoryUtils;
import com.lorvinor.customer.utils.DialogHelper2;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import yoda.booking.model.AuthFailureMessages;
import yoda.booking.model.ButtonDetails;
import yoda.booking.model.SelectDQDetails;
import yoda.booking.model.WaitScreenMessages;
import yoda.search.widget.SearchAddressPanel;
import yoda.search.widget.SearchAddressState;
import yoda.utils.StringUtils;
import quanolor.utils.NullSafe;

public abstract class AbstractRetryFragment extends Fragment implements CircleRevealView.OnViewRevealedListener, BackPressListener,
        View.OnClickListener, BookingConfirmDialog.RetryActionListener, BackgroundLocationConfig {

    /**
     * Delay in milliseconds between booking-status polls while payment authorisation is pending;
     * each poll reposts itself after this delay.
     */
    private static final int POLLING_INTERVAL_DQ = 5000;
    /**
     * The two message codes are handled by revealHandler: one shows the cancel or cross button
     * after the retry delay, the other continues the reveal after the first one.
     */
    private static final int MESSAGE_ANIMATION = 100;
    private static final int MESSAGE_REVEAL = 101;
    /**
     * The three offsets are pixel sizes read from dimensions in onCreate and used as translationY
     * values for the bottom card; negativeMarginOffset is stored negated so that it moves the card
     * upwards.
     */
    private float cardTranslateOffset;
    protected float bottomHiddenOffset;
    protected float negativeMarginOffset;
    /**
     * Request tag that lets every in-flight status poll be cancelled together through
     * configProvider.cancelRequest.
     */
    private static final String DQ_CABINFO_TAG = "cabinfoRequestTag_dq";

    protected CircleRevealView revealView;
    protected ImageView backButton;
    protected ImageView crossButton;
    protected AnalyticsTracker eventTracker;
    protected RetryListener retryListener;
    protected AppComponent configProvider;

    protected TrackRideResponse trackResponse;
    protected TextView titleView;
    protected RetryScreenBottomLayout bottomLayout;
    protected RetryErrorBottomLayout errorBottomLayout;
    protected BookingFragment bookingFragment;
    protected MainActivity mainActivity;

    protected String messageText;
    protected String subtitleText;
    protected String pickupAddress;
    protected String dropAddress;
    protected String extraAddress;
    protected ButtonType buttonType;
    protected AuthFailureMessages authMessages;

    protected boolean retryEnabled;
    protected LocationData pickupLocation;
    protected LocationData dropLocation;
    protected RevealEvent revealEvent;
    protected BookingConfirmDialog.ConfirmData pendingDialogData;

    public List<DriverTipData> driverTips;
    protected BookingConfirmDialog bookingDialog;

    private String retryDisplayEta;
    public String bookingId;
    private Marker pickupMarker;

    protected float revealX;
    protected float revealY;
    /**
     * Set while showTitleText has a message on the bottom card; dismissPendingRetry clears it and
     * resumes the progress only when it is set.
     */
    private boolean isShowingMessage;
    /**
     * Wall-clock time set at the end of onCreate, from which getTimeInQueue measures the time
     * spent in the queue.
     */
    private long startTime;
    private int marginSmall;
    private boolean showPickup;

    protected LatLng pickupLatLng;

    protected BookingFragment.TransitionSource transitionSource = BookingFragment.TransitionSource.FROM_CANCEL;
    /**
     * True from showAuthPending until the poll sees a valid booking or the error state is shown;
     * it keeps the bottom card visible, blocks the back button and makes onResume restart polling.
     */
    private boolean isAuthPending;
    /**
     * Set in onAttach when a parent fragment exists and cleared by showBookingErrorState, so after
     * a stockout the back and cross buttons close the screen directly.
     */
    private boolean isFromBooking;
    protected int sourceType;
    /**
     * Set by postCancelEvent and cleared at the end of onEvent, so a close posted while this
     * fragment was unregistered (paused) is posted again in onResume.
     */
    private boolean isPendingCancel;
    /**
     * Makes trackDqShown and the accessibility announcement happen once per screen, on the first
     * status update that reaches that branch.
     */
    private boolean hasTrackedShown;
    protected boolean isWayPointsEnabled;

    protected String categoryId;
    protected String parentCategoryId;
    protected String subCategoryId;
    protected String headerText;
    protected int wayPointCount;
    protected BookAnyCabData dialogData;
    protected ButtonDetails buttonDetails;
    protected ButtonDetails secondaryButtonDetails;
    protected ArrayList<RetryButton> retryButtons;
    private String dqId;
    protected DqBookingInfo dqBookingInfo;
    protected List<WaitScreenMessages> dqMessageList;
    protected String joinText, joinSubText;
    private DialogHelper2 messageDialog;
    private boolean isBookAny;
    /**
     * Share of the queue already waited, computed in onStatusUpdate; zero means unknown and is
     * sent as an empty string by getDqCountText.
     */
    private int waitPercent;
    protected String selectOption;
    protected String selectHeader;
    protected boolean hasSelectDetails;

    private AlertDialog alertDialog;
    protected SearchAddressState addressBarData;
    /**
     * Created lazily by initCabInfoPolling on the first startCabInfoPolling call and reused
     * afterwards, so the runnable and callback are built only once.
     */
    private Handler pollHandler;
    private Runnable pollRunnable;
    /**
     * Held in a field because the poll request receives it only through a WeakReference; without
     * this strong reference the callback could be collected before the response arrives.
     */
    private ResultCallback cabInfoCallback;
    /**
     * Copied from the status update when payment capture is pending; while it holds that state the
     * MESSAGE_REVEAL step pauses the reveal instead of growing it.
     */
    private AppState authAppState;

    /**
     * The card counts as hidden whenever no payment authorisation is pending; animateBottomIn then
     * uses the shorter end offset and slides it in again.
     */
    protected boolean isBottomLayoutHidden() {
        return !isAuthPending;
    }
    /**
     * Interface to interact with retry screen
     */
    public interface RetryListener {
        /**
         * The only method a listener must implement; the others have empty default bodies.
         */
        void onRetryAction(Actions action, Bundle extras);

        /** The retry screen's state changes; a listener that needs none of them ignores them. */
        default void onRetryCountChanged(int count) {
        }

        default void onRetryCancelled() {
        }

        default void onRetryDismissed() {
        }

        default void onRetryVisibilityChanged(boolean visible) {
        }

        default void onRetryLoadingChanged(boolean loading) {
        }
    }

    /**
     * Hook that subclasses can override; the base version ignores the response.
     */
    public void onResponseReceived(Object trackResponse) {
    }

    /** The book-and-notify request failed: the error layout's label and buttons come back. */
    public void onBookAndNotifyFailed() {
        if (errorBottomLayout != null) {
            errorBottomLayout.showRetryFailure();
        }
    }

    /** A retried request came back: a successful response goes to onResponseReceived. */
    public void updateResult(com.lorvinor.customer.retry.RetryResult result) {
        if (result != null && result.isSuccess()) {
            onResponseReceived(result.getResponse());
        }
    }

    /** A reveal event forwarded by the booking screen (the same as showDialogForEvent). */
    public void onRevealEvent(RevealEvent event, Object data, BookingConfirmDialog.ConfirmData dialogData) {
        showDialogForEvent(event, data, dialogData);
    }

    /** The select (cross-sell) details forwarded by the booking screen (the same as setSelectDetails). */
    public void setRetryDetails(String selectText, String title, SelectDQDetails data, boolean selectionState) {
        setSelectDetails(selectText, title, data, selectionState);
    }

    /**
     * Shared by the slide animations of both the bottom card and the error card.
     */
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Maps between the integer codes used in status data and the two button kinds: RETRY is 1 and
     * CLOSE is 2.
     */
    public enum ButtonType {
        CLOSE(2), RETRY(1);
        private static final HashMap<Integer, ButtonType> mMap;
        final int value;

        public int getValue() {
            return this.value;
        }

        static {
            // The lookup map is filled once, when the enum class initialises, from every
            // constant's value.
            mMap = new HashMap();
            for (ButtonType type : values()) {
                mMap.put(type.getValue(), type);
            }
        }

        /**
         * Any code other than 1 or 2, for example 3, finds no entry and returns null, so callers
         * must handle a null type.
         */
        public static ButtonType getValueOf(int value) {
            return (ButtonType) mMap.get(Integer.valueOf(value));
        }

        ButtonType(int i) {
            this.value = i;
        }
    }

    public enum RevealEvent {
        INITIAL_REVEAL, STATUS_REVEAL, RETRY_REVEAL, POPUP
    }

    public enum Source {
        CAB_CONFIRMATION_FRAGMENT, BOOKING_FRAGMENT, BOOKING_FRAGMENT_AUTH_PENDING
    }

    public enum Actions {
        NO_ACTION, RETRY, PENDING_PAYMENT, RETRY_OPENED_FROM_BOOKING, OLA_MONEY_RECHARGE, OFFLINE_BOOKING, FARE_EXPIRY
    }



    /**
     * The Source value is "Confirmation" only for the cab confirmation source; every other source,
     * including the auth-pending one, reports "Booking".
     */
    private void trackIntAuth(String eventName) {
        Map<String, String> data = new HashMap<>();
        data.put("category", categoryId);

        if (sourceType == Source.CAB_CONFIRMATION_FRAGMENT.ordinal()) {
            data.put("Source", "Confirmation");
        } else {
            data.put("Source", "Booking");
        }

        Analytics.trackEvent(eventName, data);
    }

    private void trackBookingConfirmed(String event) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", categoryId);
        Analytics.trackEvent(event, params);
    }

    private void trackBookingConfirmedAll(final String bookingConf) {
        HashMap<String, String> params = new HashMap<>();
        params.put("osVer", DeviceInfo.getOsType());
        params.put("category", categoryId);
        Analytics.trackEvent(bookingConf, params);
    }

    /**
     * Runs from the MESSAGE_ANIMATION message once the retry delay has passed: in the cross-button
     * setup the cross replaces the cancel button, and otherwise the existing cancel button is
     * enabled.
     */
    private void updateCancelButton() {
        if (configProvider.getConfig().getDqScreenButtonType() == DqScreenButtons.CROSS_BUTTON) {
            bottomLayout.setCancelButtonVisibility(View.GONE);
            crossButton.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setCancelButtonState(true);
        }
    }

    /**
     * For example, a waitPercent of 40 gives "40", while 0 (not yet computed) gives "".
     */
    private String getDqCountText() {
        return waitPercent > 0 ? String.valueOf(waitPercent) : "";
    }

    private String getBookAnyFlag() {
        return isBookAny ? "yes" : "no";
    }

    private String getCancelShownLabel() {
        return configProvider.getConfig().getDqScreenButtonType() == DqScreenButtons.CROSS_BUTTON
                ? "cross shown" : "cancel shown";
    }

    /**
     * Builds the self-reposting poll runnable and its callback; startCabInfoPolling posts the
     * runnable and stopCabInfoPolling removes every pending post and cancels requests made with
     * DQ_CABINFO_TAG.
     */
    private void initCabInfoPolling() {
        pollHandler = new Handler();
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // The callback goes out through a WeakReference, so it stays alive only through
                // the cabInfoCallback field.
                configProvider.pollBookingStatus(new WeakReference<>(cabInfoCallback), bookingId,
                        categoryId, DQ_CABINFO_TAG);
                // Each run schedules the next one, so polling continues every five seconds until
                // stopCabInfoPolling clears the handler.
                pollHandler.postDelayed(this, POLLING_INTERVAL_DQ);
            }
        };

        cabInfoCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // Any in-flight poll with the same tag is dropped as soon as one response arrives,
                // so only this response is acted upon.
                configProvider.cancelRequest(DQ_CABINFO_TAG);
                TrackRideResponse trackRideResponse = (TrackRideResponse) response;
                if ("SUCCESS".equalsIgnoreCase(trackRideResponse.getStatus())) {
                    // A booking with state 2, 3, 4 or 8 (see isValidBookingState) ends the wait:
                    // polling stops, the auth flag clears and the subclass takes the response.
                    if (trackRideResponse.getBooking() != null && isValidBookingState(trackRideResponse.stateId)) {
                        stopCabInfoPolling();
                        isAuthPending = false;
                        onTrackResponse(trackRideResponse);
                    } else if (AppState.getState(trackRideResponse.getStateId()) == AppState.PAYMENT_CAPTURE_PENDING) {
                        authMessages = trackRideResponse.getAuthFailureMessages();
                    } else {
                        // Any other state counts as an authorisation failure: polling stops and a
                        // one-button dialog closes the screen once the user acknowledges it.
                        stopCabInfoPolling();
                        trackIntAuth("int_auth_failed");

                        if (messageDialog == null) {
                            messageDialog = new DialogHelper2(getContext());
                        }

                        if (messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }

                        // Each text falls back to a string resource when authMessages or that
                        // field is null; for example, a null title shows the payment-capture
                        // header.
                        messageDialog.showInfoDialog(NullSafe.get(() -> authMessages.title).orElse(getString(R.string.dq_payment_capture_header)),
                                NullSafe.get(() -> authMessages.message).orElse(getString(R.string.dq_payment_capture_text)),
                                NullSafe.get(() -> authMessages.ctaText).orElse(getString(R.string.got_it)));


                        // Pending reveal and cancel-button messages are dropped so that they
                        // cannot restart the animation behind the dialog.
                        revealHandler.removeCallbacksAndMessages(null);
                        bottomLayout.resetState(true);
                        revealView.stopAnimation(true);
                        // The screen closes only when the user taps the dialog's button, not when
                        // the dialog appears.
                        messageDialog.setOnOkClickListener(() -> {
                            trackIntAuth("int_auth_got_it_clicked");
                            postCancelEvent();
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // No Implementation
            }
        };
    }

    /**
     * Sets the first button layout in onCreateView: the cross-button setup hides the cancel button
     * and sets the card's resting offset to zero, and otherwise the cross stays hidden.
     */
    private void applyCancelButtonState() {
        if (configProvider.getConfig().getDqScreenButtonType() == DqScreenButtons.CROSS_BUTTON) {
            bottomHiddenOffset = 0;
            bottomLayout.hideCancelButton();
        } else {
            crossButton.setVisibility(View.GONE);
            bottomLayout.setCancelButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * The positive choice cancels the booking through the subclass and slides the error card away;
     * the negative choice is only tracked.
     */
    private void showCancelDialog() {
        messageDialog = new DialogHelper2(getContext());
        messageDialog.showConfirmDialog(getString(R.string.cancel_booking), getString(R.string.cancel_booking_request),
                getString(R.string.text_cancel), getString(R.string.text_dont_cancel));

        messageDialog.setDialogListener(new DialogHelper2.DialogListener() {
            @Override
            public void onNegativeClick() {
                trackCancelConfirm("no");
            }

            @Override
            public void onPositiveClick() {
                trackCancelConfirm("yes");
                onCancelBooking();
                slideErrorLayoutOut();
            }
        });
    }

    private void trackBackClicked() {
        final Map<String, String> metaData = new HashMap<>();
        metaData.put("category", categoryId);
        Analytics.trackEvent("retry_screen_back_clicked", metaData);
    }

    private void trackCancelButtonShown() {
        final Map<String, String> metaData = new HashMap<>();
        metaData.put("category", categoryId);
        Analytics.trackEvent("cancel_button_shown_retryscreen", metaData);
    }

    private void trackHardwareBackClicked() {
        final Map<String, String> metaData = new HashMap<>();
        Analytics.trackEvent("hardware_backbutton_clicked_retryscreen", metaData);
    }

    /**
     * In the cross-button setup, a retry delay above zero is reported as "With cross" and a delay
     * of zero or less as "Without cross"; otherwise it is reported as cancel enabled or disabled,
     * with "Default value shown" set only for the default button type.
     */
    private void trackDqShown(RetryConfig statusDq1) {
        long retryDelay = statusDq1.getRetryDelay();
        final Map<String, String> metaData = new HashMap<>();
        metaData.put("category", categoryId);

        if (configProvider.getConfig().getDqScreenButtonType() == DqScreenButtons.CROSS_BUTTON) {
            metaData.put("value", retryDelay > 0 ? "With cross" : "Without cross");
            metaData.put("Default value shown", "no");
        } else {
            metaData.put("value", retryDelay > 0 ? "with cancel enabled" : "with cancel disabled");
            metaData.put("Default value shown", configProvider.getConfig().getDqScreenButtonType() ==
                    DqScreenButtons.DEFAULT_BUTTON ? "yes" : "no");
        }

        metaData.put("type", retryDisplayEta);
        metaData.put("AB_test_value", getCancelShownLabel());
        metaData.put("dq_id", com.lorvinor.customer.utils.StringUtils.safeValue(dqId));
        metaData.put("dq_length", String.valueOf(statusDq1.getDqLength()));
        metaData.put("showbook_any_perc", com.lorvinor.customer.utils.StringUtils.safeValue(getDqCountText()));
        metaData.put("bookany_notify_v2flow", getBookAnyFlag());
        Analytics.trackEvent("retry_screen_shown", metaData);
    }

    /**
     * Grows the reveal to revealX and shows the text on the bottom card; isShowingMessage lets
     * dismissPendingRetry resume the progress afterwards.
     */
    protected void showTitleText(String title) {
        isShowingMessage = true;

        if (revealView != null) {
            revealView.animateToRadius(revealX);
        }
        if (bottomLayout != null) {
            bottomLayout.showMessage(title);
        }
    }

    /**
     * Switches into the payment-authorisation wait: retry timers stop and polling starts, and
     * isAuthPending keeps back presses consumed until polling ends.
     */
    protected void showAuthPending(String message) {
        trackIntAuth("int_auth_shown");
        bottomLayout.showPaymentRetry(message);
        revealView.stopAnimation(true);
        isAuthPending = true;
        stopRetryTimers();
        startCabInfoPolling();
    }

    protected void trackCancelConfirm(String value) {
        final Map<String, String> metaData = new HashMap<>();
        metaData.put("CTA", value);
        metaData.put("category", categoryId);
        Analytics.trackEvent("booking_request_cancel_retryscreen_confirmpopup", metaData);
    }

    /**
     * Sends nothing before the reveal view exists, because the configured wait is read from it.
     */
    protected void trackBookingFailure(final String failure_reason) {
        if (revealView != null) {

            final Map<String, String> metaData = new HashMap<>();
            metaData.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(OlaApp.appContext));
            metaData.put("error_reason", com.lorvinor.customer.utils.StringUtils.safeValue(failure_reason));
            metaData.put("status", "failure");
            metaData.put("booking_id", com.lorvinor.customer.utils.StringUtils.safeValue(bookingId));
            metaData.put("cab_category", categoryId);
            metaData.put("booking_type", retryDisplayEta);
            metaData.put("time configured", String.valueOf(revealView.getTotalWaitDuration()));
            metaData.put("Time spend in queue", getTimeInQueue());
            Analytics.trackEvent("Booking_response", metaData);
        }
    }

    /**
     * Subclass hooks: stopRetryTimers is called before any dialog or state change; onTrackResponse
     * receives a booking that became valid during auth polling; setupFragmentData runs in onCreate
     * before the pickup and drop are read.
     */
    protected abstract void stopRetryTimers();

    protected abstract void onCancelBooking();

    protected abstract void onResumeRetry();

    protected abstract ButtonType getButtonType();

    protected abstract void onTrackResponse(Object trackResponse);

    protected abstract void setupFragmentData();


    /**
     * Second stage of animateBottomIn: after one second the card springs with overshoot from the
     * negative margin to its resting offset.
     */
    protected void animateBottomLayoutIn() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomLayout,
                "translationY", negativeMarginOffset, bottomHiddenOffset);
        objectAnimator.setInterpolator(new OvershootInterpolator());
        objectAnimator.setDuration(800);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.setStartDelay(1000);
        objectAnimator.start();
    }


    /**
     * Sends the booking response event with the queue time, then the two booking-confirmed events;
     * nothing is sent before the reveal view exists.
     */
    protected void trackBookingSuccess(String bookingId) {
        if (revealView != null) {
            final Map<String, String> properties = new HashMap<>();
            properties.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()));
            properties.put("status", "success");
            properties.put("booking_id", bookingId);
            properties.put("cab_category", categoryId);
            properties.put("booking_type", retryDisplayEta);
            properties.put("time configured", String.valueOf(revealView.getTotalWaitDuration()));
            properties.put("Time spend in queue", getTimeInQueue());
            Analytics.trackEvent("Booking_response", properties);

            trackBookingConfirmedAll("booking_confirmed");
            trackBookingConfirmed("booking_confirmed");
        }
    }

    /**
     * Closes the retry screen, leaving the result code on the host activity for its caller.
     */
    protected void finishWithCode(int resultCode) {
        if (mainActivity != null) {
            mainActivity.setResult(resultCode);
        }
        postCancelEvent();
    }

    /**
     * Closing is asynchronous: onEvent does the work, and the flag keeps the request alive if the
     * fragment is paused and not registered on the bus.
     */
    protected void postCancelEvent() {
        isPendingCancel = true;
        EventBus.getDefault().post(new RetryCloseEvent());
    }

    protected String getCancelButtonLabel() {
        return configProvider.getConfig().getDqScreenButtonType() == DqScreenButtons.CROSS_BUTTON
                ? "cross button" : "cancel button";
    }

    /**
     * Whole seconds since onCreate; for example, 65,400 ms gives "65".
     */
    protected String getTimeInQueue() {
        return String.valueOf((System.currentTimeMillis() - startTime) / 1000);
    }

    /**
     * When the screen came from booking, the bottom card keeps its state and the title says the
     * booking is being cancelled; otherwise it is reset and the title returns to searching.
     */
    protected void slideErrorLayoutOut() {
        bottomLayout.resetState(!isFromBooking);
        if (isFromBooking) {
            titleView.setText(R.string.cancelling_booking);
        } else {
            backButton.setVisibility(View.GONE);
            titleView.setText(R.string.finding_a_ride);
        }

        // Slides the error card down by its own height over 300 ms and then hides it; a cancelled
        // run starts again so that the card always ends up hidden.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(errorBottomLayout,
                "translationY", 0, errorBottomLayout.getHeight());
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                errorBottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                objectAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    public boolean isRevealActive() {
        return revealView != null && revealView.revealActive;
    }

    public void resetErrorLayout() {
        this.errorBottomLayout.showRetryFailure();
    }

    /**
     * Handles the two delayed messages; onDestroyView and the dialog paths clear its queue so that
     * stale messages do not touch the views.
     */
    private Handler revealHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MESSAGE_ANIMATION:
                    updateCancelButton();
                    trackCancelButtonShown();
                    break;

                // Sent one second after the initial reveal; an error card on screen, a pending
                // payment capture or the auth-pending source pauses the reveal instead of growing
                // it.
                case MESSAGE_REVEAL:
                    if (errorBottomLayout.getVisibility() == View.VISIBLE || authAppState == AppState.PAYMENT_CAPTURE_PENDING || sourceType == Source.BOOKING_FRAGMENT_AUTH_PENDING.ordinal()) {
                        revealView.pauseReveal();
                    } else {
                        revealView.animateToRadius(revealX);
                        // The address lines are refreshed only when the status carried queue
                        // messages.
                        if (!StringUtils.isNullOrEmpty(dqMessageList)) {
                            updateTexts(pickupAddress, dropAddress, extraAddress);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * The base version shows only the pickup text; subclasses can override it to use the drop and
     * extra address.
     */
    protected void updateTexts(String pickUp, String dropAddress, String extraAddress) {
        bottomLayout.setTexts(pickUp);
    }

    /**
     * Uses the STATUS_REVEAL path, so the offline error card appears once the reveal finishes; an
     * empty title falls back to the offline header string.
     */
    public void showOfflineBookingDialog(String title, String desc, String buttonText) {
        RevealEvent event = RevealEvent.STATUS_REVEAL;
        BookingConfirmDialog.ConfirmDataBuilder builder1 = new BookingConfirmDialog.ConfirmDataBuilder();
        builder1.setImageResId(2131233681);
        builder1.setCategoryId(categoryId);
        builder1.setParentCategoryId(parentCategoryId);
        builder1.setSubCategoryId(subCategoryId);
        builder1.setTitle(StringUtils.isNotEmpty(title) ? title : getString(R.string.offline_booking_dialog_header));
        builder1.setSubText(desc);
        builder1.setButtonText(buttonText);
        builder1.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);

        showDialogForEvent(event, null, builder1.build());
    }

    /**
     * Shows the stockout card, or closes the screen when the data's flagU is set; in both cases it
     * then clears the auth and from-booking flags and marks the next transition as FROM_DIALOG.
     */
    protected void showBookingErrorState(BookingConfirmDialog.ConfirmData dialogData) {
        backButton.setVisibility(View.GONE);

        RetryErrorData converter = dialogData.toConfirmationModel();

        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        if (dialogData.isFlagU()) {
            onDismissed();
        } else {
            backButton.setVisibility(View.VISIBLE);
            // The ride is cancelled on the server only when a booking id exists and the category
            // is configured to cancel on stockout.
            if (StringUtils.isNotEmpty(bookingId) && CategoryUtils.shouldCancelOnStockout(dialogData.getCategoryId())) {
                configProvider.getDataManager().cancelKpRide(null, bookingId, "", dialogData.getCategoryId(), "app_stockout");
            }

            bookingFragment.resetBottomPanel();
            // When the error card is not yet visible, the bottom card first slides down by its
            // animation height, and the error card then slides in from below.
            if (errorBottomLayout.getVisibility() == View.GONE) {
                bottomLayout.animate().translationY(bottomLayout.getAnimationHeight())
                        .setDuration(400).setInterpolator(interpolator)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Filling the error card at the start of the slide lets its
                                // content be ready, and its height measured, before it is shown.
                                errorBottomLayout.setErrorData(converter);
                                crossButton.setVisibility(View.GONE);
                                trackStockoutShown(converter);
                                titleView.setText(R.string.no_ride_available);
                                AccessibilityUtils.announceResId(titleView, R.string.stock_out);

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // At the end the progress card is reset and hidden, and the error
                                // card starts at its full measured height and slides up to its
                                // animation height.
                                bottomLayout.resetViews();
                                bottomLayout.resetState(true);
                                revealView.stopAnimation(true);
                                bottomLayout.setVisibility(View.GONE);
                                errorBottomLayout.setVisibility(View.VISIBLE);
                                errorBottomLayout.setTranslationY(errorBottomLayout.getTotalMeasuredHeight());
                                errorBottomLayout.animate().translationY(errorBottomLayout.getAnimationHeight())
                                        .setDuration(400).setInterpolator(interpolator).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
            } else {
                // The error card is already visible, so the new data and the title are swapped in
                // without any animation.
                errorBottomLayout.setErrorData(converter);
                errorBottomLayout.setVisibility(View.VISIBLE);
                crossButton.setVisibility(View.GONE);
                trackStockoutShown(converter);
                titleView.setText(R.string.no_ride_available);
                bottomLayout.setVisibility(View.GONE);
                AccessibilityUtils.announceResId(titleView, R.string.stock_out);
            }
        }
        isAuthPending = false;
        isFromBooking = false;
        transitionSource = BookingFragment.TransitionSource.FROM_DIALOG;
    }

    /**
     * Book and Notify Flow
     */

    public void showDialogForEvent(RevealEvent event, Object data, final BookingConfirmDialog.ConfirmData dialogData) {

        // The timers stop first so that no retry fires while the event is being handled, whatever
        // branch follows.
        stopRetryTimers();

        this.pendingDialogData = dialogData;
        // A paused progress with the feature flag set is handled before the event type: unfinished
        // progress resumes with a connection toast, and finished progress is reset to zero.
        if (bottomLayout.isProgressPaused() && pendingDialogData.isFeatureFlag()) {
            // if we receive a new dialogData and is paused, irrespective what the event is, we process it
            if (!bottomLayout.isProgressComplete()) {
                Toast.makeText(getContext(), getString(R.string.wifi_error_text), Toast.LENGTH_SHORT).show();
                bottomLayout.resumeProgress();
                onResumeRetry();
            } else {
                bottomLayout.resetState(true);
                revealView.setProgress(0);
            }
        } else if (event == RevealEvent.POPUP) {
            // POPUP shows a non-cancelable dialog whose single button closes the whole screen; the
            // reveal pauses and the error card hides behind it.
            final Context context = getContext();
            final LayoutInflater inFlater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inFlater != null) {
                final View dialogView = inFlater.inflate(R.layout.view_dialog_material, null, false);
                // This dialog lives in a local variable, not the alertDialog field, so the field's
                // dismiss calls elsewhere do not close it.
                final AlertDialog alertDialog = new AlertDialog.Builder(context).
                        setView(dialogView).create();

                TextView titleText = (TextView) dialogView.findViewById(R.id.titleText);
                titleText.setText(dialogData.getTitle());

                TextView subtitleText = (TextView) dialogView.findViewById(R.id.descriptionText);
                subtitleText.setText(dialogData.getSubText());

                ImageView imageView = (ImageView) dialogView.findViewById(R.id.imageView5);
                imageView.setImageResource(dialogData.getImageResId());

                TextView btntext = (TextView) dialogView.findViewById(R.id.ctaText);
                btntext.setText(dialogData.getButtonText());

                btntext.setOnClickListener(view -> {
                    postCancelEvent();
                    alertDialog.dismiss();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("category", dialogData.getCategoryId());
                    Analytics.trackEvent("book_and_notify_requested_popup_got_it_clicked", params);
                });
                stopRetryTimers();
                if (revealView != null)
                    revealView.pauseReveal();
                revealHandler.removeCallbacksAndMessages(null);
                errorBottomLayout.setVisibility(View.GONE);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        } else {
            // A pending payment goes to the listener with its extras, and a fare expiry goes to
            // the booking fragment; both then close the screen with the LAUNCH_SCREEN transition
            // and skip the reveal.
            if (dialogData != null && this.retryListener != null && dialogData.getRequestType() == Actions.PENDING_PAYMENT) {
                this.retryListener.onRetryAction(Actions.PENDING_PAYMENT, dialogData.getExtras());
                transitionSource = BookingFragment.TransitionSource.LAUNCH_SCREEN;
                postCancelEvent();
                return;
            } else if (dialogData != null && dialogData.getRequestType() == Actions.FARE_EXPIRY) {
                transitionSource = BookingFragment.TransitionSource.LAUNCH_SCREEN;
                postCancelEvent();
                bookingFragment.onFareExpired(dialogData.getExtras());
                return;
            }

            // Any other event restarts the reveal in, and the stored revealEvent decides what
            // onViewRevealed does when it finishes; STATUS_REVEAL, for example, shows
            // pendingDialogData as the error state.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            bottomLayout.resetState(true);
            revealView.stopAnimation(true);
            revealEvent = event;
            if (revealView != null) {
                revealView.post(() -> revealView.startReveal(CircleRevealView.TYPE.REVEAL_IN, -1, revealX + revealY, -1));
            }
        }
    }
    /**
     *
     * STATUS events
     */

    public void onStatusUpdate(RetryConfig statusDq) {
        // Takes in one status update; nothing happens unless the update has queue data or payment
        // capture is pending.
        authMessages = statusDq.getAuthMessages();

        if (statusDq.getDqData() != null || statusDq.getAppState() == AppState.PAYMENT_CAPTURE_PENDING) {
            // The auth-pending source starts its polling from the initial reveal in
            // onViewRevealed, so its status updates are ignored here.
            if (Source.BOOKING_FRAGMENT_AUTH_PENDING.ordinal() == statusDq.getSourceType()) {
                return;
            }

            // A pending request with payment capture pending switches to the auth wait instead of
            // storing queue texts.
            if (statusDq.isRequestPending() && statusDq.getAppState() == AppState.PAYMENT_CAPTURE_PENDING) {
                authAppState = statusDq.getAppState();
                showAuthPending(NullSafe.get(() -> authMessages.authPendingText).orElse(""));
            } else {
                dialogData = statusDq.getBookAnyCabData();
                buttonDetails = statusDq.getButtonDetails();
                secondaryButtonDetails = statusDq.getSecondaryButtonDetails();
                messageText = statusDq.getMessageText();
                subtitleText = statusDq.getSubtitleText();
                buttonType = statusDq.getButtonType();

                // For the booking-fragment source, the first retry buttons and header are kept;
                // later updates from that source cannot replace them.
                if (retryButtons == null || statusDq.getSourceType() != Source.BOOKING_FRAGMENT.ordinal()) {
                    retryButtons = statusDq.getRetryButtons();
                    headerText = statusDq.getHeaderText();
                }

                if (statusDq.getDqData() != null) {
                    dqMessageList = statusDq.getDqData().getDqMessages();
                }
                // The stored select texts are passed back in, so only the SelectDQDetails part
                // comes from this update, and only when it is non-null.
                setSelectDetails(selectOption, selectHeader, statusDq.getSelectDetails(), hasSelectDetails);
                isBookAny = statusDq.isBookAny();
                dqId = statusDq.getDqId();
                // Elapsed milliseconds are cut to whole seconds and then divided by the queue
                // length: for example, 30,500 ms and a length of 120 give 30 / 120 * 100 = 25.
                if (statusDq.getDqLength() > 0 && statusDq.getElapsedMillis() > 0) {
                    waitPercent = (int) (Float.valueOf((statusDq.getElapsedMillis() / 1000)) / Float.valueOf(statusDq.getDqLength()) * 100);
                }
                // A pending request restarts the visual state, keeps the booking id for polling
                // and tracking, and schedules the cancel button after the retry delay; a negative
                // delay leaves the button unscheduled.
                if (statusDq.isRequestPending()) {
                    bottomLayout.resetState(true);
                    revealView.stopAnimation(false);
                    bookingId = statusDq.getBookingId();
                    if (statusDq.getRetryDelay() >= 0) {
                        Message message = Message.obtain();
                        message.what = MESSAGE_ANIMATION;
                        revealHandler.sendMessageDelayed(message, statusDq.getRetryDelay());
                    }
                    onResumeRetry();
                }

                // The shown event and the accessibility announcement happen once, even though
                // status updates repeat.
                if (!hasTrackedShown) {
                    hasTrackedShown = true;
                    trackDqShown(statusDq);
                    AccessibilityUtils.announceResId(titleView, R.string.accessibility_dq_title);
                }
                if (revealView != null) {
                    revealView.bindRetryData(statusDq);
                }
                if (bottomLayout != null) {
                    bottomLayout.bindRetryData(statusDq);
                }
            }
        }
    }

    /**
     * Moves the bottom card from the card offset to its resting place after the given delay; the
     * end value depends on isBottomLayoutHidden, for example a 16 px margin gives -12 px.
     */
    protected void animateBottomIn(long delay) {
        float end = isBottomLayoutHidden() ? negativeMarginOffset * 0.75f : bottomHiddenOffset;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY",
                cardTranslateOffset, end);
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.setDuration(400);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the hidden case runs the second overshoot stage, and never for the
                // auth-pending source, which keeps the card where it is.
                if (isBottomLayoutHidden() && sourceType != Source.BOOKING_FRAGMENT_AUTH_PENDING.ordinal()) {
                    animateBottomLayoutIn();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.setStartDelay(delay);
        objectAnimator.start();
    }

    /**
     * With a server button list, the count and the first two button texts are reported; otherwise
     * the single button text and the cross-sell text are reported.
     */
    private void trackStockoutShown(RetryErrorData retryErrorData) {

        if (retryErrorData != null) {
            final Map<String, String> metaData = new HashMap<>();
            metaData.put("category", categoryId);

            ArrayList<RetryButton> buttonList = retryErrorData.getRetryButtonList();
            if (buttonList != null && !buttonList.isEmpty()) {
                metaData.put("Number of CTAs", String.valueOf(retryErrorData.getRetryButtonList().size()));
                metaData.put("First_button_type", buttonList.get(0).getMButtonText());
                if (buttonList.size() > 1) {
                    metaData.put("Second_button_type", buttonList.get(1).getMButtonText());
                }
            } else {
                metaData.put("First_button_type", retryErrorData.getButtonText());
                metaData.put("Second_button_type", com.lorvinor.customer.utils.StringUtils.safeValue(retryErrorData.getCrossSellText()));
            }

            metaData.put("bookany_notify_v2flow", getBookAnyFlag());
            if (dqBookingInfo != null) {
                metaData.put("type", dqBookingInfo.dqBookAny ? "book_any_stockout" : "regular_dq_stockout");
            } else {
                metaData.put("type", "NA");
            }

            Analytics.trackEvent("stockout_screen_shown", metaData);
        }
    }

    /**
     * A null data leaves every stored select text unchanged; otherwise the values are stored and
     * the booking dialog's tracking info is updated.
     */
    public void setSelectDetails(String selectText, String title, SelectDQDetails data, boolean selectionState) {
        if (data != null) {
            selectOption = selectText;
            selectHeader = title;
            joinText = data.joinSelectText;
            joinSubText = data.joinSelectSubText;
            hasSelectDetails = selectionState;
            if (bookingDialog != null) {
                bookingDialog.setTrackingInfo(categoryId, selectText, com.lorvinor.customer.utils.StringUtils.convertSelectData(configProvider.getCustomerProfile().getSelectData()));
            }
        }
    }

    /**
     * The event posted on the shared EventBus; onEvent removes the fragment when it arrives.
     */
    static class RetryCloseEvent {
    }

    /**
     * Shows the share (0-100) of the retry wait that has passed on the reveal; a negative value
     * keeps the current share and only redraws it.
     */
    protected void updateRetryProgress(int progress) {
        if (revealView == null) return;
        if (progress >= 0) {
            revealView.setProgress(progress);
        } else {
            revealView.invalidate();
        }
    }

    /**
     * Only states 2, 3 and 4 and state 8 pass; for example, 1, 5 and 7 return false.
     */
    protected boolean isValidBookingState(int stateId) {
        return (stateId > 1 && stateId < 5) || stateId == 8;
    }

    public void dismissPendingRetry() {
        if (isShowingMessage) {
            isShowingMessage = false;
            bottomLayout.resumeProgress();
        }
    }

    /**
     * The host must be MainActivity; a parent fragment is taken to be the BookingFragment, and
     * with no parent the activity is finished.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mainActivity = (MainActivity) context;

        final Fragment parentFragment = getParentFragment();

        if (parentFragment != null) {
            bookingFragment = (BookingFragment) parentFragment;
            isFromBooking = true;
        } else {
            mainActivity.finish();
        }
    }

    /**
     * Back is always consumed; the screen closes only when it was not opened from booking and no
     * payment authorisation is pending.
     */
    @Override
    public boolean onBackPressed() {
        trackHardwareBackClicked();
        if (isFromBooking || isAuthPending) {
            return true;
        } else {
            EventBus.getDefault().post(new RetryCloseEvent());
            return true;
        }
    }

    @Override
    public boolean isRevealPaused() {
        return bottomLayout.isProgressPaused();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                postCancelEvent();
                trackBackClicked();
                break;

            // The cross button follows the same path as a cancel request from the bottom card.
            case R.id.cross_button:
                onUpgradeRequested();
                break;

            default:
                break;
        }
    }

    /**
     * Needs mainActivity and bookingFragment from onAttach, and arguments holding the category,
     * pickup coordinates and source type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final NavigationDrawerFragment drawerFragment =
                mainActivity != null ? mainActivity.getNavigationDrawerFragment() : null;

        if (drawerFragment != null) {
            drawerFragment.setDrawerEnabled(true);
        }

        // These pixel sizes are read once here and used as the translationY values of the
        // bottom-card animations.
        cardTranslateOffset = getResources().getDimensionPixelSize(R.dimen.retry_card_translate_offset);
        bottomHiddenOffset = getResources().getDimensionPixelSize(R.dimen.empty_view_btn_height);
        negativeMarginOffset = -getResources().getDimensionPixelSize(R.dimen.margin_small_medium);

        final OlaApp application = (OlaApp) mainActivity.getApplication();
        configProvider = application.getAppComponent();
        eventTracker = application.getAnalyticsManager();

        final Bundle arguments = getArguments();
        categoryId = arguments.getString("retry_category_id");
        parentCategoryId = arguments.getString("parent_category_id");
        subCategoryId = arguments.getString("retry_sub_category_id");
        wayPointCount = arguments.getInt("way_point_count");
        retryDisplayEta = arguments.getString("retry_display_eta");
        sourceType = arguments.getInt("retry_source");
        retryEnabled = arguments.getBoolean("retry_enabled");
        // Missing coordinates read as 0.0 from the Bundle, which puts the pickup at 0,0.
        pickupLatLng = new LatLng(arguments.getDouble("retry_pickup_lat"),
                arguments.getDouble("retry_pickup_lng"));

        pickupAddressRaw = arguments.getString("pickup_address");
        dropAddressRaw = arguments.getString("drop_address");

        // The pickup pin is shown unless the arguments turn it off; way points are off unless the
        // arguments turn them on.
        showPickup = arguments.getBoolean("show_pickup", true);
        isWayPointsEnabled = arguments.getBoolean("is_way_points_enabled", false);

        // The subclass prepares its data before the pickup and drop are copied from the booking
        // fragment.
        setupFragmentData();
        pickupLocation = bookingFragment.getPickupLocation();
        dropLocation = bookingFragment.getDropLocation();

        marginSmall = getResources().getDimensionPixelSize(R.dimen.margin_20);

        startTime = System.currentTimeMillis();
    }

    protected String pickupAddressRaw;
    protected String dropAddressRaw;
    protected SearchAddressPanel addressPanel;

    /**
     * Needs addressPanel, so it runs from onCreateView after the panel is found.
     */
    protected void setupAddressBar() {
        String pickupLocation = null;
        String dropLocation = null;
        // The raw argument address wins, then the booking location's address; an address that is
        // still empty is shown as the pin-location text.
        if (StringUtils.isNotEmpty(pickupAddressRaw)) {
            pickupLocation = pickupAddressRaw;
        } else if (this.pickupLocation != null && StringUtils.isNotEmpty(this.pickupLocation.getAddress())) {
            pickupLocation = this.pickupLocation.getAddress();
        }

        //Display text Pin location if drop location address is not available.
        if (StringUtils.isNotEmpty(dropAddressRaw)) {
            dropLocation = dropAddressRaw;
        } else if (this.dropLocation != null) {
            if (StringUtils.isNotEmpty(this.dropLocation.getAddress())) {
                dropLocation = this.dropLocation.getAddress();
            } else {
                dropLocation = getString(R.string.pin_location);
            }
        }

        // Drop is "not available" only when no drop location exists at all; a drop with no address
        // gets the pin text earlier and stays "fixed".
        final String dropUpdateOption = TextUtils.isEmpty(dropLocation) ? "not available" : "fixed";
        final SearchAddressState.Builder addressBarBuilder = new SearchAddressState.Builder();
        addressBarBuilder.setPickupUpdateOption("fixed");
        addressBarBuilder.setPickupAddress(StringUtils.isNotEmpty(pickupLocation) ? pickupLocation : getString(R.string.pin_location));
        addressBarBuilder.setDropUpdateOption(dropUpdateOption);
        addressBarBuilder.setWayPointCount(wayPointCount);
        addressBarBuilder.setWayPointsEnabled(isWayPointsEnabled);
        addressBarBuilder.setDropAddress(StringUtils.isNotEmpty(dropLocation) ? dropLocation : getString(R.string.pin_location));

        addressBarData = addressBarBuilder.build();
        addressPanel.setAddressBarData(addressBarData);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_retry,
                container, false);

        addressPanel = (SearchAddressPanel) rootView.findViewById(R.id.address_bar);

        titleView = (TextView) rootView.findViewById(R.id.retry_title_text_view);

        bottomLayout = (RetryScreenBottomLayout) rootView.findViewById(R.id.retryScreenBottomLayout);
        bottomLayout.setErrorScreenClickListener(this);

        // The address bar is filled before the reveal starts, because the reveal and the map
        // padding measure from its bottom edge.
        setupAddressBar();

        revealView = (CircleRevealView) rootView.findViewById(R.id.nocabsRetryRevealView);
        revealView.setColor(0);
        revealView.setOnViewRevealedListener(this);

        errorBottomLayout = (RetryErrorBottomLayout) rootView.findViewById(R.id.error_container);

        backButton = (ImageView) rootView.findViewById(R.id.back_button);
        AccessibilityUtils.setAccessibilityDescriptionRes(backButton, R.string.accessibility_back_button);
        backButton.setOnClickListener(this);

        crossButton = (ImageView) rootView.findViewById(R.id.cross_button);
        crossButton.setOnClickListener(this);
        applyCancelButtonState();

        // Posted so that the heights and widths read below come from a completed layout rather
        // than zero.
        revealView.post(() -> {
            if (revealEvent == null) {
                revealEvent = RevealEvent.INITIAL_REVEAL;
            }

            // The panel bottom is negated, so subtracting it adds the panel height: a 1,800 px
            // reveal view, a 300 px panel and a 500 px card give a reveal height of 1,600 and a
            // centre of 800.
            int pickupPanelBottom = -addressPanel.getBottom();
            int bottomViewHeight = bottomLayout.getHeight();

            int revealPanelHeight = revealView.getHeight() - pickupPanelBottom - bottomViewHeight;
            revealView.startReveal(CircleRevealView.TYPE.REVEAL_IN, pickupPanelBottom,
                    revealPanelHeight / 2, -1);
            // Subtracting the negative margin adds it: a 1,080 px width and a 16 px margin give
            // revealX = 540 + 16 = 556.
            revealX = (float) ((revealView.getWidth() / 2) - negativeMarginOffset);


            if (bookingFragment.getMapController() != null) {
                MapController mapController = bookingFragment.getMapController();
                // The map's top and bottom padding match the panel and the card, with marginSmall
                // added to the top and taken from the bottom.
                mapController.setMapPadding(0, -pickupPanelBottom + marginSmall,
                        0, bottomViewHeight - marginSmall);
                // An earlier pickup marker is removed first, so a repeated layout does not leave
                // two markers.
                if (pickupMarker != null) {
                    pickupMarker.remove();
                }
                if (showPickup) {
                    pickupMarker = MapUtils.addMarker(bookingFragment.getMapController(), pickupLatLng, 2131233471);
                }
                // The camera centres on the pickup point with a padding of 450.
                LatLng location = pickupLatLng;
                MapController mapController1 = bookingFragment.getMapController();
                RouteBounds.CameraUpdateBuilder builder1 = new RouteBounds.CameraUpdateBuilder();
                builder1.include(location);
                builder1.setPadding(450);
                mapController1.animateCamera(builder1.build());
            }
        });

        bookingDialog = new BookingConfirmDialog(mainActivity, this);
        errorBottomLayout.setErrorScreenClickListener(this);
        return rootView;
    }

    /**
     * Clears queued reveal messages and listeners, so that delayed messages or reveal callbacks do
     * not reach views that are going away; open dialogs are closed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        revealHandler.removeCallbacksAndMessages(null);
        this.revealView.setOnViewRevealedListener(null);
        this.revealView.stopAnimation(true);
        this.bottomLayout.resetState(true);
        this.retryListener = null;
        this.bookingDialog.dismissDialog();
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        com.lorvinor.customer.utils.StringUtils.dismissDialogs(new ArrayList<Dialog>(Arrays.asList(alertDialog)));
    }

    /**
     * The EventBus delivers here only between onResume and onPause; the work is undone roughly in
     * reverse: marker, map padding, transition and location, then this fragment's removal.
     */
    public void onEvent(RetryCloseEvent retryCloseEvent) {
        try {
            if (pickupMarker != null) {
                pickupMarker.remove();
            }
            bookingFragment.getMapController().setMapPadding(0, 0, 0, 0);
            bookingFragment.onTransition(revealX, revealY, transitionSource);
            bookingFragment.getMapController().setMyLocationEnabled(false);
            final FragmentManager childFragmentManager =
                    getFragmentManager();
            // Popping and then removing with executePendingTransactions makes the removal happen
            // right away, before the parent's follow-up calls below.
            childFragmentManager.popBackStack();
            final FragmentTransaction fragmentTransaction =
                    childFragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
            childFragmentManager.executePendingTransactions();

            final BookingConfirmDialog.ConfirmData dialogData = pendingDialogData;
            // An auth-pending source hands status polling back to the booking fragment; other
            // non-booking sources also clear the parent's child fragments unless the pending
            // request was a fare expiry.
            if (Source.BOOKING_FRAGMENT_AUTH_PENDING.ordinal() == sourceType) {
                bookingFragment.startCabInfoHandler();
            } else if (Source.BOOKING_FRAGMENT.ordinal() != sourceType && (dialogData == null
                    || dialogData.getRequestType() != Actions.FARE_EXPIRY)) {
                bookingFragment.popChildFragments();
            }

            final NavigationDrawerFragment drawerFragment =
                    mainActivity != null ? mainActivity.getNavigationDrawerFragment() : null;

            // The drawer is disabled again on close, except when this is an OfflineRetryFragment.
            if (drawerFragment != null && !(this instanceof OfflineRetryFragment)) {
                drawerFragment.setDrawerEnabled(false);
            }

            // Cleared only after a successful close, so a close that threw is posted again on the
            // next resume.
            isPendingCancel = false;

        } catch (IllegalStateException exception) {
            // Fragment transactions can throw IllegalStateException, for example after the host
            // has saved its state; the close is logged and isPendingCancel stays set.
            OLog.logException(exception, "IllegalStateException caught from retry screen");
        }
    }

    /**
     * Closing the booking dialog also closes the retry screen.
     */
    @Override
    public void onDismissed() {
        bookingDialog.dismissDialog();
        postCancelEvent();
    }

    /**
     * Unregistering first means close events posted while paused are not delivered;
     * isPendingCancel lets onResume post them again.
     */
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        stopRetryTimers();
        stopCabInfoPolling();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the pending close is posted, so the close posted just below
        // reaches this fragment.
        EventBus.getDefault().register(this);
        if (isPendingCancel) {
            transitionSource = BookingFragment.TransitionSource.FROM_CANCEL;
            postCancelEvent();
        }
        // Resuming picks up the wait that was stopped in onPause: auth polling if authorisation is
        // pending, or otherwise the subclass's retry when the screen came from booking.
        if (isAuthPending) {
            startCabInfoPolling();
        } else if (isFromBooking) {
            onResumeRetry();
        }

        if (isRevealActive() && !bottomLayout.areViewsReset()) {
            bottomLayout.resetViews();
        }
    }

    /**
     * The bottom card starts sliding in 400 ms after the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        animateBottomIn(400);
    }

    /**
     * Called when a reveal finishes; optionId -1 means the wait ran out, and any other value
     * dispatches on the stored revealEvent.
     */
    @Override
    public void onViewRevealed(final int optionId) {
        // Nothing happens while the fragment is not added, not resumed or the progress is paused;
        // a screen that is in the background only resets its views.
        boolean hasTimeOut = isAdded() && !bottomLayout.isProgressPaused() && isResumed();
        if (hasTimeOut) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            // -1 means the wait time ran out without a ride
            if (-1 == optionId) {

                // Builds the stockout card from the fields stored by onStatusUpdate: the title
                // comes from subtitleText, the button text from headerText, the cross-sell text
                // from selectHeader and the body from messageText.
                revealEvent = RevealEvent.STATUS_REVEAL;
                BookingConfirmDialog.ConfirmDataBuilder builder1 = new BookingConfirmDialog.ConfirmDataBuilder();
                builder1.setImageResId(2131233681);
                builder1.setTitle(subtitleText);
                builder1.setButtonText(headerText);
                builder1.setCrossSellText(selectHeader);
                builder1.setSubText(messageText);

                builder1.setJoinSelectText(joinText);
                builder1.setJoinSelectSubText(joinSubText);
                builder1.setButtonType(getButtonType());
                builder1.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
                builder1.setTipData(driverTips);
                builder1.setCategoryId(categoryId);
                builder1.setParentCategoryId(parentCategoryId);
                builder1.setSubCategoryId(subCategoryId);
                builder1.setLocation(pickupLatLng);
                builder1.setBookAnyCabData(dialogData);
                builder1.setBookNotifyData(buttonDetails);
                builder1.setTryAgainNewFlow(secondaryButtonDetails);
                builder1.setRetryButtonList(retryButtons);
                builder1.setBookAnyV2Flow(isBookAny);
                builder1.setBookAnyPercentage(getDqCountText());
                builder1.setDqId(dqId);
                BookingConfirmDialog.ConfirmData confirmData = builder1.build();

                // The failure is tracked with the expiry reason before the timers and the reveal
                // are stopped and the error state is shown.
                trackBookingFailure(getString(R.string.ttl_expired));
                stopRetryTimers();
                bottomLayout.resetState(true);
                revealView.stopAnimation(true);
                showBookingErrorState(confirmData);
            } else {
                // INITIAL_REVEAL is the default set in onCreateView; STATUS_REVEAL is set by
                // showDialogForEvent or the timeout path.
                final RevealEvent event = this.revealEvent;
                switch (event) {
                    case INITIAL_REVEAL:
                        // From the booking screen, the listener is told that the retry opened, and
                        // the screen closes if there is no listener; the auth-pending source
                        // enters the auth wait at once.
                        if (Source.BOOKING_FRAGMENT.ordinal() == sourceType) {
                            if (retryListener != null) {
                                retryListener.onRetryAction(Actions.RETRY_OPENED_FROM_BOOKING, null);
                            } else {
                                postCancelEvent();
                            }
                        } else if (Source.BOOKING_FRAGMENT_AUTH_PENDING.ordinal() == sourceType) {
                            showAuthPending(NullSafe.get(() -> authMessages.authPendingText).orElse(""));
                        }

                        // With no network and the app not in offline mode, the reveal is followed
                        // by a no-internet error card.
                        if (!com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getActivity()) && !configProvider.getAppConfig().isOfflineState()) {
                            RevealEvent revealEvent = RevealEvent.STATUS_REVEAL;
                            BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
                            builder.setImageResId(2131233681);
                            builder.setCategoryId(categoryId);
                            builder.setSubCategoryId(subCategoryId);
                            builder.setParentCategoryId(parentCategoryId);
                            builder.setTitle(getActivity().getString(R.string.sos_ec_header));
                            builder.setSubText(getActivity().getString(R.string.no_internet_connection));
                            builder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
                            showDialogForEvent(revealEvent, null, builder.build());
                        } else {
                            // Otherwise the reveal continues one second later through the
                            // MESSAGE_REVEAL message.
                            revealView.post(() -> {
                                Message message = Message.obtain();
                                message.what = MESSAGE_REVEAL;
                                revealHandler.sendMessageDelayed(message, 1000L);
                            });
                        }
                        break;

                    case STATUS_REVEAL:
                        // Pending handler messages are dropped first so that they cannot grow the
                        // reveal again over the error card.
                        revealView.post(new Runnable() {
                            @Override
                            public void run() {
                                revealHandler.removeCallbacksAndMessages(null);
                                final BookingConfirmDialog.ConfirmData dialogData = pendingDialogData;
                                if (dialogData != null) {
                                    showBookingErrorState(dialogData);
                                }
                                stopRetryTimers();
                                revealView.pauseReveal();
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        } else if (isRevealActive() && !isResumed()) {
            // The reveal finished while the fragment was not resumed: the views are reset and the
            // cancel button is disabled.
            bottomLayout.resetViews();
            bottomLayout.setCancelButtonState(false);
        }
    }

    /**
     * The first argument goes into the header view and the second into the message view.
     */
    protected void showOkDialog(String message, String buttonT) {
        View dialogView = ((LayoutInflater) mainActivity.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dialog_ok_button, null, false);

        TextView title = (TextView) dialogView.findViewById(R.id.item_header);
        title.setText(message);

        TextView subTitle = (TextView) dialogView.findViewById(R.id.item_message);
        subTitle.setText(buttonT);

        // A showing dialog is closed and a new one is built with the current texts.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // A new dialog is built each call; the previous one was dismissed above so that only one
        // is on screen.
        alertDialog = new AlertDialog.Builder(mainActivity).setView(dialogView).create();

        // OK closes the dialog and shows the bottom card's current message again.
        dialogView.findViewById(R.id.button_ok).setOnClickListener(view -> {
            alertDialog.dismiss();
            bottomLayout.showMessage(bottomLayout.currentMessage);
        });
        alertDialog.setCancelable(false);

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Unlike the other tracking methods, this one sends through the application's analytics
     * manager rather than the static Analytics.
     */
    protected void trackRideEvent(final String actionName, final String type) {

        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("category", categoryId);
        hashMap.put("sub_category", com.lorvinor.customer.utils.StringUtils.safeValue(subCategoryId));
        hashMap.put("ride_type", type);

        eventTracker.trackEvent(actionName, hashMap);
    }

    /**
     * The first call builds the poll runnable; each call posts it at once, so the first status
     * request goes out without waiting five seconds.
     */
    protected void startCabInfoPolling() {
        if (pollHandler == null) {
            initCabInfoPolling();
        }
        pollHandler.post(pollRunnable);
    }

    /**
     * Also cancels a poll that is in flight, so its response cannot arrive after polling stopped.
     */
    protected void stopCabInfoPolling() {
        configProvider.cancelRequest(DQ_CABINFO_TAG);
        if (this.pollHandler != null) {
            this.pollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * From booking, the user must confirm the cancel in a dialog; otherwise the screen closes at
     * once.
     */
    @Override
    public void onUpgradeRequested() {
        trackRetryShown();
        if (isFromBooking) {
            showCancelDialog();
        } else {
            postCancelEvent();
        }
    }


    protected void trackRetryShown() {
        final Map<String, String> metaData = new HashMap<>();
        metaData.put("category", categoryId);
        metaData.put("AB_test_value", getCancelButtonLabel());

        if (dqBookingInfo != null) {
            metaData.put("dq_type", dqBookingInfo.dqBookAny ? "book_any" : "regular");
        } else {
            metaData.put("dq_type", "NA");
        }

        // The bottom card adds its own fields to the event when it exists.
        if (bottomLayout != null) {
            bottomLayout.addAnalyticsFields(metaData);
        }
        metaData.put("dq_id", com.lorvinor.customer.utils.StringUtils.safeValue(dqId));
        metaData.put("bookany_notify_v2flow", getBookAnyFlag());
        Analytics.trackEvent("booking_request_cancel_retryscreen", metaData);
    }

}
