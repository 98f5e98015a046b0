/*
 * Runs the retry screen for a share booking that is waiting for a cab. It polls the active booking
 * on a Handler timer and moves to a success dialog, a stockout dialog or cancellation.
 * retryRunnable calls getCancelShownLabel, which fetches the booking into bookingCallback. That
 * callback sends SUCCESS to onTrackResponse, shows the stockout dialog on a final FAILURE, and
 * otherwise re-arms the timer through applyCancelButtonState. stopRetryTimers clears both
 * in-flight requests and the pending runnable; it is called on cancel, success and final failure
 * so no stale poll fires afterwards. newInstance puts the arguments in the bundle, and onCreate
 * reads back the retry delay and duration.
 */
package com.lorvinor.customer.share.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.apsalar.sdk.Apsalar;
import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.booking.data.BookingRepository;
import com.lorvinor.customer.locscheduler.LocationTaskService;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.models.BookingResponse;
import com.lorvinor.customer.share.models.BookingStatusResponse;
import com.lorvinor.customer.share.models.PassStatusResponse;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.TrackRideActivity;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.utils.CategoryUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import yoda.analytics.Analytics;
import yoda.model.citytextconfig.CityTextConfig;
import yoda.utils.StringUtils;

public class OSBookingRetryFragment extends AbstractRetryFragment implements View.OnClickListener, BackPressListener {
    private static final String logTag = OSBookingRetryFragment.class.getSimpleName();
    /**
     * Read from "arg_retry_duration" (default 0) and used only to choose the analytics bucket in
     * getBookAnyFlag.
     */
    private int retryDuration;
    /**
     * Seconds between polls, multiplied by 1000 when posted; the default -1 selects the fixed
     * 10000 ms delay.
     */
    private int nextRetryDelay;
    /**
     * Set in onCreate; getDqCountText measures elapsed time from it.
     */
    private long startTimeMillis;
    /**
     * Passed to TrackRideActivity by showCancelDialog, except for fixed_route.
     */
    private String headerName;
    /**
     * Created lazily in applyCancelButtonState; new Handler() binds to the calling thread's
     * Looper.
     */
    private Handler retryHandler;
    /**
     * Created lazily by initCabInfoPolling, which both onCreate and every poll call so it is never
     * used before it exists.
     */
    private BookingRepository bookingRepository;

    /**
     * Last polled response; onTrackResponse reads this field rather than its own argument.
     */
    private BookingResponse bookingResponse;
    /**
     * Each timer tick starts one poll of the active booking.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            getCancelShownLabel();
        }
    };

    /**
     * Buckets the seconds elapsed since onCreate for analytics; for example, 25 s gives "Between
     * 20-30". Under one second, the map is returned empty.
     */
    private Map<String, String> getDqCountText() {
        Map<String, String> attributes = new HashMap<>();
        long endTime = Calendar.getInstance().getTimeInMillis() - startTimeMillis;
        // The long is cast to int, then divided with integer truncation, so 1999 ms gives 1.
        int timeElapsed = (int) endTime / 1000;
        if (timeElapsed > 0) {
            String range = "Between 0-10";
            if (0 < timeElapsed && timeElapsed <= 10)
                range = "Between 0-10";
            else if (10 < timeElapsed && timeElapsed <= 20)
                range = "Between 10-20";
            else if (20 < timeElapsed && timeElapsed <= 30)
                range = "Between 20-30";
            else if (30 < timeElapsed && timeElapsed <= 40)
                range = "Between 30-40";
            else if (40 < timeElapsed)
                range = "Above 40";
            OLog.info("Share : Share Retry Time Elapsed : " + range);
            // retryEnabled comes from the parent class and picks the "type" label.
            attributes.put("type", retryEnabled ? "No Cabs" : "Regular");
            attributes.put("time elapsed range", range);
        }
        return attributes;
    }


    @Override
    protected void onCancelBooking() {
        // Timers stop first so no poll fires while the cancel request is pending.
        stopRetryTimers();
        if (isAdded()) {
            showTitleText(getString(R.string.cancelling_booking));
        }
        // The callback is held weakly by the repository; the cancelCallback field keeps it alive
        // as long as this fragment.
        bookingRepository.cancelBooking(new WeakReference<>(cancelCallback), logTag);

        // tracking
        Map<String, String> attributes = getDqCountText();
        Analytics.trackEvent("Share Retry Cancel", attributes);
    }

    /**
     * Buckets retryDuration for the "screen shown" event; for example, 15 gives "Between 10-20". 0
     * or less gives an empty map.
     */
    private Map<String, String> getBookAnyFlag() {
        Map<String, String> attributes = new HashMap<>();
        if (retryDuration > 0) {
            String range = "Between 0-10";
            if (0 < retryDuration && retryDuration <= 10)
                range = "Between 0-10";
            else if (10 < retryDuration && retryDuration <= 20)
                range = "Between 10-20";
            else if (20 < retryDuration && retryDuration <= 30)
                range = "Between 20-30";
            else if (30 < retryDuration && retryDuration <= 40)
                range = "Between 30-40";
            else if (40 < retryDuration)
                range = "Above 40";
            OLog.info("Share : Share Retry Timer Range : " + range);
            attributes.put("timer range", range);
        }
        return attributes;
    }

    @Override
    protected ButtonType getButtonType() {
        // When opened from the booking fragment the dialog button is always CLOSE; otherwise the
        // inherited buttonType is used.
        if (Source.BOOKING_FRAGMENT.ordinal() == sourceType) {
            return ButtonType.CLOSE;
        }
        return buttonType;
    }

    public void setNextRetryDelay(int nextRetry) {
        this.nextRetryDelay = nextRetry;
    }

    public void setRetryDuration(int retryDuration) {
        this.retryDuration = retryDuration;
    }


    @Override
    protected void setupFragmentData() {
        CityTextConfig cityTextConfig = CustomerSession
                .getInstance(OlaApp.appContext).getCityTextConfig();
        if (cityTextConfig != null) {
            // pickupAddress holds the placeholder text here: empty when the config has none, and
            // the default string resource when there is no config.
            pickupAddress = cityTextConfig.retryPlaceholderText == null ? "" : cityTextConfig.retryPlaceholderText;
        } else {
            pickupAddress = mainActivity.getString(R.string.retry_default_text);
        }
    }

    @Override protected void onResumeRetry() {
        // Any pending retry is dismissed before polling is re-armed, or run at once if the reveal
        // is active.
        dismissPendingRetry();
        applyCancelButtonState();
    }

    @Override
    protected void stopRetryTimers() {
        // Cancels in-flight requests tagged with logTag; the handler is null if polling was never
        // armed.
        bookingRepository.cancelRequests(logTag);
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    public void updateCancelButton() {
        // Public way to start an immediate poll.
        getCancelShownLabel();
    }

    @Override
    public void onCrossSellClicked() {
    }

    @Override public void onAutoRetry() {
        onDismissed();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mArguments = getArguments();
        if (mArguments != null) {
            mArguments = getArguments();
            // Defaults give no duration bucket and the 10 s poll delay.
            retryDuration = mArguments.getInt("arg_retry_duration", 0);
            nextRetryDelay = mArguments.getInt("arg_retry_next", -1);
        }
        // The repository must exist before any poll or cancel.
        initCabInfoPolling();
        startTimeMillis = Calendar.getInstance().getTimeInMillis();
        Analytics.trackEvent("Share Retry Screen Shown", getBookAnyFlag());
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        // TrackRideActivity opens only when a booking id is known and the status dialog was the
        // one showing.
        if(StringUtils.isNotEmpty(bookingId)) {
            if (RevealEvent.STATUS_REVEAL == revealEvent) {
                showCancelDialog();
            }
        }
    }

    private void initCabInfoPolling() {
        if (bookingRepository == null) {
            bookingRepository = new BookingRepository(getContext());
        }
    }

    private ResultCallback bookingCallback = new ResultCallback() {
        @Override
        public void onSuccess(final Object response) {
            // Responses arriving after the fragment is detached are dropped.
            if (!isAdded())
                return;
            OLog.debug("Share : Retry Active Booking success response : " + new Gson().toJson(response));
            bookingResponse = (BookingResponse) response;
            // Statuses are compared case-insensitively; a null response or any other status falls
            // through to re-arming the timer.
            if (bookingResponse != null && "SUCCESS".equalsIgnoreCase(bookingResponse.getStatus())) {
                onTrackResponse(response);
            } else if (bookingResponse != null && "FAILURE".equalsIgnoreCase(bookingResponse.getStatus())) {
                // A retryable failure with no reveal showing just schedules the next poll;
                // otherwise polling ends and the stockout dialog is shown.
                if (bookingResponse.getShouldRetry() && !isRevealActive()) {
                    applyCancelButtonState();
                } else {
                    stopRetryTimers();
                    showDialogForEvent(RevealEvent.STATUS_REVEAL, null, new BookingConfirmDialog.ConfirmDataBuilder()
                                .setImageResId(2131233681)
                                .setCategoryId("share")
                                .setTitle(TextUtils.isEmpty(subtitleText)? getString(R.string.share_retry_time_out_message)
                                        : subtitleText )
                                .setButtonType(getButtonType())
                                .setButtonText(headerText)
                                .setSubText(messageText)
                                .setRetryButtonList(retryButtons)
                                .setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR).build()
                    );
                    trackBookingFailure("Share Retry Booking Stockout");
                }
            } else {
                applyCancelButtonState();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (!isAdded())
                return;
            OLog.debug("Share : Retry Active Booking Failure");
            // Network failures re-arm the timer, so polling continues until success, a final
            // failure or a cancel.
            applyCancelButtonState();
        }
    };

    private ResultCallback cancelCallback = new ResultCallback() {
        @Override
        public void onSuccess(final Object response) {
            if (!isAdded()) {
                return;
            }
            PassStatusResponse passStatusResponse = (PassStatusResponse) response;
            // A confirmed cancel is tracked and posted; any other status shows a generic error and
            // resumes polling.
            if (passStatusResponse != null && "SUCCESS".equalsIgnoreCase(passStatusResponse.getStatus())) {
                trackBackClicked();
                postCancelEvent();
                trackBookingFailure("precancellation");
            } else {
                showMessageDialog(getResources().getString(R.string.sorry_header),
                        getResources().getString(R.string.generic_failure_desc));
                getCancelShownLabel();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (isAdded()) {
                // The error text depends on whether the network is reachable; polling resumes
                // either way.
                if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getContext())) {
                    showMessageDialog(getResources().getString(R.string.technical_issue_title_text),
                            getResources().getString(R.string.technical_issue_message_text));
                } else {
                    showOkDialog(getResources().getString(R.string.no_internet_connection),
                            getResources().getString(R.string.no_internet));
                }
                getCancelShownLabel();
            }
        }
    };

    private void getCancelShownLabel() {
        if (isAdded()) {
            initCabInfoPolling();
            // Pending tagged requests are cancelled first so only one fetch is in flight at a
            // time.
            bookingRepository.cancelRequests(logTag);
            bookingRepository.fetchActiveBooking(new WeakReference<>(bookingCallback), logTag);
        }
    }


    private void applyCancelButtonState() {
        if (retryHandler == null) {
            retryHandler = new Handler();
        }
        OLog.debug("Share : next Retry : " + nextRetryDelay);
        // With no reveal showing, the next poll is delayed; for example, nextRetryDelay 5 posts
        // after 5000 ms. With a reveal showing, it polls at once.
        if (!isRevealActive()) {
            if (nextRetryDelay > -1) {
                retryHandler.postDelayed(retryRunnable, nextRetryDelay * 1000);
            } else {
                // if no next retry provided set default (10s) retry
                retryHandler.postDelayed(retryRunnable, 10000);
            }
        } else {
            getCancelShownLabel();
        }
    }

    private void showMessageDialog(String title, String message) {
        // Uses mainActivity for inflation and the dialog, so it needs an attached activity; the
        // single OK button only dismisses.
        LayoutInflater inflater =
                (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(mainActivity).setView(layout).create();
        ((TextView) layout.findViewById(R.id.item_header)).setText(title);
        ((TextView) layout.findViewById(R.id.item_message)).setText(message);
        layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showCancelDialog() {
        if (mainActivity != null) {
            Intent intent = new Intent(mainActivity, TrackRideActivity.class);
            intent.putExtra("booking_id", bookingId);
            intent.putExtra("category_id", "share");
            // The header name is added for every category except fixed_route.
            if(!"fixed_route".equalsIgnoreCase(categoryId)) {
                intent.putExtra("header_name", headerName);
            }
            mainActivity.startActivity(intent);
        }
    }

    private void trackBackClicked() {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("cab_category", "share");
        attributes.put("type", retryEnabled ? "No Cabs" : "Regular");
        Analytics.trackEvent("Cancel Retry", attributes);
    }

    /**
     * pickup must be non-null because its latitude and longitude are read. The listener is set on
     * the field, not stored in the bundle.
     */
    public static OSBookingRetryFragment newInstance(RetryListener listener,
                                                     String category, LatLng pickup,
                                                     String pickupAddress, String destination,
                                                     int sourceType, int nextRetry, int retryDuration,
                                                     String time, boolean showPickup) {
        OSBookingRetryFragment fragment = new OSBookingRetryFragment();
        fragment.retryListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("retry_category_id", category);
        bundle.putDouble("retry_pickup_lat", pickup.latitude);
        bundle.putDouble("retry_pickup_lng", pickup.longitude);
        bundle.putString("pickup_address", pickupAddress);
        bundle.putString("drop_address", destination);
        bundle.putString("retry_display_eta", time);
        bundle.putInt("retry_source", sourceType);
        bundle.putInt("arg_retry_duration", retryDuration);
        bundle.putInt("arg_retry_next", nextRetry);
        bundle.putBoolean("show_pickup", showPickup);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onRetry(Actions currentState, Bundle retryBundle) {
        // The reveal state is reset before the dialog closes and the reveal-out animation starts
        // from revealX and revealY.
        revealEvent = RevealEvent.INITIAL_REVEAL;
        bookingDialog.dismissDialog();
        revealView.startReveal(CircleRevealView.TYPE.REVEAL_OUT, revealX, revealY, -1.0F);
        bottomLayout.setVisibility(View.VISIBLE);
        updateTexts(pickupAddress, dropAddress, extraAddress);
        if (retryListener != null) {
            slideErrorLayoutOut();
            animateBottomIn(400L);
            // The caller's bundle is tagged "try_again" before the RETRY action is sent; without a
            // listener only the screen is reset.
            retryBundle.putString("request_type", "try_again");
            retryListener.onRetryAction(Actions.RETRY, retryBundle);
        }
    }

    @Override public void showDialogForEvent(RevealEvent revealEvent, Object response, BookingConfirmDialog.ConfirmData confirmData) {
        super.showDialogForEvent(revealEvent, response, confirmData);

        // Checks the field this.revealEvent after the parent call, not the parameter. It then
        // copies the booking id and header from the two known response types; other types are
        // ignored.
        if (RevealEvent.STATUS_REVEAL == this.revealEvent) {
            if(response != null) {
                if(response instanceof BookingStatusResponse) {
                    BookingStatusResponse statusResponse = ((BookingStatusResponse) response);
                    bookingId = statusResponse.getBookingId();
                    // The header falls back to the message when it is empty.
                    headerName = StringUtils.isNotEmpty(statusResponse.getHeader())
                            ? statusResponse.getHeader() : statusResponse.getMessage();
                } else if(response instanceof BookingResponse) {
                    BookingResponse bookingResponse = ((BookingResponse) response);
                    bookingId = bookingResponse.getBookingId();
                    headerName = bookingResponse.getMessage();
                }
            }
        }
    }

    @Override
    protected void onTrackResponse(Object response) {
        // The booking session is set up and polling stopped before the success dialog, so no later
        // poll can replace it.
        AppComponent.getInstance(mainActivity.getApplicationContext()).initBookingSession();
        stopRetryTimers();
        bookingId = bookingResponse.getBookingId();
        headerName = bookingResponse.getMessage();

        // Schedules a background location task for the new booking, using the response's location
        // config.
        LocationTaskService.scheduleLocationTask(getContext(), bookingId,
                (bookingResponse.bgLocCfg));

        BookingConfirmDialog.ConfirmDataBuilder confirmDataBuilder = new BookingConfirmDialog
                .ConfirmDataBuilder().setImageResId(R.drawable.booking_success)
                .setCategoryId(categoryId)
                .setSubText(bookingResponse.getMessage());
        // Replaces the success image just set with the category image.
        confirmDataBuilder.setImageResId(CategoryUtils.getCategoryImage(categoryId));

        // fixed_route uses the confirmation panel texts when present; other categories hide the
        // cross button instead.
        if ("fixed_route".equalsIgnoreCase(categoryId)) {
            if (bookingResponse.confirmationPanelText != null) {
                confirmDataBuilder.setSubText(bookingResponse.confirmationPanelText.msg).setPickupWalkText
                        (bookingResponse.confirmationPanelText.pickMsg)
                        .setRideText(bookingResponse.confirmationPanelText.rideMsg)
                        .setDropWalkText(bookingResponse.confirmationPanelText.dropMsg);
            }
        }
        else
            confirmDataBuilder.hideCrossButton();
        // showBookingErrorState checks this flag to keep fixed_route dialogs in this fragment.
        confirmDataBuilder.setFlagU(true);
        showDialogForEvent(RevealEvent.STATUS_REVEAL, bookingResponse, confirmDataBuilder.build());
        Map<String, String> properties = new HashMap<>();
        properties.put("booking_type", "Ride now");
        properties.put("cab_category", "share");
        properties.put("Discount State", "N/A");
        // The city comes from the repository's current user location.
        properties.put("City name", bookingRepository.getUserLocation().getCity());
        JSONObject apsParams = new JSONObject(properties);
        Apsalar.event("Booking Sheduled", apsParams);
        Apsalar.event(getString(R.string.booking_schedule, "share"), apsParams);
        // booking flow success tracking
        trackBookingSuccess(bookingId);
        trackRideEvent("booking_confirmed", "NA");
    }

    @Override protected void showBookingErrorState(BookingConfirmDialog.ConfirmData confirmData) {
        // A flagged fixed_route dialog or an offline booking is bound to this fragment's dialog
        // with back and bottom views hidden; other cases use the parent's handling.
        if(("fixed_route".equals(categoryId) && confirmData.isFlagU())
                || confirmData.getRequestType() == Actions.OFFLINE_BOOKING) {
            backButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            bookingDialog.bindData(confirmData);
            transitionSource = BookingFragment.TransitionSource.FROM_DIALOG;
        } else {
            super.showBookingErrorState(confirmData);
        }
    }

}
