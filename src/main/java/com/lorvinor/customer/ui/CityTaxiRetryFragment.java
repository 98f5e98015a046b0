/*
 * Runs the retry screen for a city-taxi booking that is still waiting for a cab. Once retry
 * resumes, a Handler asks for the booking status every five seconds until a reveal animation
 * becomes active. Each SUCCESS reply does one of four things: it shows a payment-auth pending
 * state, confirms the booking, shows a failure dialog, or updates the retry progress. Cancelling
 * stops polling and sends a cancel request; on failure the callback restarts polling. A confirmed
 * booking is kept in trackResponse, so dismissing its dialog for an immediate ride opens the
 * track-ride screen.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.apsalar.sdk.Apsalar;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.locscheduler.LocationTaskService;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.RideCancelResponse;
import com.lorvinor.customer.model.NotificationInfo;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.dq.DqBookingInfo;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.utils.CategoryUtils;
import com.lorvinor.customer.retry.RetryConfig;
import yoda.booking.model.AuthFailureMessages;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

import yoda.analytics.Analytics;
import yoda.model.citytextconfig.CityTextConfig;
import yoda.utils.StringUtils;

public class CityTaxiRetryFragment extends AbstractRetryFragment {

    /**
     * True for an immediate ride. It decides whether dismissing the confirmation opens track ride,
     * the booking_type analytics value, and whether a flagU error is shown in place.
     */
    protected boolean isRideNow;
    private Handler pollingHandler;
    /**
     * Set by onResponseReceived. When present, its message, title and action name are passed on to
     * the track-ride screen.
     */
    private NotificationInfo notificationInfo;
    /**
     * These three values are read from the arguments in onCreate and used only for the analytics
     * in onTrackResponse.
     */
    private String categoryName;
    private String appliedCoupon;
    private String cityName;

    /*
      ResultCallback for the booking status polling
     */
    private ResultCallback bookingPollingCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            // A poll reply can arrive after the fragment is detached, and getString and the
            // dialogs need an attached fragment.
            if (!isAdded()) {
                return;
            }
            // Drops any other outstanding request with the same tag that the polling task uses,
            // before this reply is acted on.
            configProvider.cancelRequest("retry_polling");
            TrackRideResponse trackRideResponse = (TrackRideResponse) data;
            // Only SUCCESS replies are handled. Any other status is ignored, and the
            // self-rescheduling task polls again later.
            if ("SUCCESS".equalsIgnoreCase(trackRideResponse.getStatus())) {
                // Payment-capture-pending is checked before continueRetry. Its auth failure
                // messages are stored and its progress text is shown.
                if (AppState.getState(trackRideResponse.getStateId()) == AppState.PAYMENT_CAPTURE_PENDING) {
                    authMessages = trackRideResponse.getAuthFailureMessages();
                    showAuthPending(trackRideResponse.authProgressText);
                } else if (!trackRideResponse.continueRetry) {
                    // Once the server stops retrying, a booking object with a valid state means
                    // confirmed. Anything else falls through to the failure dialog.
                    if (trackRideResponse.getBooking() != null && isValidBookingState(trackRideResponse.
                            getStateId())) {
                        onTrackResponse(trackRideResponse);
                    } else {
                        String description = trackRideResponse.getText();
                        // The title falls back to booking_cancelled_reason when subtitleText is
                        // empty. No object is passed, so trackResponse is not replaced.
                        showDialogForEvent(RevealEvent.STATUS_REVEAL,
                                null,
                                new BookingConfirmDialog.ConfirmDataBuilder().setImageResId(R.drawable.result_error)
                                        .setCategoryId(categoryId).
                                        setTitle(TextUtils.isEmpty(subtitleText) ? getString(R.string.booking_cancelled_reason) : subtitleText)
                                        .setSubText(description)
                                        .setButtonText(headerText).setCrossSellText(
                                        selectHeader).setSubText(TextUtils.isEmpty(description) ? messageText : description).setJoinSelectText(joinText).setJoinSelectSubText(joinSubText).
                                        setButtonType(getButtonType()).setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR).
                                                setBookAnyCabData(dialogData).
                                                setBookNotifyData(buttonDetails).setTryAgainNewFlow(secondaryButtonDetails).
                                                setRetryButtonList(retryButtons)
                                        .build());
                        trackBookingFailure(trackRideResponse.getText());
                    }
                } else {
                    // Retry continues. While a reveal is active, only the progress is nudged with
                    // -1; otherwise a non-auto RetryConfig carries the reply to onStatusUpdate.
                    if (isRevealActive()) {
                        updateRetryProgress(-1);
                    } else {
                        RetryConfig retryConfig = new RetryConfig.RetryConfigBuilder().
                                setTrackRideResponse(trackRideResponse).setSource(sourceType).setAutoRetry(false).setCategoryId(categoryId).build();
                        onStatusUpdate(retryConfig);
                    }
                }
            }
        }

        // A failed poll is ignored because the task schedules the next request by itself.
        @Override
        public void onFailure(Throwable error) {
        }
    };

    /*
    Polling task that request booking status.
     */
    private Runnable bookingPollingTask = new Runnable() {

        @Override
        public void run() {
            OLog.log("Running booking polling request");
            // With an empty bookingId no request is sent, but the task still reschedules itself,
            // so polling starts once an id is set.
            if (!TextUtils.isEmpty(bookingId)) {
                configProvider.pollBookingStatus(
                        new WeakReference<ResultCallback>(bookingPollingCallback),
                        bookingId, categoryId, "retry_polling");
            }

            // Reposts every 5000 ms, which is 5 seconds. Once a reveal is active the chain ends,
            // and only onResumeRetry starts it again.
            if (!isRevealActive()) {
                pollingHandler.postDelayed(bookingPollingTask, 5000L);
            }
        }
    };

    /*
    ResultCallback for cancelling booking requests
   */
    private ResultCallback cancelCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            // The message depends on connectivity. Afterwards polling, which onCancelBooking
            // stopped, is restarted so the user is back in retry.
            if (isAdded()) {
                if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getContext())) {
                    showOkDialog(getString(R.string.technical_issue_title_text), getString(R.string.technical_issue_message_text));
                } else {
                    showOkDialog(getString(R.string.no_internet_connection), getString(R.string.no_internet));
                }
                onResumeRetry();
            }
        }

        @Override
        public void onSuccess(Object data) {
            if (!isAdded()) {
                return;
            }
            RideCancelResponse cancelResponse = (RideCancelResponse) data;
            // A null response or a non-SUCCESS status counts as a failed cancel.
            if (cancelResponse != null && "SUCCESS".equalsIgnoreCase(cancelResponse.getStatus())) {
                getDqCountText();
                postCancelEvent();
                trackBookingFailure("precancellation");
            } else {
                showOkDialog(getString(R.string.cancel_failed_header), getString(R.string.cancel_failed_message));
                onResumeRetry();
            }
        }
    };

    /*
    Opens the track ride screen for the confirmed booking
     */
    private void updateCancelButton() {
        // trackResponse is assigned only from STATUS_REVEAL dialogs that carry a response. Its
        // booking and pickupLatLng are dereferenced without checks.
        if (mainActivity != null && trackResponse != null) {
            Intent intent = new Intent(mainActivity, TrackRideActivity.class);
            intent.putExtra("booking_id", trackResponse.getBooking().getBookingId());
            intent.putExtra("category_id", categoryId);
            intent.putExtra("arg_from_confirmation", true);
            if (notificationInfo != null) {
                intent.putExtra("arg_n_message", notificationInfo.notificationMessage);
                intent.putExtra("arg_n_title", notificationInfo.notificationTitle);
                intent.putExtra("arg_action_name", notificationInfo.notificationActionName);
            }
            intent.putExtra("arg_default_driver_image", trackResponse.defaultDriverImage);
            intent.putExtra("pick_up_lat", pickupLatLng.latitude);
            intent.putExtra("pick_up_lng", pickupLatLng.longitude);
            intent.putExtra("header_name", trackResponse.getHeader());
            intent.putExtra("toast_msg", getString(R.string.bfse_sms_sent));
            intent.putExtra("is_free_upgrade", trackResponse.isFreeUpgrade());
            intent.putExtra("free_upgrade_text", trackResponse.getFreeUpgradeText());
            mainActivity.startActivity(intent);
            // Passing 0, 0 suppresses the activity switch animation.
            mainActivity.overridePendingTransition(0, 0);
            // Records that the screen was left for track ride.
            transitionSource = BookingFragment.TransitionSource.TO_TRACKRIDE;
        }
    }

    /**
     * Sends the Cancel Retry analytics event. Its type is "No Cabs" when retryEnabled is set,
     * otherwise "Regular".
     */
    private void getDqCountText() {
        HashMap<String, String> categoryGoa = new HashMap<>();
        categoryGoa.put("cab_category", categoryId);
        categoryGoa.put("type",
                retryEnabled ? "No Cabs" : "Regular");
        Analytics.trackEvent("Cancel Retry", categoryGoa);
    }

    @Override
    protected void onCancelBooking() {
        // Polling stops first, so a late status reply cannot show a confirmation while the cancel
        // is pending.
        stopRetryTimers();
        if (isAdded()) {
            showTitleText(getString(R.string.cancelling_booking));
        }
        // With an empty bookingId no request is sent, so neither cancelCallback method runs.
        if (StringUtils.isNotEmpty(bookingId)) {
            configProvider.getDataManager().cancelKpRide(new WeakReference<ResultCallback>(cancelCallback), bookingId, "retry_cancel", categoryId, "user_retry_cancel");
        }
    }

    @Override
    protected ButtonType getButtonType() {
        // Opened from the booking fragment, the button is always CLOSE; otherwise the inherited
        // buttonType is used.
        if (Source.BOOKING_FRAGMENT.ordinal() == sourceType) {
            return ButtonType.CLOSE;
        }
        return buttonType;
    }

    @Override
    protected void setupFragmentData() {
		CustomerSession appConfig = CustomerSession.getInstance(OlaApp.appContext);
		CityTextConfig cityTextConfig = appConfig.getCityTextConfig();
        // The placeholder is chosen in order: first the select-member text, then the city config
        // placeholder, then the default string. A null config placeholder becomes an empty string.
        if (configProvider.getSessionInfo().isActiveSelect()) {
            pickupAddress = mainActivity.getString(R.string.retry_select_default_text);
        } else if (cityTextConfig != null) {
            pickupAddress = cityTextConfig.retryPlaceholderText == null? "" : cityTextConfig.retryPlaceholderText;
        } else {
            pickupAddress = mainActivity.getString(R.string.retry_default_text);
        }

        extraAddress = mainActivity.getString(R.string.default_pro_tip_city_taxi);
    }


    @Override
    protected void onResumeRetry() {
        OLog.log("-----> started booking polling request");
        dismissPendingRetry();
        if (pollingHandler == null) {
            // Created lazily. A no-argument Handler binds to the looper of the calling thread.
            pollingHandler = new Handler();
        }
        // post runs the first poll right away, and the task then reschedules itself.
        pollingHandler.post(bookingPollingTask);
    }

    @Override
    protected void stopRetryTimers() {
        OLog.log("-----> stopped booking polling request");
        // Drops a poll that is already in flight, so its reply cannot arrive after polling stops.
        configProvider.cancelRequest("retry_polling");
        if (pollingHandler != null) {
            // Passing null removes every pending post on this handler, including the next
            // scheduled poll.
            pollingHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCrossSellClicked() {
        // Returns the screen to the initial reveal state, then asks the listener to retry with the
        // chosen cross-sell category.
        slideErrorLayoutOut();
        animateBottomIn(400L);
        revealEvent = RevealEvent.INITIAL_REVEAL;
        bookingDialog.dismissDialog();
        revealView.startReveal(CircleRevealView.TYPE.REVEAL_OUT, revealX, revealY, -1f);
        bottomLayout.setVisibility(View.VISIBLE);
        updateTexts(pickupAddress, dropAddress, extraAddress);
        Bundle bundle = new Bundle();
        bundle.putString("CROSS_SELL_CATEGORY", selectOption);
        if (retryListener != null) {
            retryListener.onRetryAction(Actions.RETRY, bundle);
        }

    }

    @Override
    public void onAutoRetry() {
        // Auto retry follows the same path as a manual dismissal.
        onDismissed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // These keys must match the ones written in newInstance, including the
            // "retry_catrgory_name" spelling.
            isRideNow = args.getBoolean("retry_is_ride_now");
            categoryName = args.getString("retry_catrgory_name");
            appliedCoupon = args.getString("retry_applied_coupon");
            cityName = args.getString("retry_city");
        }
    }

    @Override
    public void onDismissed() {
        // Track ride opens only for a confirmed status dialog on an immediate ride. Otherwise only
        // an offline-popup dismissal is logged, and super.onDismissed runs in both cases.
        if (trackResponse != null && RevealEvent.STATUS_REVEAL == revealEvent && isRideNow) {
            updateCancelButton();
            Sherlock.logEvent("Ins track ride shown");
        } else {
            //offline popup dismissed analytics
            if (pendingDialogData != null &&
                    pendingDialogData.getRequestType() == Actions.OFFLINE_BOOKING) {
                Analytics.trackEvent("Offline popup not now clicked");
            }
        }
        super.onDismissed();
    }

    public static CityTaxiRetryFragment newInstance(RetryListener listener, String categoryId,
                                                    LatLng pickupLatLng,
                                                    String pickupAdddress,
                                                    String dropAddress,
                                                    int sourceType, boolean isRideNow,
                                                    String catregoryName,
                                                    String appliedCoupon,
                                                    String cityName,
                                                    String eta,
                                                    DqBookingInfo dqInfo, int wayPointCount,
                                                    boolean isWayPointsEnabled,
                                                    AuthFailureMessages authFailureMessages) {

        CityTaxiRetryFragment retryFragment = new CityTaxiRetryFragment();
        // The listener, DQ info and auth messages are set on fields rather than in the Bundle.
        // pickupLatLng must be non-null because its coordinates are read here.
        retryFragment.retryListener = listener;
        retryFragment.dqBookingInfo = dqInfo;
        retryFragment.authMessages = authFailureMessages;
        Bundle bundle = new Bundle();
        bundle.putString("retry_category_id", categoryId);
        bundle.putString("retry_display_eta", eta);
        bundle.putDouble("retry_pickup_lat", pickupLatLng.latitude);
        bundle.putDouble("retry_pickup_lng", pickupLatLng.longitude);
        bundle.putString("pickup_address", pickupAdddress);
        bundle.putString("drop_address", dropAddress);
        bundle.putInt("retry_source", sourceType);
        bundle.putBoolean("retry_is_ride_now", isRideNow);
        bundle.putString("retry_catrgory_name", catregoryName);
        bundle.putString("retry_applied_coupon", appliedCoupon);
        bundle.putString("retry_city", cityName);
        bundle.putInt("way_point_count", wayPointCount);
        bundle.putBoolean("is_way_points_enabled", isWayPointsEnabled);
        retryFragment.setArguments(bundle);
        return retryFragment;
    }

    @Override
    protected void onTrackResponse(Object data) {
        TrackRideResponse trackRideResponse = (TrackRideResponse) data;
        // Schedules the background location task for the confirmed booking id.
        LocationTaskService.scheduleLocationTask(getContext(), trackRideResponse.getBooking().getBookingId(), trackRideResponse.bgLocCfg);
        HashMap<String, String> bookingScheduled = new HashMap<>();
        bookingScheduled.put("booking_type", isRideNow ? "Ride now" : "Ride later");
        bookingScheduled.put("cab_category", categoryName);
        // Any non-null coupon, an empty one included, reports "Coupon applied"; only null reports
        // "No coupon".
        bookingScheduled.put("Discount State", appliedCoupon == null ?
                "No coupon"
                : "Coupon applied");
        bookingScheduled.put("City name", cityName);
        bookingScheduled.put("type", retryEnabled ? "No Cabs" : "Regular");
        bookingScheduled.put("Confirmation Type", "retry");
        Analytics.trackEvent("Booking Sheduled", bookingScheduled);
        // The same map goes out as JSON under the shared event name and under a category-specific
        // name built from booking_schedule.
        JSONObject bookingJSON = new JSONObject(bookingScheduled);
        Apsalar.event("Booking Sheduled", bookingJSON);
        Apsalar.event(getString(R.string.booking_schedule, categoryName), bookingJSON);
        trackRideEvent("booking_confirmed",
                isRideNow ? "ride_now" : "ride_later");
        // A free upgrade shows the category image and the book-any percentage. The normal path
        // shows the success image and hides the cross button.
        if(trackRideResponse.isFreeUpgrade() && trackRideResponse.getBooking() != null){
            String subText = trackRideResponse.getText();
            // Passing data makes showDialogForEvent keep this reply as trackResponse.
            showDialogForEvent(RevealEvent.STATUS_REVEAL,
                    data,
                    new BookingConfirmDialog.ConfirmDataBuilder().setImageResId(CategoryUtils.getCategoryImageRes(trackRideResponse.getBooking().getCategoryId()))
                            .setCategoryId(categoryId).setTitle(TextUtils.isEmpty(trackRideResponse.getHeader()) ? getString(R.string.booking_confirmed) : trackRideResponse.getHeader()).setSubText(subText)
                            .setFlagU(true)
                            .setBookAnyPercentage(CategoryUtils.getBookAnyPercentage(trackRideResponse.categoryId))
                            .build());
        } else {
            String subText = trackRideResponse.getText();
            showDialogForEvent(RevealEvent.STATUS_REVEAL,
                    data,
                    new BookingConfirmDialog.ConfirmDataBuilder().setImageResId(R.drawable.booking_success)
                            .setCategoryId(categoryId).setTitle(TextUtils.isEmpty(trackRideResponse.getHeader()) ? getString(R.string.booking_confirmed) : trackRideResponse.getHeader()).setSubText(subText).setFlagU(true).hideCrossButton().
                            setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR).build());
        }
        // Reports success with the bookingId field rather than the id taken from the reply.
        trackBookingSuccess(bookingId);
    }

    @Override
    public void onResponseReceived(Object data) {
        // A null reply is ignored, so any earlier notification info is kept.
        if (data != null) {
            notificationInfo = (NotificationInfo) data;
        }
    }

    @Override
    public void showDialogForEvent(RevealEvent revealEvent, Object object, BookingConfirmDialog.ConfirmData confirmData) {
        super.showDialogForEvent(revealEvent, object, confirmData);
        // The field this.revealEvent is checked after the superclass call. A null object leaves
        // the earlier trackResponse in place.
        if (RevealEvent.STATUS_REVEAL == this.revealEvent && object != null) {
            trackResponse = (TrackRideResponse) object;
        }
    }

    @Override
    public void onRetry(Actions actions, Bundle data) {
        switch (actions) {
            // Recharge and offline-booking actions go to the listener unchanged, and the retry
            // screen then posts its cancel event.
            case OLA_MONEY_RECHARGE:
            case OFFLINE_BOOKING:
                if (retryListener != null) {
                    retryListener.onRetryAction(actions, data);
                }
                postCancelEvent();
                break;
            default:
                boolean isFromDQ = false;
                boolean isBookAndNotify = false;
                // A missing bundle is replaced by an empty one, so old_booking_id can still be
                // added below.
                if (data != null) {
                    isFromDQ = data.getBoolean("is_from_dq");
                    isBookAndNotify = data.getBoolean("book_and_notify");
                } else {
                    data = new Bundle();
                }
                // A DQ retry keeps the current dialog and reveal. Every other retry resets the
                // screen to the initial reveal.
                if (!isFromDQ) {
                    revealEvent = RevealEvent.INITIAL_REVEAL;
                    bookingDialog.dismissDialog();
                    revealView.startReveal(CircleRevealView.TYPE.REVEAL_OUT, revealX, revealY, -1f);
                    bottomLayout.setVisibility(View.VISIBLE);
                    updateTexts(pickupAddress, dropAddress, extraAddress);
                }
                if (retryListener != null) {
                    // Book-and-notify and DQ skip the error slide-out. DQ also passes the current
                    // booking id as old_booking_id and stops polling.
                    if (isBookAndNotify || isFromDQ) {
                        if (isFromDQ) {
                            data.putString("old_booking_id", bookingId);
                            stopRetryTimers();
                        }
                    } else {
                        slideErrorLayoutOut();
                        animateBottomIn(400L);
                    }
                    retryListener.onRetryAction(Actions.RETRY, data);
                } else {
                    // Without a listener, the retry cannot be handed on, so the screen posts its
                    // cancel event instead.
                    postCancelEvent();
                }
        }
    }

    @Override
    protected void showBookingErrorState(BookingConfirmDialog.ConfirmData confirmData) {
        // A flagU result for a later ride, or any offline booking, is bound into bookingDialog in
        // place with the back and bottom views hidden. All other cases use the superclass
        // handling.
        if ((confirmData.isFlagU() && !isRideNow) || confirmData.getRequestType() == Actions.OFFLINE_BOOKING) {
            backButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            bookingDialog.bindData(confirmData);
            transitionSource = BookingFragment.TransitionSource.FROM_DIALOG;
        } else {
            super.showBookingErrorState(confirmData);
        }
    }

}
