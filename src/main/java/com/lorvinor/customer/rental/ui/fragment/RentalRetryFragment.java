/*
 * Runs the retry screen for a rental booking. Once resumed, it polls the booking status every five
 * seconds, and each answer does one of four things: it shows payment-authorisation progress,
 * advances retry progress, hands a new retry config to the base screen, or ends polling with a
 * confirmation or error dialog. Polling runs as a self-rescheduling runnable on a lazily created
 * handler, and each request is tagged "retry_polling" so one stop call cancels both the request in
 * flight and pending posts. When the status dialog is shown, a confirmed answer is stored as the
 * tracked response, and dismissing that dialog opens the ride tracking screen. User cancellation
 * and retry actions stop or resume this same polling loop.
 */
package com.lorvinor.customer.rental.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.apsalar.sdk.Apsalar;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.model.RideCancelResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.retry.RetryConfig;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.TrackRideActivity;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.utils.CategoryUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

import yoda.search.widget.SearchAddressState;
import yoda.utils.StringUtils;

public class RentalRetryFragment extends AbstractRetryFragment{

    private static final String TAG = RentalRetryFragment.class.getSimpleName();

    /**
     * Created on the first onResumeRetry and reused after that; it stays null until then, which is
     * why stopRetryTimers checks it.
     */
    private Handler pollHandler2;

    /**
     * Rental details read back from the arguments in onCreate; they are used only to fill the
     * analytics payload sent when a booking is confirmed.
     */
    private boolean isRideNow;
    private String categoryName;
    private String appliedCoupon;
    private String city;
    private String selectedPackage;

    /**
     * Handles each poll answer. Answers whose status is not SUCCESS are ignored here, so the next
     * scheduled poll simply asks again.
     */
    private ResultCallback pollCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object result) {
            // The answer can arrive after the fragment is detached, when getString and dialogs
            // cannot be used.
            if (!isAdded()) {
                return;
            }
            //Cancel poll request
            configProvider.cancelRequest("retry_polling");
            TrackRideResponse trackRideResponse = (TrackRideResponse) result;

            if ("SUCCESS".equalsIgnoreCase(trackRideResponse.getStatus())) {
                // Payment capture pending is checked first: it shows authorisation progress and
                // leaves polling running, whatever continueRetry says.
                if (AppState.getState(trackRideResponse.getStateId()) == AppState.PAYMENT_CAPTURE_PENDING) {
                    authMessages = trackRideResponse.getAuthFailureMessages();
                    showAuthPending(trackRideResponse.authProgressText);
                } else if (!trackRideResponse.continueRetry) {
                    // The server has ended the retry, so polling stops before either dialog is
                    // shown.
                    stopRetryTimers();
                    // Only a booking in a valid state counts as confirmed; a missing booking or
                    // any other state falls to the error dialog built from the retry texts the
                    // base class holds.
                    if (trackRideResponse.getBooking() != null && isValidBookingState(trackRideResponse.getStateId())) {
                        onTrackResponse(trackRideResponse);
                    } else {
                        // The same error dialog CityTaxiRetryFragment builds from the retry fields.
                        showDialogForEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL, null, new BookingConfirmDialog.ConfirmDataBuilder()
                                .setImageResId(2131233681)
                                .setCategoryId(categoryId)
                                .setSubCategoryId(subCategoryId)
                                .setTitle(TextUtils.isEmpty(subtitleText) ? getString(R.string.booking_cancelled_reason) : subtitleText)
                                .setSubText(messageText)
                                .setButtonText(headerText)
                                .setCrossSellText(selectHeader)
                                .setJoinSelectText(joinText)
                                .setJoinSelectSubText(joinSubText)
                                .setButtonType(getButtonType())
                                .setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR)
                                .setBookAnyCabData(dialogData)
                                .setBookNotifyData(buttonDetails)
                                .setTryAgainNewFlow(secondaryButtonDetails)
                                .setRetryButtonList(retryButtons)
                                .build());
                        // The failure is tracked with the server's text as its reason.
                        trackBookingFailure(trackRideResponse.getText());
                    }
                } else if (isRevealActive()) {
                    // While the reveal is active the answer only advances progress, and the
                    // runnable also stops rescheduling itself.
                    updateRetryProgress(-1);
                } else {
                    //Create the config for retry
                    RetryConfig config = new RetryConfig.RetryConfigBuilder().setTrackRideResponse(trackRideResponse).setSource(sourceType).setAutoRetry(false).setCategoryId(categoryId).build();
                    // Otherwise the base screen gets a config built from this answer, the source
                    // type and the category, with auto-retry off.
                    onStatusUpdate(config);
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {

        }
    };
    /**
     * Polls once, then schedules the next run 5000 ms later unless a reveal is active. Because it
     * re-posts itself, only removeCallbacksAndMessages in stopRetryTimers ends the loop; an empty
     * bookingId skips the request but keeps the loop going.
     */
    private Runnable pollRunnable2 = new Runnable() {
        @Override
        public void run() {
            OLog.log("Running booking polling request");
            if (!TextUtils.isEmpty(bookingId)) {
                // The tag passed here is the one cancelRequest uses in pollCallback and
                // stopRetryTimers to drop this request.
                configProvider.pollBookingStatus(new WeakReference<>(pollCallback), bookingId, categoryId, "retry_polling");
            }
            if (!isRevealActive())
                pollHandler2.postDelayed(this, 5000L);
        }
    };

    /**
     * Answers the cancel request sent by onCancelBooking. A failed call and a non-SUCCESS status
     * both show a dialog and restart polling, because onCancelBooking stopped it; only success
     * ends the booking flow.
     */
    private ResultCallback cancelCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            if (isAdded()) {
                showOkDialog(getString(R.string.technical_issue_title_text), getString(R.string.technical_issue_message_text));
                onResumeRetry();
            }
        }

        @Override
        public void onSuccess(Object result) {
            if (!isAdded()) {
                return;
            }
            RideCancelResponse cancelResponse = (RideCancelResponse) result;
            if (cancelResponse != null && "SUCCESS".equalsIgnoreCase(cancelResponse.getStatus())) {
                stopRetryTimers();
                postCancelEvent();
                // The failure is tracked with the fixed reason "precancellation" rather than
                // server text.
                trackBookingFailure("precancellation");
            } else {
                showOkDialog(getString(R.string.cancel_failed_header), getString(R.string.cancel_failed_message));
                onResumeRetry();
            }
        }

    };

    /**
     * Opens the ride tracking screen for the tracked booking, passing its id, the category, the
     * pickup coordinates, the header and an SMS-sent toast text. It needs trackResponse to hold a
     * booking and pickupLatLng to be set.
     */
    private void updateCancelButton() {
        if (mainActivity != null && trackResponse != null) {

            Intent intent = new Intent(mainActivity, TrackRideActivity.class);
            intent.putExtra("booking_id", trackResponse.getBooking().getBookingId());
            intent.putExtra("category_id", categoryId);
            intent.putExtra("pick_up_lat", pickupLatLng.latitude);
            intent.putExtra("pick_up_lng", pickupLatLng.longitude);
            intent.putExtra("header_name", trackResponse.getHeader());
            intent.putExtra("toast_msg", getString(R.string.bfse_sms_sent));
            mainActivity.startActivity(intent);
            // Zero for both resources turns off the activity transition animation.
            mainActivity.overridePendingTransition(0,0);
            // Records that the screen left toward ride tracking.
            transitionSource = BookingFragment.TransitionSource.TO_TRACKRIDE;
        }

    }

    @Override
    protected void onCancelBooking() {
        // Polling stops first, so no poll answer is handled while the cancel request is pending.
        stopRetryTimers();
        if (isAdded()) {
            showTitleText(getString(R.string.cancelling_booking));
        }
        // Without a booking id nothing is sent, and the cancelling text stays on screen.
        if(StringUtils.isNotEmpty(bookingId)) {
            configProvider.cancelBooking(new WeakReference<ResultCallback>(cancelCallback), bookingId, "retry_cancel", "user_retry_cancel");
        }
    }

    @Override
    protected ButtonType getButtonType() {
        // When the screen was opened from the booking fragment the button is always CLOSE; other
        // sources use the buttonType the base class holds.
        if (Source.BOOKING_FRAGMENT.ordinal() == sourceType)
            return ButtonType.CLOSE;
        else
            return buttonType;
    }

    @Override
    protected void setupAddressBar() {
        // Prefers the raw pickup address, then the pickup location's address; empty strings count
        // as missing.
        String address = StringUtils.isNotEmpty(pickupAddressRaw) ? pickupAddressRaw :
                ((pickupLocation != null && StringUtils.isNotEmpty(pickupLocation.getAddress())) ? pickupLocation.getAddress() : null);
        final SearchAddressState.Builder stateBuilder = new SearchAddressState.Builder();
        // With neither address, the bar shows the pin location text instead.
        String addressContent = !StringUtils.isNotEmpty(address) ? getString(R.string.pin_location) : address;
        stateBuilder.setMode("fixed").setAddress(addressContent).setSubtitle("not available");
        addressBarData = stateBuilder.build();
        addressPanel.setAddressBarData(addressBarData);
    }

    @Override
    protected void setupFragmentData() {
        // The pickup label starts as a default retry text.
        pickupAddress = mainActivity.getString(R.string.retry_default_text);
    }

    @Override
    protected void onResumeRetry() {
        OLog.log(TAG + "-----> started booking polling request");
        // Any pending retry is dismissed before polling resumes.
        dismissPendingRetry();
        if (pollHandler2 == null) {
            pollHandler2 = new Handler();
        }
        // Posting makes the first poll run on the next handler turn, at once rather than after
        // five seconds.
        pollHandler2.post(pollRunnable2);

    }

    @Override
    protected void stopRetryTimers() {
        OLog.log(TAG + "-----> stopped booking polling request");
        //Cancel poll request
        configProvider.cancelRequest("retry_polling");
        if (pollHandler2 != null) {
            pollHandler2.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAutoRetry() {
        // Auto retry takes the same path as a manual dismiss, so a confirmed booking still opens
        // tracking.
        onDismissed();
    }

    /** Takes the retry view off the screen, for a dialog shown in its place. */
    public void hideRetryView() {
        // getView is null before the view is created or after it is destroyed.
        View view = getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys must match those written by newInstance exactly, including the spelling
        // "retry_catrgory_name".
        Bundle arguments = getArguments();
        if (arguments != null) {
            isRideNow = arguments.getBoolean("retry_is_ride_now");
            categoryName = arguments.getString("retry_catrgory_name");
            appliedCoupon = arguments.getString("retry_applied_coupon");
            city = arguments.getString("retry_city");
            selectedPackage = arguments.getString("package_selected");
        }
    }

    @Override
    public void onCrossSellClicked() {

    }

    @Override
    public void onDismissed() {
        // Only a dismissed status dialog with a tracked response leads to tracking; every other
        // dismissal goes straight to the base class.
        if (trackResponse != null && AbstractRetryFragment.RevealEvent.STATUS_REVEAL == revealEvent) {
            updateCancelButton();
            Sherlock.logEvent("Ins track ride shown");
        }
        super.onDismissed();
    }

    @Override
    protected void onTrackResponse(Object result) {
        // This local shadows the field; the field itself is set in showDialogForEvent.
        TrackRideResponse trackResponse = (TrackRideResponse) result;
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("booking_type", isRideNow ? "Ride now" : "Ride later");
        valuesMap.put("cab_category", categoryName);
        // Only a null coupon reports "No coupon"; an empty string reports "Coupon applied".
        valuesMap.put("Discount State", (appliedCoupon == null) ? "No coupon" : "Coupon applied" );
        valuesMap.put("City name", city);
        // Reports "No Cabs" when retry is enabled, "Regular" otherwise.
        valuesMap.put("type", retryEnabled ? "No Cabs" : "Regular");
        valuesMap.put("Confirmation Type", "retry");
        valuesMap.put("package", selectedPackage);
        // The same payload is sent under a fixed event name and under a name formatted with the
        // category name.
        JSONObject obj = new JSONObject(valuesMap);
        Apsalar.event("Booking Sheduled", obj);
        Apsalar.event(getString(R.string.booking_schedule, categoryName), obj);

        // A free upgrade shows the upgraded booking's category icon and keeps the cross button;
        // otherwise a success image is shown with the cross hidden.
        if (trackResponse.isFreeUpgrade() && trackResponse.getBooking() != null) {
            String freeUpgradeHeader = trackResponse.getHeader();
            String freeUpgradeText = trackResponse.getText();
            showDialogForEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL, trackResponse, new BookingConfirmDialog.ConfirmDataBuilder()
                    .setImageResId(CategoryUtils.getCategoryIcon(trackResponse.getBooking().getCategoryId()))
                    .setCategoryId(categoryId)
                    .setSubCategoryId(subCategoryId)
                    .setFlagU(true)
                    .setTitle(TextUtils.isEmpty(freeUpgradeHeader) ? getString(R.string.booking_confirmed) : freeUpgradeHeader)
                    .setSubText(freeUpgradeText)
                    .build());
        } else {
            String headerText = trackResponse.getHeader();
            String messageText = trackResponse.getText();
            showDialogForEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL, trackResponse, new BookingConfirmDialog.ConfirmDataBuilder()
                    .setImageResId(R.drawable.booking_success)
                    .setCategoryId(categoryId)
                    .setSubCategoryId(subCategoryId)
                    .setFlagU(true)
                    .setTitle(TextUtils.isEmpty(headerText) ? getString(R.string.booking_confirmed) : headerText)
                    .setSubText(messageText)
                    .hideCrossButton()
                    .setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR)
                    .build());
        }
        // Success tracking and the ride event run after either dialog.
        trackBookingSuccess(bookingId);
        trackRideEvent("booking_confirmed", isRideNow ? "ride_now" : "ride_later");
    }

    /**
     * Puts every argument in a bundle so it survives recreation; the listener is set directly on
     * the instance and is not part of the arguments. pickupLatLng must be non-null.
     */
    public static RentalRetryFragment newInstance(RetryListener listener, String catId, String subCatId,  LatLng pickupLatLng,
            String pickupAddress, String dropAddress, int sourceType, boolean isRideNow, String categoryName, String appliedCoupon, String city, String eta, String selectedPackage) {
        RentalRetryFragment fragment = new RentalRetryFragment();
        fragment.retryListener = listener;
        Bundle args = new Bundle();
        args.putString("retry_category_id", catId);
        args.putString("retry_sub_category_id", subCatId);
        args.putDouble("retry_pickup_lat", pickupLatLng.latitude);
        args.putDouble("retry_pickup_lng", pickupLatLng.longitude);
        args.putString("pickup_address", pickupAddress);
        args.putString("drop_address", dropAddress);
        args.putString("retry_display_eta", eta);
        args.putInt("retry_source", sourceType);
        args.putBoolean("retry_is_ride_now", isRideNow);
        args.putString("retry_catrgory_name", categoryName);
        args.putString("retry_applied_coupon", appliedCoupon);
        args.putString("retry_city", city);
        args.putString("package_selected", selectedPackage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRetry(Actions action, Bundle bundle) {

        // Recharge and offline booking pass the action to the listener with no bundle, then post a
        // cancel event that leaves this retry screen.
        switch (action){
            case OLA_MONEY_RECHARGE:
            case OFFLINE_BOOKING:
                if (retryListener != null) {
                    retryListener.onRetryAction(action, null);
                }
                postCancelEvent();
                break;
            default:
                boolean isFromDq = false;
                boolean bookAndNotify = false;
                // A null bundle is replaced, so the old booking id can be added and a bundle is
                // always forwarded.
                if (bundle != null) {
                    isFromDq = bundle.getBoolean("is_from_dq");
                    bookAndNotify = bundle.getBoolean("book_and_notify");
                } else {
                    bundle = new Bundle();
                }
                // Unless the retry comes from "is_from_dq", the screen returns to its initial
                // reveal: the dialog is dismissed, the circle reveals out at revealX and revealY,
                // and the bottom layout and texts are restored.
                if (!isFromDq) {
                    revealEvent = RevealEvent.INITIAL_REVEAL;
                    bookingDialog.dismissDialog();
                    revealView.startReveal(CircleRevealView.TYPE.REVEAL_OUT, revealX, revealY, -1f);
                    bottomLayout.setVisibility(View.VISIBLE);
                    updateTexts(pickupAddress, dropAddress, extraAddress);
                }
                if (retryListener != null) {
                    // Example: with is_from_dq true, the old booking id is added and polling
                    // stops; with book_and_notify alone, the error layout stays and polling keeps
                    // running; with neither, the error layout slides out and the bottom animates
                    // in over 400.
                    if (bookAndNotify || isFromDq) {
                        if (isFromDq) {
                            bundle.putString("old_booking_id", bookingId);
                            stopRetryTimers();
                        }
                    } else {
                        slideErrorLayoutOut();
                        animateBottomIn(400);
                    }
                    // With no listener, nothing is forwarded for any of these cases.
                    retryListener.onRetryAction(Actions.RETRY, bundle);
                }
                break;
        }

    }

    @Override
    public void showDialogForEvent(RevealEvent event, Object result, BookingConfirmDialog.ConfirmData confirmData) {
        super.showDialogForEvent(event, result, confirmData);
        // Checks the revealEvent field after the base call rather than the event argument, and
        // stores the result only when it is non-null, so the error dialog's null result keeps any
        // earlier tracked response.
        if (RevealEvent.STATUS_REVEAL == revealEvent) {
            if (result != null) {
                trackResponse = (TrackRideResponse) result;
            }
        }
    }

    @Override
    protected void showBookingErrorState(BookingConfirmDialog.ConfirmData result) {
        // Scheduled bookings flagged U, and offline booking requests, are bound straight into the
        // booking dialog with the back button and bottom layout hidden; everything else uses the
        // base error state.
        if ((result.isFlagU() && !isRideNow) || result.getRequestType() == Actions.OFFLINE_BOOKING) {
            backButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            bookingDialog.bindData(result);
            transitionSource = BookingFragment.TransitionSource.FROM_DIALOG;
        } else {
            super.showBookingErrorState(result);
        }
    }
}
