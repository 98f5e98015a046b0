/*
 * Shows a booked shared ride on a map and polls the server for its status until the ride ends or
 * the screen stops. onResume starts a track-ride fetch. trackRideCallback stores the reply in
 * trackRideResponse and bookingStatus, refreshes the text views and the action bar, redraws map
 * markers through updateMapForStatus, and queues the next fetch through schedulePolling, so the
 * loop runs fetch, callback, postDelayed, pollingRunnable and fetch again. onStop sets isStopped,
 * cancels requests sent with TAG and removes the pending poll, which halts the loop until the next
 * resume. Around that loop sit a driver-waiting countdown kept in share preferences, dialogs for
 * rider and driver cancellations, and a quick-add favourite prompt for the pickup address.
 */
package com.lorvinor.customer.share.ui.activities;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.corporate.ui.CorporateRideReasonActivity;
import com.lorvinor.customer.locscheduler.LocationTaskService;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.CancelReasons;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import yoda.rearch.models.Favourite;
import com.lorvinor.customer.model.FavouritePromptResponse;
import com.lorvinor.customer.model.AddEditFavouriteResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.share.ui.ShareLoader;
import com.lorvinor.customer.share.helpers.SharePreferencesHelper;
import com.lorvinor.customer.share.manager.ShareManager;
import com.lorvinor.customer.share.models.ShareTrackRideResponse.BookingInfo;
import com.lorvinor.customer.share.models.ShareTrackRideResponse.CancellationDetails;
import com.lorvinor.customer.share.models.ShareTrackRideResponse.CancellationMessage;
import com.lorvinor.customer.share.models.OSRouteInfo;
import com.lorvinor.customer.share.models.ShareTrackRideResponse.PassengerInfo;
import com.lorvinor.customer.share.models.ShareCancelResponse;
import com.lorvinor.customer.share.models.ShareTrackRideResponse.ShareCancellationPolicy;
import com.lorvinor.customer.share.models.ShareTrackRideResponse.ShareLocation;
import com.lorvinor.customer.share.models.ShareTrackRideResponse.SharePassInfo;
import com.lorvinor.customer.share.models.ShareTrackRideResponse;
import com.lorvinor.customer.share.ui.fragments.OSRouteFragment;
import com.lorvinor.customer.ui.BaseActivity;
import com.lorvinor.customer.ui.RateRideActivity;
import com.lorvinor.customer.ui.SosConfirmationActivity;
import com.lorvinor.customer.ui.utils.EventTracker;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;
import com.lorvinor.customer.ui.widgets.PromptFavAddToolTip;
import com.lorvinor.customer.ui.widgets.RoundedNetworkImageView;
import com.lorvinor.customer.ui.widgets.snackbar.CustomSnackbar;
import com.lorvinor.customer.utils.FavouriteLocationPicker;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.utils.TrackRideActions;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OSTrackRideActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, MapReadyListener, CancelBookingDialog.CancelBookingListener, PromptFavAddToolTip.FavAddListener {

    /**
     * Passed as the request tag on every shareManager call in this screen, and to cancelRequests
     * in fetchTrackRide and onStop.
     */
    private static final String TAG = OSTrackRideActivity.class.getSimpleName();
    /**
     * Fallback poll period: 6 seconds becomes 6000 ms in pollingIntervalMs, used by
     * schedulePolling only when the config gives no positive interval.
     */
    private static int POLLING_INTERVAL_SEC = 6;
    private static int pollingIntervalMs = POLLING_INTERVAL_SEC * 1000;

    private RoundedNetworkImageView driverImageView;
    private SharePreferencesHelper prefsHelper;
    private TextView coPassengerText, timerMessageText, noInternetText, timeRemainingText;
    private CancelBookingDialog cancelReasonsFragment;
    private RelativeLayout topFareLayout, emptyViewLayout, customMessageLayout;
    private ProgressBar timerProgressBar;
    private LinearLayout timerLayout, driverLayout, landmarkSharedBar, corporateLayout;
    private TextView cancelRideText, rideTitleText, corpReasonText, pickupLocationText, dropLocationText, pickupHintText,
            bottomSnackbarText, travellingWithBorderView;
    private ImageView sosImage, backImageView, currentPositionView;
    private FrameLayout pickupDropLayout, topBarLayout, actionOverflowLayout;
    private View pickupDropLocationView, stampLayout, mapCenterAnchorView;
    private PromptFavAddToolTip favQuickAddPopup;
    /**
     * Created lazily by startCountdown on the main thread; it drives both the progress animation
     * and the one-second countdown text while the driver waits at pickup.
     */
    private OSTrackRideActivity.CountdownHandler countdownHandler;
    /**
     * Created lazily by the first schedulePolling call; onStop, a successful cancel and a failed
     * track-ride reply remove pollingRunnable from it.
     */
    private Handler pollingHandler;
    /**
     * One field shared by the OK dialog, the driver-cancel dialog and the CRC dialog; each builder
     * checks isShowing first, so repeated polls in cancelled status never stack a second dialog
     * over one still on screen.
     */
    private AlertDialog alertDialog;
    private Marker shuttleBlinkMarker, etaMarker, pickupMarker, pickupRouteMarker, dropRouteMarker;
    /**
     * lastStatus holds the status the action bar was last built for, so buttons are rebuilt only
     * when the status changes; etaMarkerText holds the text on the current pickup label so the
     * marker is redrawn only when that text changes.
     */
    private String bookingId, bookingStatus, etaMarkerText, startShareFrom, promptId, lastStatus, corpReason, corpComment, corpExpenseCode;
    private CabPathTracker routeMapHelper;
    private ArrayList<Marker> shuttleStopMarkers;
    private SharedPreferences sharedPreferences;
    /**
     * carWaitingTimeSec is -1 when no timer was saved, as startCountdown tests;
     * maxCancellationTime is in seconds, since showCancelReasonDialog multiplies it by 1000;
     * remainingSeconds is the live countdown value shown by CountdownHandler.
     */
    private int remainingSeconds, mapTopPadding, mapBottomPadding, carWaitingTimeSec, maxCancellationTime;
    /**
     * Wall-clock start of the waiting countdown in milliseconds; saved with the waiting time so a
     * recreated screen resumes from the same start instead of restarting the full wait.
     */
    private long timerStartMillis;
    /**
     * isStopped makes callbacks drop replies that arrive after onStop; isFirstLoad lets the camera
     * fit the route only once; hasRequestedAddress limits the favourite prompt request to one per
     * screen; shouldLogFavDismiss is cleared before code-driven dismissals so only user dismissals
     * are logged.
     */
    private boolean crcConfirmed = false, isCorpRide = false, isStopped = false, isFirstLoad = true, hasRequestedAddress, isSharePassUser, shouldLogFavDismiss = true;
    /**
     * Null until the first SUCCESS reply and replaced by every later reply; click handlers, the
     * map code and the favourite flow all read from it.
     */
    private ShareTrackRideResponse trackRideResponse;
    private ShareManager shareManager;
    private ShareLoader shareLoader;
    private CustomSnackbar sharePassSnackbar;
    private AppComponent appComponent;
    private FavouriteLocationPicker favLocationPicker;
    private FavouritePromptResponse favPromptData;
    private Favourite favAddress;
    private GoogleMap googleMap;
    private MapController mapFragment;
    private ObjectAnimator progressAnimator, shuttleBlinkAnimator;
    private CycleInterpolator blinkInterpolator;
    private Animation slideUpAnimation, slideDownAnimation;
    // Action buttons and popup menu
    private LinearLayout bottomButtonsLayout;
    private LinearLayout moreMenuLayout;
    /**
     * primaryActions fill the bottom bar, at most three plus More; moreActions fill the overflow
     * menu. Both are cleared and refilled by buildActionLists.
     */
    private ArrayList<TrackRideActions.Action> primaryActions;
    private ArrayList<TrackRideActions.Action> moreActions;
    /**
     * A LinkedHashMap keeps a key in the slot of its first insertion even when put again, so the
     * first reply fixes the order: CallDriver, RateRide, ShareDetails, Support, then
     * WalkingDirection; a false value keeps the action out of both lists.
     */
    private LinkedHashMap<TrackRideActions.Action, Boolean> actionVisibilityMap;
    /**
     * Cancellation policy copied from the reply: creation time in seconds and the two warning
     * texts passed to the cancel dialog once the free window is over.
     */
    private long cancellationBookingCreatedAt;
    private String cancellationFeeText, selectCancellationFeeText;
    /**
     * Parent view the share-pass upsell bar is shown in.
     */
    private View snackbarContainer;

    // region Handlers
    // All UI events to be handled by this handler.
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are posted with delays from elsewhere: 100 three seconds after the landmark
            // bar slides in, 101 three seconds after a quick-add error, 102 half a second after a
            // favourite prompt arrives.
            switch (msg.what) {
                case 100:
                    // Slides the landmark bar out; the slide-down end listener then sets it
                    // INVISIBLE.
                    landmarkSharedBar.startAnimation(slideDownAnimation);
                    break;
                case 101:
                    hideQuickAddError();
                    break;
                case 102:
                    showFavQuickAddPopup();
                    break;
                default:
                    break;
            }
        }

    };

    private Runnable pollingRunnable = new Runnable() {

        @Override
        public void run() {
            // While offline the fetch is skipped but the runnable queues itself again, so polling
            // resumes when the network returns; while online the fetch callbacks queue the next
            // run.
            if (!StringUtils.isNetworkAvailable(OSTrackRideActivity.this)) {
                showNoInternet();
                schedulePolling();
            } else {
                fetchTrackRide();
            }
        }
    };
    //endregion
    // region ResponseCallbacks
    //Handles the quick-add favourite save response
    private ResultCallback favSaveCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            // Skips all view work once the screen is finishing. A SUCCESS status puts the server
            // text, or fav_added when it is empty, in the landmark bar and slides it in; other
            // statuses show the error and log it with the header as the error code.
            if (!isFinishing()) {
                AddEditFavouriteResponse response = (AddEditFavouriteResponse) o;
                if (response != null) {
                    if ("SUCCESS".equalsIgnoreCase(response.getStatus())) {
                        bottomSnackbarText.setText(StringUtils.isNotEmpty(response.getText()) ? response.getText() : getResources().getString(R.string.fav_added));
                        landmarkSharedBar.startAnimation(slideUpAnimation);
                    } else {
                        showQuickAddError(response.getText());
                        logFavSaveError(response.getHeader(), response.getText());
                    }
                } else {
                    // A null reply shows the default text, since showQuickAddError swaps empty
                    // text for quick_add_fav_default_failure.
                    showQuickAddError("");
                }
            }

        }

        @Override
        public void onFailure(Throwable th) {
            if (!isFinishing()) {
                if (th != null) {
                    // Non-null failures are cast to VolleyError so the HTTP error body can be
                    // read; a null failure shows the default error text.
                    VolleyError volleyError = (VolleyError) th;
                    // The trace started here is stopped at the end of handleVolleyError, which
                    // every path of that method reaches.
                    Sherlock.startTrace("Http error codes parsing");
                    handleVolleyError(volleyError);
                } else {
                    showQuickAddError("");
                }
            }
        }

        // Parses the error body of the failed request and shows its message
        private void handleVolleyError(VolleyError error) {
            // The raw body is turned into a String with the platform default charset and parsed by
            // Gson into HttpsErrorCodes; a missing response or body shows the default text.
            if (error != null && error.networkResponse != null) {
                byte[] data = error.networkResponse.data;
                if (data != null) {
                    String body = new String(data);
                    HttpsErrorCodes errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(body, HttpsErrorCodes.class);
                    } catch (JsonSyntaxException e) {
                        Sherlock.logError("Http error codes parsing", error, "JSON Syntax Exception", false);
                        e.printStackTrace();
                    }
                    if (errorResponse != null) {
                        showQuickAddError(errorResponse.getText() != null ? errorResponse.getText() : "");
                        logFavSaveError(errorResponse.getMsgIDCode(), errorResponse.getText());
                        // When the error body carries a force-logout flag, ForceLogoutCommand runs
                        // with this activity as its context after the error is shown and logged.
                        if (errorResponse.isForceLogout()) {
                            new ForceLogoutCommand(true).execute(OSTrackRideActivity.this);
                        }
                    } else {
                        showQuickAddError("");
                    }
                }
            } else {
                showQuickAddError("");
            }
            Sherlock.stopTrace("Http error codes parsing", null);
        }
    };

    //Handles the favourite prompt response for the pickup location
    private ResultCallback addressLookupCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            if (!isFinishing()) {
                FavouritePromptResponse response = (FavouritePromptResponse) o;
                // Only a SUCCESS prompt is kept. It is stored in favPromptData, which
                // showFavQuickAddPopup, logFavPrompt and onFavAddSelected read later, and the
                // popup is opened 500 ms later through message 102.
                if (response != null && "SUCCESS".equalsIgnoreCase(response.status)) {
                    favPromptData = response;
                    uiHandler.sendEmptyMessageDelayed(102, 500);
                }
            }
        }

        // A failed lookup shows nothing; since requestPickupAddress already set
        // hasRequestedAddress, the prompt is not requested again on this screen.
        @Override
        public void onFailure(Throwable th) {
            //no-op
        }
    };

    //Handles track ride api response
    private ResultCallback trackRideCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            // Replies that arrive after onStop or while finishing are dropped, and such a drop
            // queues no next poll; onResume starts the loop again.
            if (!isFinishing() && !isStopped) {
                OLog.debug("Share : track ride success", new Object[0]);
                OLog.debug("Share : track ride response : " + new Gson().toJson(o), new Object[0]);
                trackRideResponse = (ShareTrackRideResponse) o;
                // A null reply or any status other than SUCCESS goes to the else branch at the
                // end, which stops polling and closes the screen.
                if (trackRideResponse != null && "SUCCESS".equalsIgnoreCase(trackRideResponse.getStatus())) {
                    BookingInfo bookingInfo = trackRideResponse.getBookingInfo();

                    if (bookingInfo != null) {
                        bookingStatus = bookingInfo.getStatus();
                    }

                    // These visibility entries are written on every reply, but the bar is rebuilt
                    // only when the status changes, further down.
                    actionVisibilityMap.put(TrackRideActions.Action.CallDriver, true);
                    if (bookingInfo != null) {
                        // Rating is offered only once the ride has moved past accepted and
                        // driver_reached; with no booking info, bookingStatus and the RateRide
                        // entry both keep their previous values.
                        actionVisibilityMap.put(TrackRideActions.Action.RateRide, !"accepted".equalsIgnoreCase(bookingStatus) && !"driver_reached".equalsIgnoreCase(bookingStatus));
                    }
                    actionVisibilityMap.put(TrackRideActions.Action.ShareDetails, true);
                    actionVisibilityMap.put(TrackRideActions.Action.Support, true);

                    // The sharePassSnackbar null check shows the upsell at most once per screen
                    // instance, even after it is dismissed.
                    if (trackRideResponse.sharePass != null && trackRideResponse.sharePass.isValid() && sharePassSnackbar == null) {
                        showSharePassSnackbar(trackRideResponse.sharePass);
                    }

                    // showStamp acts only while the stamp is GONE, so the stamp animates in once
                    // even though every reply carries it.
                    showStamp(trackRideResponse.stamp);

                    // A non-empty driver image URL is loaded through the shareManager image
                    // loader; otherwise the local placeholder drawable is used.
                    if (shareManager != null && StringUtils.isNotEmpty(trackRideResponse.getCabInfo().getDriverImage())) {
                        driverImageView.setImageUrl(trackRideResponse.getCabInfo().getDriverImage(),
                                shareManager.getImageLoader());
                    } else {
                        driverImageView.setImageResource(R.drawable.driver_confirmed);
                    }
                    // A null status becomes an empty string, which matches no case, so null or
                    // unknown statuses update only the parts above and queue no further poll.
                    switch (bookingStatus != null ? bookingStatus : "") {
                        case "accepted":
                        case "driver_reached":
                        case "boarded":
                        case "invoice":
                        case "payment":
                        case "completed":
                        case "cancelled":

                            ShareLocation pickupLocation = trackRideResponse.getPickupLocation();
                            ShareLocation dropLocation;
                            // Both addresses must be non-empty to fill the pickup and drop texts;
                            // otherwise the whole block is hidden, and nothing in this screen
                            // makes it visible again.
                            if (pickupLocation != null
                                    && (dropLocation = trackRideResponse.getDropLocation()) != null
                                    && !TextUtils.isEmpty(pickupLocation.getAddress()) && !TextUtils.isEmpty(dropLocation.getAddress())) {
                                pickupLocationText.setText(pickupLocation.getAddress());
                                dropLocationText.setText(dropLocation.getAddress());
                            } else {
                                pickupDropLocationView.setVisibility(View.GONE);
                            }

                            // The corporate reason row appears only for a corporate ride while the
                            // shareManager ride-reasons flag is on; its text joins reason, expense
                            // code and comment through buildCorpReasonText, and the same three
                            // fields are sent to the reason editor.
                            isCorpRide = trackRideResponse.isCorpRide();
                            if (isCorpRide && shareManager.isRideReasons()) {
                                corpReason = trackRideResponse.getCorpRideReason();
                                corpComment = trackRideResponse.getCorpRideComment();
                                corpExpenseCode = trackRideResponse.corpExpenseCode;
                                corporateLayout.setVisibility(View.VISIBLE);
                                corpReasonText.setText(StringUtils.buildCorpReasonText(corpReason, corpExpenseCode, corpComment));
                            } else {
                                corporateLayout.setVisibility(View.GONE);
                            }

                            OLog.debug("Share : TrackRide state : " + bookingStatus, new Object[0]);
                            // The next poll is queued before the status-specific work; if that
                            // work then finishes the screen, onStop removes the queued poll.
                            schedulePolling();

                            // bookingCreatedAt is in seconds, as showCancelReasonDialog multiplies
                            // it by 1000 before comparing with the current time in milliseconds.
                            ShareCancellationPolicy olaShareCancellationPolicy = trackRideResponse.olaShareCancellationPolicy;
                            if (olaShareCancellationPolicy != null) {
                                cancellationBookingCreatedAt = olaShareCancellationPolicy.bookingCreatedAt;
                                maxCancellationTime = olaShareCancellationPolicy.maxCancellationTime;
                                cancellationFeeText = olaShareCancellationPolicy.cancellationFeeText;
                                selectCancellationFeeText = olaShareCancellationPolicy.selectCancellationFeeText;
                            }

                            // Before boarding the rider may still cancel, so the cancel text and
                            // fare bar are shown, and the pickup address is sent once for a
                            // favourite prompt.
                            if ("accepted".equalsIgnoreCase(bookingStatus) || "driver_reached".equalsIgnoreCase(bookingStatus)) {
                                if (!hasRequestedAddress) {
                                    requestPickupAddress();
                                }
                                cancelRideText.setVisibility(View.VISIBLE);
                                cancelRideText.setEnabled(true);
                                topFareLayout.setVisibility(View.VISIBLE);
                                // Title and walking directions depend on the category:
                                // share_express follows the hotspot flag, share_normal adds
                                // directions only inside the hotspot zone, fixed_route never
                                // offers them, and all other rides get no directions with a title
                                // that tells accepted apart from driver_reached.
                                if ("share_express".equalsIgnoreCase(trackRideResponse.appCategoryType)) {
                                    actionVisibilityMap.put(TrackRideActions.Action.WalkingDirection, trackRideResponse.currentlocInsideHotspotZone);
                                    rideTitleText.setText(R.string.reach_hotspot);
                                } else if ("share_normal".equalsIgnoreCase(trackRideResponse.appCategoryType)
                                        && trackRideResponse.currentlocInsideHotspotZone) {
                                    actionVisibilityMap.put(TrackRideActions.Action.WalkingDirection, trackRideResponse.currentlocInsideHotspotZone);
                                    rideTitleText.setText(R.string.zonal_track_ride_title);
                                } else if ("fixed_route".equalsIgnoreCase(trackRideResponse.getCategoryType())) {
                                    actionVisibilityMap.put(TrackRideActions.Action.WalkingDirection, false);
                                    rideTitleText.setText(R.string.zonal_track_ride_title);
                                } else {
                                    actionVisibilityMap.put(TrackRideActions.Action.WalkingDirection, false);
                                    rideTitleText.setText("accepted".equalsIgnoreCase(bookingStatus) ? R.string.tr_title_state_two :
                                            R.string.tr_title_state_three);
                                }

                                // The boarding point hint is shown only for share_express; the
                                // pre-boarding branch never hides it, so it stays until the status
                                // passes boarding.
                                if (StringUtils.isNotEmpty(trackRideResponse.getBoardingPoint()) && "share_express"
                                        .equalsIgnoreCase(trackRideResponse.appCategoryType)) {
                                    pickupHintText.setVisibility(View.VISIBLE);
                                    pickupHintText.setText(trackRideResponse.getBoardingPoint());
                                }
                            } else {
                                // From boarding onward cancelling and walking directions no longer
                                // apply, so both are removed along with the fare bar and the
                                // pickup hint.
                                actionVisibilityMap.put(TrackRideActions.Action.WalkingDirection, false);
                                cancelRideText.setVisibility(View.GONE);
                                rideTitleText.setText(R.string.new_track_ride_heading_text);
                                topFareLayout.setVisibility(View.GONE);
                                pickupHintText.setVisibility(View.GONE);
                            }

                            // The bar is rebuilt only on a status change: replies accepted,
                            // accepted, boarded rebuild it on the first and third, so RateRide
                            // turning visible at boarded reaches the bar.
                            if (!bookingStatus.equalsIgnoreCase(lastStatus)) {
                                lastStatus = bookingStatus;

                                // One ButtonSpec is reused: buttonSpecFor overwrites its fields
                                // for each action, and the caller reads them right away.
                                ButtonSpec buttonSpec = new ButtonSpec();

                                buildActionLists();
                                addBottomButtons(buttonSpec);
                                // The overflow menu is filled only when more than three actions
                                // are visible.
                                if (!moreActions.isEmpty()) {
                                    addMoreItems(buttonSpec);
                                }
                            }

                            // An empty driver name clears the name text rather than keeping an old
                            // value.
                            String driverName = trackRideResponse.getCabInfo().getDriverName();
                            ((TextView) findViewById(R.id.driverNameText)).setText(!StringUtils.isNotEmpty(driverName) ? "" : driverName);
                            String carColor = trackRideResponse.getCabInfo().getColor();
                            String carModel = trackRideResponse.getCabInfo().getCarModel();
                            String carNumber = trackRideResponse.getCabInfo().getLicenseNumberWithoutOSN();
                            // Colour and model join on one line and the plate goes on the next:
                            // "White", "Sedan", "X1" gives "White Sedan\nX1"; with no colour or
                            // model the text starts with the line break.
                            String carSpecification = (StringUtils.isNotEmpty(carColor) ? carColor + " " : "")
                                    + (StringUtils.isNotEmpty(carModel) ? carModel : "");
                            carSpecification = carSpecification.trim() + "\n" + (StringUtils.isNotEmpty(carNumber) ? carNumber : "");
                            ((TextView) findViewById(R.id.carSpecificationText)).setText(StringUtils.formatDisplayText(carSpecification));

                            // The OTP text is set only when the reply has one, so an earlier value
                            // stays when a later reply omits it.
                            if (StringUtils.isNotEmpty(trackRideResponse.tripOtp)) {
                                ((TextView) findViewById(R.id.tripOtp)).setText(trackRideResponse.tripOtp);
                            }

                            // Passenger names are joined with ", ", leaving the separator out
                            // after any name equal to the last passenger's name; names "A", "B",
                            // "C" give "A, B, C". Empty and null names are skipped.
                            if (trackRideResponse.getPassengers() == null || trackRideResponse.getPassengers().size() == 0) {
                                hidePassengerText();
                            } else {
                                StringBuilder passengerNames = new StringBuilder();
                                for (PassengerInfo passengerInfo : trackRideResponse.getPassengers()) {
                                    if (passengerInfo.getName() != null && !passengerInfo.getName().equals("")) {
                                        // startCountdown hides the passenger row, so it is shown
                                        // again here only while the countdown is GONE.
                                        if (timerLayout.getVisibility() == View.GONE) {
                                            showPassengerText();
                                        }
                                        passengerNames.append(passengerInfo.getName());
                                        if (!passengerInfo.getName().equals(
                                                trackRideResponse.getPassengers().get(trackRideResponse.getPassengers().size() - 1).getName())) {
                                            passengerNames.append(", ");
                                        }
                                    }
                                }
                                OLog.debug("Share : Passenger Details :" + passengerNames.toString(), new Object[0]);
                                coPassengerText.setText(passengerNames.toString());
                            }

                            // Map markers and camera follow the new status; the call does nothing
                            // until onMapReady has run.
                            updateMapForStatus();
                            emptyViewLayout.setVisibility(View.GONE);
                            // Completed and cancelled rides stop the background location task for
                            // this booking.
                            if (bookingStatus.equalsIgnoreCase("cancelled") || bookingStatus.equalsIgnoreCase("completed")) {
                                LocationTaskService.cancelTask(getApplicationContext(), bookingId);
                            }
                            // A cancelled ride clears has_booking and picks a dialog by mode: CRC
                            // gets the dialog with a confirmation checkbox, DRC and
                            // hard_cancellation both get the plain driver dialog, and other modes
                            // show none. Polling goes on meanwhile, and the isShowing check stops
                            // a second dialog.
                            if (bookingStatus.equalsIgnoreCase("cancelled") && trackRideResponse.getCancellationDetails() != null) {
                                sharedPreferences.edit().putBoolean("has_booking", false).apply();
                                CancellationDetails cancellationDetails = trackRideResponse.getCancellationDetails();
                                String mode = cancellationDetails.getMode();
                                CancellationMessage message = cancellationDetails.getMessage();
                                String header = message.getHeader();
                                String body = message.getBody();
                                String end = message.getEnd();
                                if (mode.equalsIgnoreCase("CRC")) {
                                    showCrcCancellationDialog(header, body + "\n\n" + end);
                                } else if (mode.equalsIgnoreCase("DRC")) {
                                    showCancelledByDriverDialog(header, body + "\n\n" + end);
                                } else if (mode.equalsIgnoreCase("hard_cancellation")) {
                                    showCancelledByDriverDialog(header, body + "\n\n" + end);
                                }
                            }
                            // A completed ride opens the summary screen and finishes; the rest of
                            // this method still runs before it returns.
                            if ("completed".equalsIgnoreCase(bookingStatus)) {
                                if (isPoolMode()) {
                                    Analytics.trackEvent("Carpool Stockout - Share Booking Completed");
                                }
                                openRideSummary();
                                finish();
                            }

                            // SOS and the rider's own position on the map apply from boarding onward.
                            // Earlier statuses turn both off.
                            if ("boarded".equalsIgnoreCase(bookingStatus) || "invoice".equalsIgnoreCase(bookingStatus) ||
                                    "payment".equalsIgnoreCase(bookingStatus) || "completed".equalsIgnoreCase(bookingStatus)) {
                                sosImage.setImageResource(R.drawable.bg_sos_alert);
                                sosImage.setVisibility(View.VISIBLE);
                                mapFragment.setMyLocationEnabled(true);
                            } else {
                                mapFragment.setMyLocationEnabled(false);
                                sosImage.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    //No booking or error state; Move forward from here.
                    if (pollingHandler != null) {
                        // Null or failed reply: the pending poll is dropped and the screen closes,
                        // since no booking can be tracked.
                        pollingHandler.removeCallbacks(pollingRunnable);
                    }
                    finish();
                }
            }
        }

        @Override
        public void onFailure(Throwable th) {
            // Failed requests are retried at the next poll interval while the screen is running.
            if (!isFinishing() && !isStopped) {
                OLog.debug("Share : track ride Failure", new Object[0]);
                schedulePolling();
            }
        }
    };

    //Handles ride cancel operation response
    private ResultCallback cancelRideCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            final ShareCancelResponse response = (ShareCancelResponse) o;
            // The location task is cancelled on SUCCESS even if the screen is already finishing,
            // so background location work for the booking stops either way.
            if (response.getStatus().equalsIgnoreCase("SUCCESS")) {
                LocationTaskService.cancelTask(getApplicationContext(), bookingId);
            }
            if (!isFinishing()) {
                OLog.debug("Share : success mShareRideCancelRequester, response : " + new Gson().toJson(o), new Object[0]);

                // Dismisses the loader that onCancelConfirmed showed; on failure the screen stays
                // open and polling continues.
                shareLoader.dismiss();

                if (response.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (isPoolMode()) {
                        Analytics.trackEvent("Carpool Stockout - Share Booking Cancelled After Confirmation");
                    } else {
                        Analytics.trackEvent("Share Cancellation Confirmed", null);
                    }
                    OLog.info("Share : Localytics : Share Cancellation Confirmed");
                    // After a confirmed cancel, polling stops, has_booking is cleared and the
                    // screen closes without waiting for a cancelled reply.
                    pollingHandler.removeCallbacks(pollingRunnable);
                    sharedPreferences.edit().putBoolean("has_booking", false).apply();
                    finish();
                }
            }
        }

        @Override
        public void onFailure(Throwable th) {
            if (!isFinishing()) {
                OLog.debug("Share : failure mShareRideCancelRequester", new Object[0]);
                shareLoader.dismiss();
            }
        }
    };

    /**
     * Any success of the driver-cancel confirmation closes the screen. Failure only logs, so the
     * screen stays; the next poll, still cancelled, shows the dialog again.
     */
    private ResultCallback driverCancelCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            OLog.debug("Share : Confirm Booking Cancel By Driver (CRC/DRC) success", new Object[0]);
            finish();
        }

        @Override
        public void onFailure(Throwable th) {
            OLog.debug("Share : Confirm Booking Cancel By Driver (CRC/DRC) failure", new Object[0]);
        }
    };
    // endregion
    private FavouriteLocationPicker.Listener favLocationCallback = new FavouriteLocationPicker.Listener() {
        // Result of the picker opened for the Others tag: the chosen place is stored in
        // favAddress, which the error log reads, and saved; the picker is released whether it
        // saved or was cancelled.
        @Override
        public void onLocationSaved(Favourite fav) {
            favAddress = fav;
            saveFavAddress(fav);
            dismissFavPopup();
            favLocationPicker.release();
        }

        @Override
        public void onCancelled() {
            favLocationPicker.release();
        }
    };

    /**
     * Reads the booking id, builds views, map and animations, then measures layouts for map
     * padding. mapTopPadding is top bar height plus pickup and drop block height plus 20 px, so
     * 120 + 160 + 20 = 300. UNSPECIFIED measure gives natural heights before layout; bottom
     * padding is measured again in onLayoutChange.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read intent params
        Bundle intentExtras = getIntent().getExtras();
        // Without extras bookingId stays null and is sent as such with every request.
        if (intentExtras != null) {
            bookingId = intentExtras.getString("ARG_SHARE_BOOKING_ID");
        }

        setContentView(R.layout.activity_share_track_ride);
        OlaApp application = (OlaApp) getApplication();
        shareManager = application.getAppComponent().getShareManager();
        appComponent = application.getAppComponent();
        initViews();
        initAnimations();
        Analytics.trackEvent("Track Ride", null);
        initMap();
        // Initialize top & bottom layout margins and map padding.
        driverLayout = (LinearLayout) findViewById(R.id.driverLayout);
        driverLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mapBottomPadding = driverLayout.getMeasuredHeight();

        topBarLayout = (FrameLayout) findViewById(R.id.topBarLayout);
        topBarLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        pickupDropLayout = (FrameLayout) findViewById(R.id.confirmation_pickup_drop_location);
        pickupDropLayout.setVisibility(View.VISIBLE);
        pickupDropLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        mapTopPadding = topBarLayout.getMeasuredHeight() + pickupDropLayout.getMeasuredHeight() + 20;

        shareLoader = new ShareLoader(this);
        prefsHelper = SharePreferencesHelper.getInstance(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to "share" when unset; isPoolMode compares this value with "pool" to choose the
        // analytics events.
        startShareFrom = sharedPreferences.getString("start_share_from_other", "share");
        shuttleStopMarkers = new ArrayList<>();
        blinkInterpolator = new CycleInterpolator(0.5f);
        // Each layout of the driver card measures it again and resets the map bottom padding.
        driverLayout.addOnLayoutChangeListener(this);
        favLocationPicker = new FavouriteLocationPicker(this);

        snackbarContainer = findViewById(R.id.snackbarContainer);
        // Read once here; fetchTrackRide sends it and then sets it to false, so only the first
        // request of this screen carries true.
        isSharePassUser = UserProfile.getInstance(this).isSharePassUser();
        // Action lists initialization
        actionVisibilityMap = new LinkedHashMap<>();
        primaryActions = new ArrayList<>();
        moreActions = new ArrayList<>();
    }

    /**
     * Fills the upsell layout with header, sub-text and call-to-action from the reply and shows it
     * in snackbarContainer. Tapping the action logs a click, opens ChooseSharePassActivity with
     * source "track ride" and dismisses the bar.
     */
    private void showSharePassSnackbar(SharePassInfo sharePass) {
        View customView = LayoutInflater.from(this).inflate(R.layout.layout_share_pass_snackbar, null, false);
        ((TextView) customView.findViewById(R.id.snackbar_header)).setText(sharePass.text);
        ((TextView) customView.findViewById(R.id.snackbar_text)).setText(sharePass.subText);
        ((TextView) customView.findViewById(R.id.snackbar_cta)).setText(sharePass.ctaText);

        Analytics.trackEvent("SP track ride upsell shown", null);
        sharePassSnackbar = new CustomSnackbar.Builder("share pass")
                .setContainerView(snackbarContainer)
                .setCenterView(customView)
                .setAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.trackEvent("SP track ride upsell clicked", null);
                        Intent intent = new Intent(OSTrackRideActivity.this, ChooseSharePassActivity.class);
                        intent.putExtra("pass_entry_source", "track ride");
                        startActivity(intent);
                        sharePassSnackbar.dismiss();
                    }
                })
                .build();

        // show runs only when the builder returned a bar.
        if (sharePassSnackbar != null) {
            sharePassSnackbar.show();
        }
    }

    /**
     * Binds views and attaches this activity as click listener; onClick tells the clicked views
     * apart by tag and by id.
     */
    private void initViews() {
        driverImageView = (RoundedNetworkImageView) findViewById(R.id.driver_image);
        driverImageView.setBorder(1.0f, R.color.track_ride_list_divider);
        noInternetText = (TextView) findViewById(R.id.no_internet_errorText);

        currentPositionView = (ImageView) findViewById(R.id.currentPositionImage);
        currentPositionView.setOnClickListener(this);

        customMessageLayout = (RelativeLayout) findViewById(R.id.customMessageLayout);
        customMessageLayout.setOnClickListener(this);

        coPassengerText = (TextView) findViewById(R.id.co_passenger_msg_view);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        rideTitleText = (TextView) findViewById(R.id.rideTitle);
        cancelRideText = (TextView) findViewById(R.id.cancelRideText);

        backImageView.setOnClickListener(this);
        cancelRideText.setOnClickListener(this);
        emptyViewLayout = (RelativeLayout) findViewById(R.id.empty_view_layout);

        topFareLayout = (RelativeLayout) findViewById(R.id.share_top_fare_layout);
        travellingWithBorderView = (TextView) findViewById(R.id.separator_view_travelling_with_top_border);
        timerLayout = (LinearLayout) findViewById(R.id.timer_layout);
        timerProgressBar = (ProgressBar) timerLayout.findViewById(R.id.progressBar);
        timeRemainingText = (TextView) timerLayout.findViewById(R.id.timeRemaining);
        timerMessageText = (TextView) timerLayout.findViewById(R.id.messageTextView);
        corpReasonText = (TextView) findViewById(R.id.ola_corp_provide_reason_text);
        corporateLayout = (LinearLayout) findViewById(R.id.corporate_layout);
        // Progress is counted in 500 steps; startCountdown maps the elapsed share of the waiting
        // time onto 0 to 500.
        timerProgressBar.setMax(500);

        corpReasonText.setOnClickListener(this);
        sosImage = (ImageView) findViewById(R.id.sos_image);
        sosImage.setOnClickListener(this);

        pickupLocationText = (TextView) findViewById(R.id.confirmation_pickup_location);
        dropLocationText = (TextView) findViewById(R.id.confirmation_drop_location);
        pickupHintText = (TextView) findViewById(R.id.pickup_hint);
        pickupDropLocationView = findViewById(R.id.confirmation_pickup_drop_location);

        // isCorpRide still has its default false here, so the corporate row starts hidden; the
        // track-ride callback shows it when the reply asks for it.
        if (isCorpRide && shareManager.isRideReasons()) {
            corporateLayout.setVisibility(View.VISIBLE);
        } else {
            corporateLayout.setVisibility(View.GONE);
        }

        stampLayout = findViewById(R.id.stamp_layout);
        landmarkSharedBar = (LinearLayout) findViewById(R.id.landmark_shared_bar);
        bottomSnackbarText = (TextView) findViewById(R.id.bottom_snackbar_text);
        mapCenterAnchorView = findViewById(R.id.map_center_anchor_view);

        moreMenuLayout = (LinearLayout) findViewById(R.id.more_menu_layout);
        bottomButtonsLayout = (LinearLayout) findViewById(R.id.bottomCallTab);
        actionOverflowLayout = (FrameLayout) findViewById(R.id.action_overflow_layout);
        // The overflow overlay covers the screen while the More menu is open; tapping it closes
        // the menu.
        actionOverflowLayout.setOnClickListener(this);
    }

    /**
     * Attaches the map fragment to container_map at zoom 17 with this activity as the ready
     * listener; googleMap and routeMapHelper stay null until onMapReady runs.
     */
    private void initMap() {
        // Initialize google map state. The map gives no touch events here, so the camera keeps
        // following until the rider leaves the screen.
        mapFragment = new MapController.MapFragmentBuilder()
                .setZoomLevel(17.0f)
                .setListener(this)
                .setGesturesEnabled(true)
                .setMyLocationEnabled(false)
                .attachTo(getSupportFragmentManager(), R.id.container_map)
                .build();
    }

    @Override
    public void onMapReady() {
        // Creates the CabPathTracker used by updateMapForStatus and the camera code, and applies
        // the padding measured in onCreate so the map's visible centre sits between the top bar
        // and the driver card.
        googleMap = mapFragment.getMap();
        // The app config has no traffic setting; the ride map shows none, as the booking map.
        googleMap.setTrafficEnabled(false);
        routeMapHelper = new CabPathTracker(getApplicationContext(), mapFragment);
        routeMapHelper.setCategoryInfo(new CabCategoryInfo("share", "share", null));
        OLog.debug("Share : mapTopPadding : " + mapTopPadding + " , mapBottomPadding : " + mapBottomPadding, new Object[0]);
        googleMap.setPadding(0, mapTopPadding, 0, mapBottomPadding);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bookingStatus is null on the first resume, so neither branch runs until a reply arrives;
        // later resumes restart the countdown or the blinking stop that onPause stopped.
        if (bookingStatus != null && bookingStatus.equals("driver_reached")) {
            startCountdown();
        } else if (bookingStatus != null && (bookingStatus.equalsIgnoreCase("boarded") ||
                bookingStatus.equalsIgnoreCase("invoice") || bookingStatus.equalsIgnoreCase("payment") ||
                bookingStatus.equalsIgnoreCase("completed") || bookingStatus.equalsIgnoreCase("cancelled"))) {
            blinkShuttleMarker();
        }
        // Cleared before fetching so the reply to this fetch is not dropped by the isStopped
        // check.
        isStopped = false;
        if (StringUtils.isNetworkAvailable(this)) {
            hideNoInternet();
            fetchTrackRide();
        } else {
            showNoInternet();
            schedulePolling();
        }
    }

    /**
     * startCountdown treats a waiting time of -1 from here as no saved timer.
     */
    private void loadTimerState() {
        timerStartMillis = prefsHelper.getLong("start_time");
        carWaitingTimeSec = prefsHelper.getInt("time_in_sec");
    }

    //Fetches ride status from server using api.
    private void fetchTrackRide() {
        //Pending request cancelling
        shareManager.cancelRequests(TAG);
        // The callback goes in wrapped in a WeakReference; the field in this activity keeps it
        // reachable while the screen lives.
        shareManager.fetchTrackRide(new WeakReference<ResultCallback>(trackRideCallback), bookingId, isSharePassUser, TAG);
        // Only the first request of this screen sends the share-pass flag set.
        isSharePassUser = false;
    }

    public void showNoInternet() {
        // Cancelling needs the network, so the cancel text is disabled while the offline banner
        // shows.
        cancelRideText.setEnabled(false);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText(getString(R.string.no_internet));
    }

    public void hideNoInternet() {
        cancelRideText.setEnabled(true);
        noInternetText.setVisibility(View.GONE);
    }


    /**
     * The interval comes from config in seconds, so 10 gives postDelayed of 10000 ms; zero,
     * negative or missing config falls back to 6000 ms. Each call posts one delayed run, and
     * removeCallbacks clears any pending run.
     */
    private void schedulePolling() {
        if (pollingHandler == null) {
            pollingHandler = new Handler();
        }
        ConfigurationResponse configurationResponse = shareManager.getShareConfig().getConfigurationResponse();
        int shareTrackRidePolling = -1;
        if (configurationResponse != null) {
            shareTrackRidePolling = configurationResponse.getShareTrackRidePolling();
        }
        OLog.debug("Share : shareTrackRidePolling : " + shareTrackRidePolling, new Object[0]);
        if (shareTrackRidePolling > 0) {
            pollingHandler.postDelayed(pollingRunnable, shareTrackRidePolling * 1000);
        } else {
            pollingHandler.postDelayed(pollingRunnable, pollingIntervalMs);
        }
    }

    /**
     * The first three visible actions go to the bar; when a fourth appears, More is added as the
     * fourth bar item and the rest go to the menu. With CallDriver, RateRide, ShareDetails and
     * Support all true, the bar is CallDriver, RateRide, ShareDetails, More and the menu holds
     * Support.
     */
    private void buildActionLists() {
        primaryActions.clear();
        moreActions.clear();

        for (Map.Entry<TrackRideActions.Action, Boolean> entry : actionVisibilityMap.entrySet()) {
            TrackRideActions.Action key = entry.getKey();
            if (entry.getValue() && primaryActions.size() < 3) {
                primaryActions.add(key);
            } else if (entry.getValue()) {
                if (primaryActions.size() == 3) {
                    primaryActions.add(TrackRideActions.Action.More);
                }
                moreActions.add(key);
            }
        }
    }

    /**
     * Each button gets a minimum width of bar width divided by button count, 1080 / 4 = 270 px;
     * getWidth returns 0 before the first layout. The Action is stored as the view tag for
     * onClick. A bar that is still GONE is revealed with a slide-up after the next layout pass.
     */
    private void addBottomButtons(ButtonSpec spec) {
        bottomButtonsLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < primaryActions.size(); i++) {
            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout
                    .item_tr_bottom_buttons, bottomButtonsLayout, false);
            ll.setMinimumWidth(bottomButtonsLayout.getWidth() / primaryActions.size());
            ImageView buttonImage = (ImageView) ll.findViewById(R.id.button_image);
            TextView textView = (TextView) ll.findViewById(R.id.button_text);
            // buttonSpecFor fills the shared spec twice for the same action, once for the icon and
            // once for the label.
            buttonImage.setImageResource(buttonSpecFor(primaryActions.get(i), spec).iconRes);
            textView.setText(buttonSpecFor(primaryActions.get(i), spec).labelRes);
            ll.setTag(primaryActions.get(i));
            ll.setOnClickListener(this);
            bottomButtonsLayout.addView(ll);
        }
        if (bottomButtonsLayout.getVisibility() == View.GONE) {
            bottomButtonsLayout.post(new Runnable() {
                @Override
                public void run() {
                    Animation bottomUp = AnimationUtils.loadAnimation(OSTrackRideActivity.this,
                            R.anim.slideup);
                    bottomButtonsLayout.setVisibility(View.VISIBLE);
                    bottomButtonsLayout.startAnimation(bottomUp);
                }
            });
        }
    }

    /**
     * Fills and returns the given spec; More, and any action not listed, fall to the default icon
     * and label.
     */
    private ButtonSpec buttonSpecFor(TrackRideActions.Action action, ButtonSpec spec) {
        switch (action) {
            case CallDriver:
                spec.iconRes = R.drawable.bg_driver_call_button;
                spec.labelRes = R.string.track_ride_call_driver_text;
                break;
            case WalkingDirection:
                spec.iconRes = R.drawable.direction_icon;
                spec.labelRes = R.string.track_ride_direction_text;
                break;
            case RateRide:
                spec.iconRes = R.drawable.bg_rating_star;
                spec.labelRes = R.string.track_ride_rate_ride_text;
                break;
            case ShareDetails:
                spec.iconRes = R.drawable.bg_share_ride_details;
                spec.labelRes = R.string.track_ride_share_details_text;
                break;
            case Support:
                spec.iconRes = R.drawable.ic_ride_details_help;
                spec.labelRes = R.string.support;
                break;
            default:
                spec.iconRes = R.drawable.ic_more_icon;
                spec.labelRes = R.string.track_ride_more;
        }
        return spec;
    }

    /**
     * Menu items show only a label; the icon written to the spec is not used here.
     */
    private void addMoreItems(ButtonSpec buttonSpec) {
        moreMenuLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < moreActions.size(); i++) {
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout
                    .item_tr_bottom_more_list, moreMenuLayout, false);
            TextView textView = (TextView) itemView.findViewById(R.id.more_item_text);
            textView.setText(buttonSpecFor(moreActions.get(i), buttonSpec).labelRes);
            itemView.setTag(moreActions.get(i));
            itemView.setOnClickListener(this);
            moreMenuLayout.addView(itemView);
        }
    }

    /**
     * Stops routeMapHelper from moving the camera to follow the cab; does nothing before
     * onMapReady.
     */
    private void disableFollowCamera() {
        if (routeMapHelper != null) {
            routeMapHelper.setFollowCamera(false);
        }
    }

    /**
     * Swaps the label marker at position for one drawn from the text, and records the text so
     * callers can skip redraws while it is unchanged.
     */
    private void showEtaMarker(String eta, LatLng position) {
        removeEtaMarker();
        etaMarker = googleMap.addMarker(new MarkerOptions()
                .position(position)
                .a(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory.fromBitmap(StringUtils.createLabelBitmap(getApplicationContext(), eta))));
        etaMarkerText = eta;
    }

    /**
     * Does nothing until the map is ready and a reply exists. Sets the ride stage, then draws per
     * status: an ETA or departure label at pickup when accepted, a pickup pin and the countdown at
     * driver_reached, the route stops with a blinking next stop from boarding on. updateCamera
     * runs at the end.
     */
    private void updateMapForStatus() {
        if (mapFragment.isMapReady() && trackRideResponse != null) {
            routeMapHelper.setRideStage(mapCategoryToState(bookingStatus));
            if (bookingStatus.equalsIgnoreCase("accepted")) {
                // Pickup latitude and longitude must both be positive; otherwise the accepted
                // state draws nothing at pickup.
                if (trackRideResponse.getPickupLocation().getLat() > 0 &&
                        trackRideResponse.getPickupLocation().getLon() > 0) {
                    currentPositionView.setVisibility(View.VISIBLE);

                    // The cab marker moves only when the reply has a cab latitude.
                    if (trackRideResponse.getCabLocation() != null && trackRideResponse.getCabLocation().getLat() != null) {
                        LatLng cabPosition = new LatLng(trackRideResponse.getCabLocation().getLat(),
                                trackRideResponse.getCabLocation().getLon());
                        routeMapHelper.updateCabLocation(cabPosition, 10.0f, 10.0f);
                    }
                    LatLng pickupPosition = new LatLng(trackRideResponse.getPickupLocation().getLat(),
                            trackRideResponse.getPickupLocation().getLon());

                    routeMapHelper.setPickupLocation(pickupPosition);
                    // ETA value is divided by 60 and rounded up: 120 gives "2", 125 gives "3". A
                    // missing value leaves etaMessage null.
                    if (!"share_express".equalsIgnoreCase(trackRideResponse.appCategoryType) &&
                            !"fixed_route".equalsIgnoreCase(trackRideResponse.getCategoryType()) &&
                            !trackRideResponse.isHotspotV2) {
                        String etaMessage = null;
                        if (trackRideResponse.getEta().getValue() != null) {
                            int eta = Integer.parseInt(trackRideResponse.getEta().getValue());
                            etaMessage = String.valueOf(eta % 60 == 0 ? eta / 60 : (eta / 60) + 1);
                        }

                        // The pickup label is redrawn only when its text changes, so a steady ETA
                        // keeps the same marker across polls.
                        if (etaMarkerText == null || !etaMarkerText.equals(etaMessage)) {
                            removeEtaMarker();
                            etaMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(pickupPosition)
                                    .a(0.2f, 1.0f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(StringUtils.createEtaMarkerIcon(getApplicationContext(), etaMessage))));
                            etaMarkerText = etaMessage;
                        }
                    } else if (etaMarkerText == null || !etaMarkerText.equals(trackRideResponse.getDepartureTime())) {
                        // Express, fixed-route and hotspot rides label the pickup with the
                        // departure time instead of an ETA.
                        showEtaMarker(trackRideResponse.getDepartureTime(), pickupPosition);
                    }
                }
            } else if (bookingStatus.equalsIgnoreCase("driver_reached")) {
                currentPositionView.setVisibility(View.VISIBLE);

                LatLng pickupPosition = new LatLng(trackRideResponse.getPickupLocation().getLat(), trackRideResponse.getPickupLocation().getLon());
                routeMapHelper.setPickupLocation(pickupPosition);
                // startCountdown acts only while the timer is GONE, so polls in this state do not
                // restart it.
                startCountdown();

                if (trackRideResponse.getCabLocation() != null && trackRideResponse.getCabLocation().getLat() != null) {
                    LatLng cabPosition = new LatLng(trackRideResponse.getCabLocation().getLat(),
                            trackRideResponse.getCabLocation().getLon());
                    routeMapHelper.updateCabLocation(cabPosition, 10.0f, 10.0f);
                }

                if (!"share_express".equalsIgnoreCase(trackRideResponse.appCategoryType) &&
                        !"fixed_route".equalsIgnoreCase(trackRideResponse.getCategoryType()) &&
                        !trackRideResponse.isHotspotV2) {
                    // The ETA label gives way to a plain pickup pin once the driver has arrived;
                    // the pin is replaced on every poll.
                    removeEtaMarker();
                    removePickupMarker();
                    pickupMarker = googleMap.addMarker(new MarkerOptions()
                            .position(pickupPosition)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));
                } else if (etaMarkerText == null || !etaMarkerText.equals(trackRideResponse.getDepartureTime())) {
                    showEtaMarker(trackRideResponse.getDepartureTime(), pickupPosition);
                }

            } else if (bookingStatus.equalsIgnoreCase("boarded") ||
                    bookingStatus.equalsIgnoreCase("invoice") ||
                    bookingStatus.equalsIgnoreCase("payment") ||
                    bookingStatus.equalsIgnoreCase("completed") ||
                    bookingStatus.equalsIgnoreCase("cancelled")) {
                // The camera fits the route once, on the first boarded-or-later reply; later
                // replies leave the camera to routeMapHelper.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    moveCameraToRoute();
                }

                removeEtaMarker();

                currentPositionView.setVisibility(View.VISIBLE);
                // The waiting countdown no longer applies after boarding, so it is hidden and its
                // pending messages dropped.
                timerLayout.setVisibility(View.GONE);
                if (countdownHandler != null) {
                    countdownHandler.removeCallbacksAndMessages(null);
                }

                if (trackRideResponse.getPassengers() != null && trackRideResponse.getPassengers().size() > 0) {
                    showPassengerText();
                }

                removePickupMarker();

                if (trackRideResponse.getCabLocation() != null && trackRideResponse.getCabLocation().getLat() != null) {
                    LatLng cabPosition = new LatLng(trackRideResponse.getCabLocation().getLat(),
                            trackRideResponse.getCabLocation().getLon());
                    routeMapHelper.updateCabLocation(cabPosition, 10.0f, 10.0f);
                }

                LatLng pickupPosition = new LatLng(trackRideResponse.getPickupLocation().getLat(),
                        trackRideResponse.getPickupLocation().getLon());
                routeMapHelper.setPickupLocation(pickupPosition);
                ArrayList<OSRouteInfo> routeList = trackRideResponse.getOsRouteInfoList();
                // Route markers are removed and drawn again on every poll so the blinking stop
                // follows progress.
                clearRouteMarkers();
                boolean previousHasHappened;
                // The first stop gets the pickup icon and the last the drop icon; a middle stop
                // whose previous stop has happened but which has not becomes the blinking marker.
                // Flags T, T, F, F give pickup, plain stop, blinking stop at index 2, drop.
                for (int i = 0; routeList != null && i < routeList.size(); i++) {
                    LatLng position = new LatLng(routeList.get(i).getLat(), routeList.get(i).getLon());
                    previousHasHappened = i == 0 ? false : routeList.get(i - 1).isHasHappened();
                    boolean hasHappened = routeList.get(i).isHasHappened();
                    if (i == 0) {
                        pickupRouteMarker = googleMap.addMarker(
                                new MarkerOptions()
                                        .position(position)
                                        .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.pickup_location)).getBitmap())));
                    } else if (i == (routeList.size()) - 1) {
                        dropRouteMarker = googleMap.addMarker(
                                new MarkerOptions()
                                        .position(position)
                                        .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.drop_location)).getBitmap())));
                    } else if (previousHasHappened && !hasHappened) {
                        shuttleBlinkMarker = googleMap.addMarker(
                                new MarkerOptions()
                                        .position(position)
                                        .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.primary_shuttle_stop)).getBitmap())));
                        OLog.debug("Share : positionToBlink : " + i, new Object[0]);
                    } else {
                        shuttleStopMarkers.add(googleMap.addMarker(
                                new MarkerOptions()
                                        .position(position)
                                        .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.primary_shuttle_stop)).getBitmap()))));
                    }
                }
                // Blinking starts after the markers exist; it does nothing when no stop matched.
                blinkShuttleMarker();
            }
            routeMapHelper.updateCamera();
        }
    }

    /**
     * Animates the target's alpha to the given value and back, repeating forever.
     * CycleInterpolator(0.5) makes the fraction rise from 0 to 1 and fall back, so with duration
     * 600 each 1200 ms cycle fades toward 0.4 and returns.
     */
    private void startBlink(Object target, float alpha, long duration) {
        if (target != null) {
            shuttleBlinkAnimator = ObjectAnimator.ofFloat(target, "alpha", alpha);
            shuttleBlinkAnimator.setDuration(2 * duration);
            shuttleBlinkAnimator.setRepeatCount(Animation.INFINITE);
            shuttleBlinkAnimator.setInterpolator(blinkInterpolator);
            shuttleBlinkAnimator.start();
        }
    }

    /**
     * Removes every route marker from the map before updateMapForStatus draws them again; the
     * blink animator is cancelled first so it stops driving the removed marker.
     */
    private void clearRouteMarkers() {
        if (shuttleBlinkMarker != null) {
            shuttleBlinkAnimator.cancel();
            shuttleBlinkMarker.remove();
        }
        if (pickupRouteMarker != null) {
            pickupRouteMarker.remove();
        }
        if (dropRouteMarker != null) {
            dropRouteMarker.remove();
        }
        for (Marker marker : shuttleStopMarkers) {
            marker.remove();
        }
        shuttleStopMarkers.clear();
    }

    /**
     * Removes the label from the map; etaMarkerText is left unchanged.
     */
    private void removeEtaMarker() {
        if (etaMarker != null) {
            etaMarker.remove();
        }
    }

    private void removePickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
        }
    }

    /**
     * Blinks the next stop down to 0.4 alpha with a 600 ms half-cycle.
     */
    private void blinkShuttleMarker() {
        startBlink(shuttleBlinkMarker, 0.4f, 600);
    }

    /**
     * Runs only after boarding, with a ready map and a non-empty route. Bounds cover the first and
     * last stop, plus the cab when known, with a 50 px margin; the first stop also becomes
     * routeMapHelper's pickup.
     */
    private void moveCameraToRoute() {
        if (mapFragment.isMapReady() &&
                !"driver_reached".equalsIgnoreCase(bookingStatus) &&
                !"accepted".equalsIgnoreCase(bookingStatus) &&
                trackRideResponse.getOsRouteInfoList() != null &&
                trackRideResponse.getOsRouteInfoList().size() > 0) {

            ArrayList<OSRouteInfo> routeList = trackRideResponse.getOsRouteInfoList();
            OSRouteInfo minLocation = routeList.get(0);
            LatLng minLatLng = new LatLng(minLocation.getLat(), minLocation.getLon());

            OSRouteInfo maxLocation = routeList.get(routeList.size() - 1);
            LatLng maxLatLng = new LatLng(maxLocation.getLat(), maxLocation.getLon());

            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(minLatLng);
            boundsBuilder.include(maxLatLng);

            if (trackRideResponse.getCabLocation() != null && trackRideResponse.getCabLocation().getLat() != null) {
                LatLng cabPosition = new LatLng(trackRideResponse.getCabLocation().getLat(), trackRideResponse.getCabLocation().getLon());
                boundsBuilder.include(cabPosition);
            }
            routeMapHelper.setPickupLocation(minLatLng);
            OLog.debug("Share : calling moveCamera in other states with routeList size > 0 ", new Object[0]);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
        }
    }

    /**
     * Hides the passenger row and its top border together.
     */
    public void hidePassengerText() {
        customMessageLayout.setVisibility(View.GONE);
        travellingWithBorderView.setVisibility(View.GONE);
    }

    public void showPassengerText() {
        customMessageLayout.setVisibility(View.VISIBLE);
        travellingWithBorderView.setVisibility(View.VISIBLE);
    }

    /**
     * EventBus calls onEvent on registered subscribers; registered in onStart and unregistered in
     * onStop, so this runs only while visible. It toggles the banner only; polling goes on as
     * scheduled.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (event.isConnected()) {
            hideNoInternet();
        } else {
            showNoInternet();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stop the timer and the progress and blink animations.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (shuttleBlinkMarker != null) {
            shuttleBlinkAnimator.cancel();
        }
        // Hiding the timer lets startCountdown, which acts only while it is GONE, build it again
        // on resume from the saved start time.
        timerLayout.setVisibility(View.GONE);
    }

    /**
     * Persists duration and start so a recreated screen computes elapsed time from the original
     * start.
     */
    private void saveTimerState() {
        prefsHelper.saveInt("time_in_sec", carWaitingTimeSec);
        prefsHelper.saveLong("start_time", timerStartMillis);
    }


    /**
     * Unregisters from EventBus, sets isStopped so late replies are dropped, cancels requests sent
     * with TAG and removes the pending poll; onResume restarts all of it.
     */
    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        isStopped = true;
        shareManager.cancelRequests(TAG);
        if (pollingHandler != null) {
            pollingHandler.removeCallbacks(pollingRunnable);
        }

        // A landmark bar still sliding or shown is hidden so it is not visible on return.
        if (landmarkSharedBar.getVisibility() == View.VISIBLE) {
            landmarkSharedBar.setVisibility(View.INVISIBLE);
        }


        // noInternetText also carries the quick-add error, so a visible banner is hidden here.
        if (noInternetText.getVisibility() == View.VISIBLE) {
            hideQuickAddError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the cancel loader so it does not outlive the screen.
        if (shareLoader != null) {
            shareLoader.dismiss();
        }
    }

    /**
     * Views tagged with an Action, which are bar buttons and menu items, are handled by the first
     * switch; every clicked view then also passes through the switch on its id.
     */
    @Override
    public void onClick(final View view) {
        if (view.getTag() != null) {
            // Any action tap closes the overflow menu first.
            actionOverflowLayout.setVisibility(View.GONE);
            switch ((TrackRideActions.Action) view.getTag()) {
                case CallDriver:
                    Analytics.trackEvent("Driver Called", null);
                    if (trackRideResponse != null) {
                        Analytics.trackEvent("Share Driver Called", null);
                        OLog.info("Share : Localytics : Share Driver Called");
                        logCallDriver();
                        // ACTION_CALL dials directly and needs the CALL_PHONE permission; nothing
                        // happens before the first reply.
                        startActivity(new Intent(android.content.Intent.ACTION_CALL,
                                Uri.parse("tel:" +
                                        trackRideResponse.getCabInfo().getDriverMobile())));
                    }
                    break;
                case WalkingDirection:
                    // Walking directions open a navigation URI with mode=w for the pickup point,
                    // limited to the Google Maps app package; if that app cannot handle it, an OK
                    // dialog says the map is missing.
                    if (bookingStatus != null && (bookingStatus.equalsIgnoreCase("accepted") ||
                            bookingStatus.equalsIgnoreCase("driver_reached"))) {
                        Analytics.trackEvent("share_walking_directions");
                        if (trackRideResponse.getPickupLocation() != null) {
                            Uri gmmIntentUri = Uri.parse("google.navigation:q="
                                    + trackRideResponse.getPickupLocation().getLat() + ","
                                    + trackRideResponse.getPickupLocation().getLon() + "&mode=w");
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(mapIntent);
                            } else {
                                showOkDialog(getResources().getString(R.string.failure_header_uh_oh),
                                        getResources().getString(R.string.map_not_installed), false);
                                OLog.info("Google Map app not found");
                            }
                        }
                    }
                    break;
                case RateRide:
                    // Matches the RateRide visibility rule: rating opens only after
                    // driver_reached.
                    if (bookingStatus != null && !bookingStatus.equalsIgnoreCase("accepted") && !bookingStatus.equalsIgnoreCase("driver_reached")) {
                        Analytics.trackEvent("Share User Ratings", null);
                        OLog.info("Share : Localytics : Share User Ratings");
                        Intent intent = new Intent(this, RateRideActivity.class);
                        intent.putExtra("driver image url", "");
                        intent.putExtra("booking_id", bookingId);
                        intent.putExtra("car_category", "share");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slideup, R.anim.noanimation);
                    }
                    break;
                case ShareDetails:
                    String shareSms = "";
                    Analytics.trackEvent("Share Trip Details Shared", null);
                    OLog.info("Share : Localytics : Share Trip Details Shared");
                    if (trackRideResponse != null) {
                        shareSms = trackRideResponse.getShareDetailSms();
                    }
                    // On API 19 and above the default SMS app, when known, is the target package
                    // for ACTION_SEND; older versions open an sms: URI with sms_body. A missing
                    // SMS app is only logged.
                    try {
                        if (Build.VERSION.SDK_INT >= 19) {
                            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareSms);
                            if (defaultSmsPackageName != null) {
                                sendIntent.setPackage(defaultSmsPackageName);
                            }
                            startActivity(sendIntent);
                        } else {
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.setData(Uri.parse("sms:"));
                            sendIntent.putExtra("sms_body", shareSms);
                            startActivity(sendIntent);
                        }
                    } catch (ActivityNotFoundException e) {
                        OLog.info("SMS app not found");
                    }
                    break;
                case Support:
                    openSupport();
                    break;
                case More:
                    // More opens the overlay that holds the overflow menu.
                    actionOverflowLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        switch (view.getId()) {
            case R.id.customMessageLayout:
                if (trackRideResponse != null) {
                    Analytics.trackEvent("Share Check Route", null);
                    OLog.info("Share : Localytics : Share Check Route");
                    // The route row is disabled for 500 ms so a quick double tap does not open the
                    // route fragment twice.
                    view.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(true);
                        }
                    }, 500L);
                    showRouteDetails(trackRideResponse.getOsRouteInfoList());
                }
                break;
            case R.id.currentPositionImage:
                // Refits the camera and turns camera following back on, only when the map is ready
                // and the reply has a cab location.
                if (mapFragment.isMapReady()) {
                    if (trackRideResponse != null && (trackRideResponse.getCabLocation() != null && trackRideResponse.getCabLocation().getLat() != null)) {
                        moveCameraToRoute();
                        routeMapHelper.setFollowCamera(true);
                        routeMapHelper.updateCamera();
                    }
                }
                break;
            case R.id.sos_image:
                openSosConfirmation();
                break;
            case R.id.backImageView:
                finish();
                break;
            case R.id.ola_corp_provide_reason_text:
                // Opens the reason editor with request code 5 and the current values;
                // onActivityResult reads the same extra keys back.
                Intent i = new Intent(this, CorporateRideReasonActivity.class);
                if (StringUtils.isNotEmpty(corpReason)) {
                    i.putExtra("corp_ride_reasons", corpReason);
                }
                if (StringUtils.isNotEmpty(corpComment)) {
                    i.putExtra("corp_ride_comment", corpComment);
                }
                if (StringUtils.isNotEmpty(corpExpenseCode)) {
                    i.putExtra("corp_expense_code", corpExpenseCode);
                }
                i.putExtra("EXTRA", "corp_track_ride");
                i.putExtra("ARG_SOURCE", "ola_share");
                i.putExtra("booking_id", StringUtils.toSafeString(bookingId));
                startActivityForResult(i, 5);
                break;
            case R.id.cancelRideText:
                actionOverflowLayout.setVisibility(View.GONE);
                // Offline taps show the banner and an error dialog instead of the reason dialog.
                if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
                    showNoInternet();
                    showErrorDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
                } else {
                    Map<String, String> properties = new HashMap<>();
                    // Analytics records the ride category, using share_normal when the reply has
                    // none.
                    if (StringUtils.isNotEmpty(trackRideResponse.appCategoryType)) {
                        properties.put("Sub Category", trackRideResponse.appCategoryType);
                    } else {
                        properties.put("Sub Category", "share_normal");
                    }
                    Analytics.trackEvent("Share User Request Cancel Ride", properties);
                    OLog.info("Share : Localytics : Share User Request Cancel Ride");
                    hideNoInternet();
                    OLog.debug("Share : cancel clicked", new Object[0]);
                    // Cancel stays disabled while the reason dialog is open. It is enabled again
                    // in onCancelConfirmed or onCancelDeclined.
                    cancelRideText.setEnabled(false);
                    showCancelReasonDialog();
                }
                break;
            case R.id.action_overflow_layout:
                actionOverflowLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Logs the call with booking id, time, phone, plate and network type; each missing value is
     * sent as "NA".
     */
    private void logCallDriver() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("booking_id", StringUtils.isNotEmpty(bookingId) ? bookingId : "NA");
        properties.put("time_of_call", String.valueOf(System.currentTimeMillis()));
        if (trackRideResponse.getCabInfo() != null) {
            properties.put("phone_number", StringUtils.isNotEmpty(trackRideResponse.getCabInfo().getDriverMobile())
                    ? trackRideResponse.getCabInfo().getDriverMobile() : "NA");
            properties.put("driver_vehicle_number", StringUtils.isNotEmpty(trackRideResponse.getCabInfo().getLicenseNumberWithoutOSN())
                    ? trackRideResponse.getCabInfo().getLicenseNumberWithoutOSN() : "NA");
        } else {
            properties.put("phone_number", "NA");
            properties.put("driver_vehicle_number", "NA");
        }
        properties.put("cab_category", "share");
        properties.put("nw_type", StringUtils.getNetworkType(this));
        Sherlock.logEvent("Call_driver", properties);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with data from the reason editor update the corporate fields; a result with
        // no data keeps the old values.
        if (requestCode == 5 && data != null) {
            corpReason = data.getStringExtra("corp_ride_reasons");
            corpComment = data.getStringExtra("corp_ride_comment");
            corpExpenseCode = data.getStringExtra("corp_expense_code");
            corpReasonText.setText(StringUtils.buildCorpReasonText(corpReason, corpExpenseCode, corpComment));
        }
    }

    /**
     * Sends brand "share" and the booking id to support, plus common and ride params when the app
     * component exists.
     */
    public void openSupport() {
        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("brand", "share");
        extraParams.put("booking_ref_no", bookingId);
        EventTracker supportHelper = new EventTracker();
        AppComponent appComponent = ((OlaApp) getApplication()).getAppComponent();
        if (appComponent != null) {
            supportHelper.addCommonParams(appComponent, (Map) extraParams);
            supportHelper.addRideParams(appComponent, extraParams);
        }
        supportHelper.openSupport(OSTrackRideActivity.this, "track ride", extraParams);
    }

    public void showRouteDetails(ArrayList<OSRouteInfo> stationList) {
        // clone gives a separate list for the fragment while the route entries stay shared; an
        // empty list opens nothing, and the back stack entry lets back close the fragment.
        ArrayList<OSRouteInfo> tmpList = (ArrayList<OSRouteInfo>) stationList.clone();
        if (tmpList != null && tmpList.size() > 0) {
            FragmentTransaction routeDetailTransaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slideup,
                    R.anim.slidedown, R.anim.slidedown, R.anim.slidedown).addToBackStack(null);
            replaceFragment(routeDetailTransaction, R.id.container_route, OSRouteFragment.newInstance(tmpList, bookingId));
        }
    }

    /**
     * Picks the pool analytics events when the share flow was started from pool.
     */
    private boolean isPoolMode() {
        return startShareFrom.equals("pool");
    }

    /**
     * Helper method for showing ok dialog
     *
     * @param title         dialog title
     * @param msg           dialog message
     * @param finishOnClick whether to finish the activity when OK is tapped
     */

    private void showOkDialog(String title, String msg, final boolean finishOnClick) {
        // Skipped while another dialog from this screen is showing.
        if (alertDialog == null || !alertDialog.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
            alertDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .create();
            alertDialog.setCancelable(false);
            ((TextView) dialogView.findViewById(R.id.item_header)).setText(title);
            ((TextView) dialogView.findViewById(R.id.item_message)).setText(msg);
            dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (finishOnClick) {
                        finish();
                    }
                }
            });
            alertDialog.show();
        }
    }

    private void showErrorDialog(String title, String msg) {
        showOkDialog(title, msg, false);
    }

    /**
     * Runs only while the timer is GONE. A saved waiting time of -1 means none, so the reply's
     * waiting time and the current time are saved. Progress is 500 × elapsed / total: 180 s total
     * and 45 s elapsed give 125 of 500 and 135 s left. Message 2 then animates the rest.
     */
    private void startCountdown() {
        if (timerLayout.getVisibility() == View.GONE) {
            loadTimerState();
            if (carWaitingTimeSec == -1) {
                carWaitingTimeSec = trackRideResponse.getCarWaitingTime().getValue();
                Calendar calendar = Calendar.getInstance();
                timerStartMillis = calendar.getTimeInMillis();
                saveTimerState();
            }
            hidePassengerText();
            if (countdownHandler == null) {
                countdownHandler = new OSTrackRideActivity.CountdownHandler();
            }
            // A waiting time of zero or less shows a full bar and zero seconds left, and skips the
            // division by carWaitingTimeSec.
            if (carWaitingTimeSec > 0) {
                Calendar calendar = Calendar.getInstance();
                long nowMillis = calendar.getTimeInMillis();
                int elapsedWaitingTimeInSec = (int) (nowMillis - timerStartMillis) / 1000;
                int fillRate = 500 * elapsedWaitingTimeInSec / carWaitingTimeSec;
                remainingSeconds = carWaitingTimeSec - elapsedWaitingTimeInSec;
                remainingSeconds = (remainingSeconds < 0) ? 0 : remainingSeconds;

                timerProgressBar.setProgress(fillRate);
                timerLayout.setVisibility(View.VISIBLE);

                // Express rides swap in their own timer message.
                if ("share_express".equals(trackRideResponse.appCategoryType)) {
                    timerMessageText.setText(R.string.express_timer_normal_text);
                }

            } else {
                remainingSeconds = 0;
                timerProgressBar.setProgress(500);
                timerLayout.setVisibility(View.VISIBLE);
            }

            // Message 2 carries the remaining seconds as arg1 for the animation duration.
            Message startCountdown = countdownHandler.obtainMessage(2, remainingSeconds, 0);
            countdownHandler.sendMessage(startCountdown);
        }

    }

    /**
     * @param cont1 first line of the cancellation content
     * @param cont2 second line of the cancellation content
     */
    private void showCancelledByDriverDialog(String cont1, String cont2) {
        // OK dismisses the dialog and confirms the cancellation with the flag false;
        // driverCancelCallback closes the screen when the request succeeds.
        if (alertDialog == null || !alertDialog.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
            alertDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .create();
            alertDialog.setCancelable(false);
            ((TextView) dialogView.findViewById(R.id.item_header)).setText(cont1);
            ((TextView) dialogView.findViewById(R.id.item_message)).setText(cont2);
            dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    shareManager.confirmDriverCancellation(
                            new WeakReference<ResultCallback>(driverCancelCallback),
                            bookingId,
                            false,
                            TAG);
                }
            });
            alertDialog.show();
        }
    }

    /**
     * @param cont1 first line of the crc content
     * @param cont2 second line of the crc content
     */
    private void showCrcCancellationDialog(String cont1, String cont2) {
        // Tapping the confirmation row toggles crcConfirmed and the checkbox state; OK sends the
        // checkbox state with the cancellation confirmation.
        if (alertDialog == null || !alertDialog.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.view_dialog_crc_cancellation, null, false);
            alertDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .create();
            alertDialog.setCancelable(false);
            ((TextView) dialogView.findViewById(R.id.item_header)).setText(cont1);
            ((TextView) dialogView.findViewById(R.id.item_message)).setText(cont2);
            final ImageView checkView = (ImageView) dialogView.findViewById(R.id.chk_confirmation);
            dialogView.findViewById(R.id.item_confirmation_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crcConfirmed = !crcConfirmed;
                    checkView.setSelected(crcConfirmed);
                }
            });
            dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    shareManager.confirmDriverCancellation(
                            new WeakReference<ResultCallback>(driverCancelCallback),
                            bookingId,
                            checkView.isSelected(),
                            TAG);
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Builds the cancel dialog with the share reasons from config. Past the free window it adds
     * the fee texts: created at 1000 s with max 300 s and now 1400000 ms gives 1400000 - 1000000 =
     * 400000 > 300000, so the warning is added.
     */
    private void showCancelReasonDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        cancelReasonsFragment = CancelBookingDialog.newInstance(this);
        cancelReasonsFragment.setCancelListener(this);
        Bundle args = new Bundle();
        args.putString("category_id", "share");
        CancelReasons cancelReasons = shareManager.getShareConfig().getBookingCancelReasons();
        if (cancelReasons != null && cancelReasons.cancelReasons != null &&
                cancelReasons.cancelReasons.containsKey("share")) {
            args.putStringArrayList("cancel_reasons", cancelReasons.cancelReasons.get("share"));
        }
        args.putString("booking_id", bookingId);
        if (cancellationBookingCreatedAt > 0 &&
                maxCancellationTime > 0 &&
                System.currentTimeMillis() - cancellationBookingCreatedAt * 1000 > maxCancellationTime * 1000) {
            args.putString("cancellation_warning", cancellationFeeText);
            args.putString("select_cancellation_warning", selectCancellationFeeText);
        }
        cancelReasonsFragment.setArguments(args);
        showDialogFragment(cancelReasonsFragment, transaction, "User cancellation");
    }

    @Override
    public void onCancelConfirmed(String category, String reason) {
        Analytics.trackEvent(String.format("Share User Cancellation Reason %1$s", reason), null);
        OLog.info("Share : Localytics : " + String.format("Share User Cancellation Reason %1$s", reason));
        cancelRideText.setEnabled(true);
        shareManager.cancelRide(new WeakReference<ResultCallback>(cancelRideCallback), bookingId, reason, TAG);
        shareLoader.show();
    }

    @Override
    public void onCancelDeclined(String category, String reason) {
        // Declining only re-enables the cancel text disabled when the dialog opened.
        cancelRideText.setEnabled(true);
    }

    /**
     * The summary screen gets the same booking id extra key this screen reads in onCreate.
     */
    private void openRideSummary() {
        final Intent rideSummaryIntent = new Intent(this, ShareRideSummaryActivityNew.class);
        rideSummaryIntent.putExtra("ARG_SHARE_BOOKING_ID", bookingId);
        OLog.debug("Share : calling startActivity(rideSummaryIntent)", new Object[0]);
        startActivity(rideSummaryIntent);
    }

    private void openSosConfirmation() {
        final Intent sosPageIntent = new Intent(this, SosConfirmationActivity.class);
        sosPageIntent.putExtra("ARG_SHARE_BOOKING_ID", bookingId);
        sosPageIntent.putExtra("ARG_SOURCE", "ola_share");
        startActivity(sosPageIntent);
    }

    /**
     * Stage numbers passed to routeMapHelper.setRideStage; statuses not listed map to 0.
     */
    private int mapCategoryToState(String bookingState) {
        int state;
        switch (bookingState) {
            case "accepted":
                state = 2;
                break;
            case "driver_reached":
                state = 3;
                break;
            case "boarded":
            case "invoice":
            case "payment":
            case "completed":
            case "cancelled":
                state = 4;
                break;
            default:
                state = 0;
        }
        return state;
    }

    /**
     * Message 2 animates progress from its current value to 500 over arg1 seconds, then posts
     * message 1. Message 1 shows remainingSeconds, decrements it and posts itself a second later
     * until zero, then shows cab_about_to_leave text. Both stop once the timer is hidden.
     */
    class CountdownHandler extends Handler {
        private LinearInterpolator interpolator;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int time;
            Message updateTime;

            switch (msg.what) {
                case 1:
                    if (timerLayout.getVisibility() == View.VISIBLE) {
                        timeRemainingText.setText(formatTime(remainingSeconds));
                        if (remainingSeconds > 0) {
                            // remainingSeconds-- passes the old value as arg1, which case 1 does
                            // not read; the field itself is the counter.
                            updateTime = countdownHandler.obtainMessage(1,
                                    remainingSeconds--, 0);
                            countdownHandler.sendMessageDelayed(updateTime, 1000);
                        } else {
                            timerMessageText.setText(getResources().getText(
                                    R.string.cab_about_to_leave_text));
                        }
                    }
                    break;
                case 2:
                    time = msg.arg1;
                    if (timerLayout.getVisibility() == View.VISIBLE) {
                        progressAnimator = ObjectAnimator.ofInt(timerProgressBar, "progress", 500);
                        // arg1 seconds become the animation length, so 135 gives 135000 ms.
                        progressAnimator.setDuration(time * 1000);
                        if (interpolator == null) {
                            interpolator = new LinearInterpolator();
                        }
                        progressAnimator.setInterpolator(interpolator);
                        progressAnimator.start();
                        updateTime = countdownHandler.obtainMessage(1,
                                remainingSeconds, 0);
                        countdownHandler.sendMessage(updateTime);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Minutes and seconds are zero-padded to two digits: 135 gives "02:15", 600 gives "10:00".
     */
    private String formatTime(int remainingTimeInSec) {
        int seconds, minutes;
        seconds = remainingTimeInSec % 60;
        minutes = remainingTimeInSec / 60;
        String formattedTime = ((minutes > 9) ? minutes : "0" + minutes) + ":" +
                ((seconds > 9) ? seconds : "0" + seconds);
        return formattedTime;
    }

    /**
     * Only "WIFI" and "DRIVER" have stamp images; other values show nothing. The stamp appears 500
     * ms later with the press animation, and the GONE check inside the runnable keeps two close
     * replies from animating it twice.
     */
    private void showStamp(String type) {
        if (stampLayout.getVisibility() == View.GONE && StringUtils.isNotEmpty(type)) {
            int bgResource = -1;
            switch (type) {
                case "WIFI":
                    bgResource = R.drawable.stamp_freewifi;
                    break;
                case "DRIVER":
                    bgResource = R.drawable.stamp_topdriver;
                    break;
                default:
                    break;
            }
            if (bgResource != -1) {
                stampLayout.setBackgroundResource(bgResource);
                final Animation stampAnim = AnimationUtils.loadAnimation(this,
                        R.anim.rubberpressanim);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (stampLayout.getVisibility() == View.GONE) {
                            stampLayout.setVisibility(View.VISIBLE);
                            stampLayout.startAnimation(stampAnim);
                        }
                    }
                }, 500L);
            }
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Waits for the map, then measures the driver card again so the map bottom padding follows
        // its height.
        if (googleMap != null) {
            driverLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mapBottomPadding = driverLayout.getMeasuredHeight();
            OLog.debug("Share : mapTopPadding : " + mapTopPadding + " , mapBottomPadding : " + mapBottomPadding, new Object[0]);
            googleMap.setPadding(0, mapTopPadding, 0, mapBottomPadding);
        }
    }

    /**
     * The popup sits above the anchor: the y offset is -2 × popup height + margin, so height 100
     * and margin 4 give -196. promptId is a millisecond timestamp that links the impression,
     * dismissed and tagged logs of one prompt.
     */
    private void showFavQuickAddPopup() {
        OLog.debug("prompt favourite quick add tootilp ", new Object[0]);
        favQuickAddPopup = new PromptFavAddToolTip(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, favPromptData);
        favQuickAddPopup.setOutsideTouchable(true);
        favQuickAddPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shouldLogFavDismiss) {
                    logFavPrompt("dismissed", "");
                }
            }
        });
        View view = favQuickAddPopup.getContentView();
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        favQuickAddPopup.showAsDropDown(mapCenterAnchorView, 0,
                view.getMeasuredHeight() * (-2) + (int) getResources().getDimension(R.dimen.margin_micro_small));
        promptId = String.valueOf(System.currentTimeMillis());
        logFavPrompt("impression", "");

    }


    /**
     * Marks the favourite as a quick-add and sets id 0 before it is serialised and sent.
     */
    private void saveFavAddress(Favourite fav) {
        fav.setMSourceType("tr_quick_add");
        fav.setId(0);
        String dataString = new Gson().toJson(fav);
        shareManager.addFavourite(new WeakReference<ResultCallback>(favSaveCallback), dataString, TAG);
    }

    /**
     * Needs positive coordinates and a non-empty address; otherwise hasRequestedAddress stays
     * false and the next pre-boarding poll tries again.
     */
    private void requestPickupAddress() {
        if (trackRideResponse != null && trackRideResponse.getPickupLocation() != null &&
                trackRideResponse.getPickupLocation().getLat() > 0 &&
                trackRideResponse.getPickupLocation().getLon() > 0 &&
                StringUtils.isNotEmpty(trackRideResponse.getPickupLocation().getAddress())) {
            shareManager.fetchFavouritePrompt(new WeakReference<ResultCallback>(addressLookupCallback),
                    String.valueOf(trackRideResponse.getPickupLocation().getLat()),
                    String.valueOf(trackRideResponse.getPickupLocation().getLon()), TAG);
            hasRequestedAddress = true;
        }

    }

    /**
     * The error shares noInternetText with the offline banner and hides itself 3 seconds later
     * through message 101.
     */
    public void showQuickAddError(String errorText) {
        noInternetText.setVisibility(View.VISIBLE);
        errorText = !StringUtils.isNotEmpty(errorText) ? getResources().getString(R.string.quick_add_fav_default_failure) : errorText;
        noInternetText.setText(errorText);
        uiHandler.sendEmptyMessageDelayed(101, 3000);
    }

    public void hideQuickAddError() {
        noInternetText.setVisibility(View.GONE);
    }

    /**
     * Home and Work build the favourite from the pickup point with the name upper-cased as type,
     * so "Home" gives "HOME", save it and close the popup. Others opens the location picker, whose
     * result comes through favLocationCallback. Each choice is logged as tagged with the enum
     * name.
     */
    @Override
    public void onFavAddSelected(PromptFavAddToolTip.FavAddFlow source, PromptFavAddToolTip.FavAddType tagType) {
        switch (tagType) {
            case Home:
                favAddress = new Favourite();
                favAddress.setName(getString(R.string.home));
                favAddress.setType(favAddress.getName().toUpperCase());
                fillFavFromPickup();
                saveFavAddress(favAddress);
                dismissFavPopup();
                break;
            case Work:
                favAddress = new Favourite();
                favAddress.setName(getString(R.string.work));
                favAddress.setType(favAddress.getName().toUpperCase());
                fillFavFromPickup();
                saveFavAddress(favAddress);
                dismissFavPopup();
                break;
            case Others:
                favLocationPicker.setListener(favLocationCallback);
                favLocationPicker.pickLocation(favPromptData.flow, trackRideResponse.getPickupLocation().getLat(),
                        trackRideResponse.getPickupLocation().getLon(), trackRideResponse.getPickupLocation().getAddress(), favPromptData.defaultTag);
                break;
            default:
                break;
        }
        logFavPrompt("tagged", tagType.name());
    }

    private void dismissFavPopup() {
        // Clearing the flag before dismiss keeps the dismiss listener from logging this as a user
        // dismissal.
        shouldLogFavDismiss = false;
        favQuickAddPopup.dismiss();
    }

    /**
     * Copies pickup coordinates and address from the latest reply into favAddress.
     */
    private void fillFavFromPickup() {
        favAddress.setLat(trackRideResponse.getPickupLocation().getLat());
        favAddress.setLng(trackRideResponse.getPickupLocation().getLon());
        favAddress.setAddress(trackRideResponse.getPickupLocation().getAddress());
    }

    /**
     * Mutable holder of an action's icon and label resources, filled by buttonSpecFor.
     */
    class ButtonSpec {
        public int labelRes;
        public int iconRes;
    }

    /**
     * Slide-up shows the landmark bar and, when done, posts message 100 three seconds later to
     * slide it down; slide-down ends by making the bar INVISIBLE.
     */
    private void initAnimations() {
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slideup);
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slidedown);

        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                landmarkSharedBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                uiHandler.sendEmptyMessageDelayed(100, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                landmarkSharedBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Logs a prompt event with the prompt's default tag, coordinates, flow and promptId;
     * actual_tag is added only for "tagged".
     */
    private void logFavPrompt(String status, String actualTag) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("tag", favPromptData.defaultTag);
        properties.put("lat", String.valueOf(favPromptData.lat));
        properties.put("lng", String.valueOf(favPromptData.lng));
        properties.put("prompt_id", promptId);
        properties.put("flow_id", favPromptData.flow);
        properties.put("status", status);

        if ("tagged".equalsIgnoreCase(status)) {
            properties.put("actual_tag", actualTag);
        }

        Sherlock.logEvent("User_Favourite_Prompt", properties);
    }

    /**
     * Reads favAddress, which every save path sets before saveFavAddress runs; empty code or
     * description are sent as empty strings.
     */
    private void logFavSaveError(String errorCode, String errorDescription) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("error_code", StringUtils.isNotEmpty(errorCode) ? errorCode : "");
        properties.put("error_description", !StringUtils.isNotEmpty(errorDescription) ? "" : errorDescription);
        properties.put("fav_type", favAddress.getType());
        properties.put("fav_lat", String.valueOf(favAddress.getLat()));
        properties.put("fav_lng", String.valueOf(favAddress.getLng()));
        properties.put("source_type", "tr_quick_add");

        Sherlock.logError("Fav_Save_Error", null, properties);
    }
}
