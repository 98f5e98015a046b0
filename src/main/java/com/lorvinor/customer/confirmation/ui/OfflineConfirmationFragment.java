/*
 * Drives an offline booking confirmation that books a ride by sending an SMS instead of calling
 * the network. A confirm tap checks phone-state permission, may show a SIM picker when more than
 * one SIM is active, and then checks mobile signal. It then sends an SMS built from the offline
 * template and pickup coordinates, and shows a retry screen two seconds later. Send results come
 * back through a broadcast receiver that exists only between onResume and onPause. Missing
 * permissions lead to primer requests whose callbacks re-enter the flow through runWhenResumed,
 * which parks one action in pendingAction until onResume. Fare, estimate, marker, tooltip and
 * peak-price hooks from the base class are turned into no-ops.
 */
package com.lorvinor.customer.confirmation.ui;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.booking.category.CategoryBookingData;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.OfflineTemplate;
import com.lorvinor.customer.offline.OfflineSimSelectFragment;
import com.lorvinor.customer.offline.sms.receiver.SmsDeliveredReceiver;
import com.lorvinor.customer.offline.sms.receiver.SmsSentReceiver;
import com.lorvinor.customer.offline.v2.fragment.OfflineRetryFragment;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.permission.PrimerResourceHelper;
import com.lorvinor.customer.permission.PermissionPrimerController;
import com.lorvinor.customer.retry.RetryConfig;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.BaseActivity;
import com.lorvinor.customer.utils.DialogHelper;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.utils.RetryConfigUtils;

import java.util.HashMap;
import java.util.List;

import com.squareup.phrase.Phrase;
import yoda.analytics.Analytics;
import quanolor.functional.Action;
import yoda.booking.model.RetryDetails;

public class OfflineConfirmationFragment extends ConfirmationFragment
        implements SmsSentReceiver.SmsResultListener, OfflineSimSelectFragment.SimSelectListener {

    /**
     * Created in onCreate with this fragment as listener, so SMS sent results reach onSmsResult.
     * It is registered for the "sent" action only while resumed.
     */
    BroadcastReceiver smsSentReceiver;

    /**
     * Registered for the "delivered" action that the delivery PendingIntent in canShowDialog
     * broadcasts.
     */
    BroadcastReceiver smsDeliveredReceiver;

    /**
     * Created in setupViews; used for the dialog shown when there is no mobile signal.
     */
    private DialogHelper dialogHelper2;

    /**
     * Updated from connectivity events and used only as the "internetback" value in the
     * confirm-click analytics event.
     */
    private boolean internetConnected;

    /**
     * Created in onCreate; carries the posted panel animation and the delayed retry screen, and
     * onDestroy clears it.
     */
    private Handler handler;

    /**
     * Holds at most one deferred action; a second runWhenResumed call made while not resumed
     * overwrites the first. onResume runs it once and clears it.
     */
    private Action pendingAction;

    /**
     * Null means the default SmsManager is used and the retry fragment gets -1. It is set by the
     * SIM picker and reset to null when fewer than two SIMs are active.
     */
    private OfflineSimSelectFragment.SimInfo selectedSim;

    public OfflineConfirmationFragment() {
        AppComponent.inject(getActivity());
    }

    /**
     * Logs an "unable to send" analytics event with the reason and user id. It is called with "no
     * tower" before sending and with "delivery failure" after a failed send.
     */
    private void loadUpsellImage(String reason) {
        HashMap<String, String> map = new HashMap<>();
        map.put("reason", reason);
        map.put("userid", bookingInfo.getUserId());
        Analytics.trackEvent("unable_tosend_sms_offline", map);
    }

    /**
     * Passes the chosen SIM's subscription id, or -1 when none was picked, so the retry screen can
     * reuse the same SIM.
     */
    @Override protected AbstractRetryFragment createRetryFragment(CategoryBookingData data) {
        return OfflineRetryFragment.newInstance(this, selectedCategory,
                getPickupLocation().getLatLng(), (selectedSim != null) ? selectedSim.subscriptionId : -1);
    }

    /**
     * Only resets the estimate presenter; no new estimate is fetched because estimate requests are
     * disabled here.
     */
    @Override public void onLocationChanged(LocationData locationData) {
        estimatePresenter.reset();
    }

    /**
     * Shows the offline retry screen through the parent booking fragment, with a close button and
     * the default offline text. It runs two seconds after the send is posted, so the isAdded check
     * skips it if the fragment was detached by then.
     */
    private void drawFixedRoute() {
        if (isAdded()) {
            RetryDetails retryDetails = new RetryDetails(0, null, 0,
                    RetryConfigUtils.getDqMessages(getContext()), RetryConfigUtils.getDqTimer(getContext()), false, null);

            RetryConfig.RetryConfigBuilder builder = new RetryConfig.RetryConfigBuilder();
            builder.setCtaText(getString(R.string.offline_default_cta));
            builder.setButtonType(AbstractRetryFragment.ButtonType.CLOSE);
            builder.setMessage(getString(R.string.offline_default_text));
            builder.setTimeout(-1);
            builder.setCategoryId(selectedCategory);
            builder.setRetryDetails(retryDetails);

            bookingFragment.showRetryFragment(builder.build());
        }
    }

    /**
     * The category id stored here is read back in onCreate. The confirmation response is stored as
     * Gson JSON under "pre_booking_response".
     */
    public static OfflineConfirmationFragment newInstance(
            String categoryId, ConfirmationResponse confirmationResponse) {
        OfflineConfirmationFragment conf = new OfflineConfirmationFragment();
        ConfirmationFragment.newInstance(categoryId, confirmationResponse);
        Bundle bundle = new Bundle();
        bundle.putString("category_id", categoryId);
        bundle.putString("pre_booking_response", new Gson().toJson(confirmationResponse));
        conf.setArguments(bundle);
        return conf;
    }

    /**
     * Records the confirm click first, so it is logged even when no SMS can be sent. With no
     * signal it logs the reason and shows a dialog instead of sending. It is reached from
     * drawWayPoints with a single SIM or from onSimSelected.
     */
    private void drawWalkToShareRoute() {
        trackConfirmClick();
        if (StringUtils.isNoTower(getContext())) {
            loadUpsellImage("no tower");
            dialogHelper2.showDialog(getString(R.string.unable_to_send_sms),
                    getString(R.string.unable_to_send_sms_message),
                    getString(R.string.text_ok_caps));
        } else {
            canShowDialog();
        }
    }

    /**
     * The event carries the category, the user id and whether connectivity was last reported as
     * restored.
     */
    private void trackConfirmClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("category", selectedCategory);
        map.put("userid", bookingInfo.getUserId());
        map.put("internetback", String.valueOf(internetConnected));
        Analytics.trackEvent("confirm_booking_clicked_offline", map);
    }

    /**
     * Logs that the offline confirmation panel was shown for the category read from the arguments.
     */
    private void buildKpCategories() {
        HashMap<String, String> map = new HashMap<>();
        map.put("category", selectedCategory);
        Analytics.trackEvent("conf_panelshown_offline", map);
    }

    @Override public void requestFareEstimate() {
        // No need for estimates in offline
    }

    /**
     * Keeps the payment panel visible but without callbacks, disables coupons, and hides the
     * location button and hint. Only the pickup marker is shown because route markers are no-ops
     * here.
     */
    @Override protected void setupViews(View view) {
        super.setupViews(view);

        dialogHelper2 = new DialogHelper(mainActivity);

        paymentPanel.setPaymentWidgetCallbacks(null);
        paymentPanel.setVisibility(View.VISIBLE);
        paymentPanel.reset();
        rideEstimatePanel.resetPanel();

        applyCouponButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit_coupon_grey_24dp, 0, 0, 0);
        applyCouponButton.setEnabled(false);
        applyCouponBadge.setVisibility(View.GONE);
        confirmButton.setEnabled(true);
        estimatePresenter.reset();
        estimatePresenter.setCategory(getSelectedCategory().getCategoryName());

        locationButton.setVisibility(View.GONE);
        hintContainer.setVisibility(View.GONE);

        showMarker(pickupMarker);
        confirmButton.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                mainActivity.onBackPressed();
                break;
            // With phone-state permission, the SIM choice is offered first. Without it, sending
            // starts directly with whatever selectedSim already holds, and canShowDialog then asks
            // for the missing permission.
            case R.id.button_ride_confirm:
                if (PermissionController.checkPermission(Manifest.permission.READ_PHONE_STATE)) drawWayPoints();
                else canShowDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The category is set from the arguments before super.onCreate runs, so it is already in
        // place while the base class creates itself.
        if (getArguments() != null) {
            selectedCategory = getArguments().getString("category_id");
            buildKpCategories();
        }
        super.onCreate(savedInstanceState);

        smsSentReceiver = new SmsSentReceiver(this);
        smsDeliveredReceiver = new SmsDeliveredReceiver();
        handler = new Handler();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The poor-internet card is optional in the inflated layout, so it is shown only when
        // present.
        View card = view.findViewById(R.id.poor_internet_card);
        if (card != null) {
            card.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override protected void handleBookingState(boolean isFreshBooking) {
        super.handleBookingState(isFreshBooking);
        // After the base class handles the booking state, the app state is forced to the offline
        // state.
        bookingState.setAppState(AppState.OFFLINE_STATE);
    }

    /**
     * The immediate flag is ignored. The camera always jumps to the pickup point at zoom 17, and
     * nothing moves when there is no pickup location.
     */
    @Override protected void updateMapCamera(final boolean immediate) {
        LocationData locationData =
                ((BookingFragment) getParentFragment()).getPickupLocation();
        if (locationData != null) {
            MapController mapController = bookingFragment.getMapController();
            RouteBounds.CameraUpdateBuilder cameraUpdateBuilder = new RouteBounds.CameraUpdateBuilder();
            cameraUpdateBuilder.setCenter(locationData.getLatLng());
            cameraUpdateBuilder.setZoom(17.0F);
            mapController.moveCamera(cameraUpdateBuilder.build());
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // A null token removes every queued callback, including the delayed retry screen and the
        // panel animation.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * There is no route offline, so fitting the map to the route just centers on the pickup point.
     */
    @Override protected void fitMapToRoute(boolean b) {
        updateMapCamera(true);
    }

    @Override protected void onFareEstimate(CategoryEstimate fareEstimate) {
        // No need for estimates in offline
    }

    @Override protected void onCategoryBookingLoaded(CategoryBookingData bookingData) {
        // No need for booking data in offline
    }

    @Override protected void onFareUpdated(CategoryBookingData bookingData) {
        // No need for fare in offline
    }

    @Override public void requestFare() {
        // No need for fare in offline
    }

    @Override public void resetFareAndCheckLocation() {
        // No need for refreshing data
    }

    /**
     * Any result other than RESULT_OK counts as a failure. The dialog and its analytics event
     * appear only when the retry fragment is attached; otherwise the failure is dropped silently.
     */
    @Override
    public void onSmsResult(int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            if ((retryFragment != null) && retryFragment.isAdded()) {
                loadUpsellImage("delivery failure");
                retryFragment.showOfflineBookingDialog(getString(R.string.unable_to_send_sms),
                    getString(R.string.unable_to_send_sms_message),
                    getString(R.string.text_ok_caps));
            }
        }
    }

    @Override protected void addMarker(LatLng latLng, MapController mapController, String s) {
        // No need for markers in offline
    }

    @Override public void onPause() {
        super.onPause();
        // These calls pair with the registrations in onResume; Android throws when unregistering a
        // receiver that is not registered.
        mainActivity.unregisterReceiver(smsSentReceiver);
        mainActivity.unregisterReceiver(smsDeliveredReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These action strings must match the Intents wrapped in the PendingIntents built in
        // canShowDialog.
        mainActivity.registerReceiver(smsSentReceiver, new IntentFilter("sent"));
        mainActivity.registerReceiver(smsDeliveredReceiver, new IntentFilter("delivered"));
        // The deferred action runs after the receivers are registered, so an SMS it sends can
        // report its result.
        if (pendingAction != null) {
            pendingAction.execute();
            pendingAction = null;
        }
    }

    /**
     * Returning false leaves back handling to the caller.
     */
    @Override public boolean onBackPressed() {
        return false;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    // Returns the active SIMs only when there is more than one to choose from.
    public List<SubscriptionInfo> getActiveSims() {
        // Without READ_PHONE_STATE or below API 22, this returns null. Callers treat that as a
        // single SIM and use the default SmsManager.
        if (PermissionController.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = (SubscriptionManager) getContext()
                        .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                if ((subscriptionInfoList != null) && (subscriptionInfoList.size() > 1)) {
                    return subscriptionInfoList;
                }
            }
        }
        return null;
    }

    /**
     * With zero or one active SIM, the selection is cleared and sending starts at once. Otherwise
     * a picker slides into the auxiliary container, and the user's choice returns through
     * onSimSelected. Putting the picker on the back stack lets back dismiss it. With no fragment
     * manager, nothing happens.
     */
    public void drawWayPoints() {
        List<SubscriptionInfo> subscriptionInfoList = getActiveSims();
        if (subscriptionInfoList == null) {
            selectedSim = null;
            drawWalkToShareRoute();
        } else {
            OfflineSimSelectFragment fragment = OfflineSimSelectFragment.newInstance(getContext(), subscriptionInfoList);
            fragment.setListener(this);

            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.setCustomAnimations(R.anim.slideup,
                        R.anim.slidedown,
                        R.anim.slideup,
                        R.anim.slidedown);

                transaction.replace(R.id.auxiliary_fragment_container,
                        fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    /**
     * Both permission flags are captured before the send, and the catch block uses them to pick
     * which permissions to request. Without a valid offline template, nothing is sent or
     * requested.
     */
    public void canShowDialog() {
        boolean SMSPermissionGranted = PermissionController.checkPermission(PermissionController.SMS_PERMISSIONS);
        boolean phoneStatePermissionGranted = PermissionController.checkPermission(Manifest.permission.READ_PHONE_STATE);

        OfflineTemplate template = bookingState.getOfflineTemplate();
        if (template != null && template.isValid()) {
            // The request code is 0 for both intents; they differ only by their "sent" and
            // "delivered" actions.
            PendingIntent sentPI = PendingIntent.getBroadcast(mainActivity, 0, new Intent("sent"), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(mainActivity, 0, new Intent("delivered"), 0);
            // A per-SIM manager needs API 22 and a chosen SIM; otherwise the default subscription
            // sends the SMS.
            SmsManager smsManager = (selectedSim != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) ?
                    SmsManager.getSmsManagerForSubscriptionId(selectedSim.subscriptionId) : SmsManager.getDefault();
            try {
                // The send goes ahead when RECEIVE_SMS is held or READ_SMS is not. In the
                // remaining case a SecurityException is thrown on purpose, so it takes the same
                // permission path as a send the platform refuses.
                if (PermissionController.checkPermission(Manifest.permission.RECEIVE_SMS)
                        || !PermissionController.checkPermission(Manifest.permission.READ_SMS)) {
                    // The panels slide out only when the full offline permission set is held.
                    // Posting runs the animation after this method returns.
                    if (PermissionController.checkPermission(PermissionController.OFFLINE_PERMISSIONS)) {
                        handler.post(this::animateOutPanels);
                    }
                    // Only the first offline number in the template is used. The sent
                    // PendingIntent is what eventually calls onSmsResult.
                    smsManager.sendTextMessage(template.offlineNumbers.get(0), null, buildSmsBody(), sentPI, deliveredPI);
                    // The retry screen is scheduled regardless of the send outcome; failures
                    // surface later as a dialog on that screen.
                    handler.postDelayed(this::drawFixedRoute, 2000L);
                } else {
                    throw new SecurityException("recv_sms missing");
                }
            } catch (SecurityException se) {
                // Reached when the platform refuses the send or when the receive/read SMS check
                // above fails.
                BaseActivity baseActivity = ((BaseActivity) getActivity());
                PermissionPrimerController.PermissionPrimerBuilder permissionRequestBuilder = null;

                // Which permission set is requested depends on what is missing. Granting SMS alone
                // retries the send directly. Any request that includes phone state goes back
                // through drawWayPoints, so SIM choice is offered again. A request whose SMS
                // permission is refused retries nothing. If both are already granted, nothing is
                // requested.
                if (!SMSPermissionGranted && phoneStatePermissionGranted) {
                    permissionRequestBuilder = PermissionController.INSTANCE.requestPermissions(PermissionController.SMS_PERMISSIONS,
                            baseActivity,
                            (permissions, granted) -> {
                                if (PermissionController.checkPermission(PermissionController.SMS_PERMISSIONS)) {
                                    runWhenResumed(this::canShowDialog);
                                }
                            }).primerBuilder();
                    permissionRequestBuilder.setResources(PrimerResourceHelper
                            .createPrimerResources(getActivity().getApplicationContext(), PermissionController.SMS_PERMISSIONS, false));
                } else if (SMSPermissionGranted && !phoneStatePermissionGranted) {
                    permissionRequestBuilder = PermissionController.INSTANCE.requestPermissions(PermissionController.PHONE_PERMISSIONS,
                            baseActivity,
                            (permissions, granted) -> runWhenResumed(this::drawWayPoints)).primerBuilder();
                    permissionRequestBuilder.setResources(PrimerResourceHelper
                            .createPrimerResources(getActivity().getApplicationContext(), PermissionController.PHONE_PERMISSIONS, false));
                } else if (!SMSPermissionGranted && !phoneStatePermissionGranted) {
                    permissionRequestBuilder = PermissionController.INSTANCE.requestPermissions(PermissionController.OFFLINE_PERMISSIONS,
                            baseActivity,
                            (permissions, granted) -> {
                                if (PermissionController.checkPermission(PermissionController.SMS_PERMISSIONS)) {
                                    runWhenResumed(this::drawWayPoints);
                                }
                            }).primerBuilder();
                    permissionRequestBuilder.setResources(PrimerResourceHelper
                            .createPrimerResources(getActivity().getApplicationContext(), PermissionController.OFFLINE_PERMISSIONS, false));
                }

                if (permissionRequestBuilder != null) {
                    permissionRequestBuilder.build().show(baseActivity);
                }
            }
        }
    }

    /**
     * Pickup coordinates are preferred, then the user's last location, else both stay empty
     * strings. For example, a pickup at 12.97, 77.59 fills the placeholders with "12.97" and
     * "77.59". The template also receives the category name, the offline hash and the fixed "-
     * AV2" marker, and surrounding whitespace is trimmed.
     */
    private String buildSmsBody() {
        String latitude = "";
        String longitude = "";
        LocationData locationData = ((BookingFragment) getParentFragment()).getPickupLocation();
        if (locationData != null && locationData.getLatLng() != null) {
            latitude = String.valueOf(locationData.getLatLng().latitude);
            longitude = String.valueOf(locationData.getLatLng().longitude);
        } else if (bookingInfo.getUserLocation() != null) {
            Location location = bookingInfo.getUserLocation();
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        }
        Phrase formatter = Phrase.from(getString(R.string.new_offline_booking_message_body));
        formatter.put("category_name", getSelectedCategory().getCategoryName());
        formatter.put("latitude", latitude);
        formatter.put("longitude", longitude);
        formatter.put("hash", appConfig.getOfflineHash());
        formatter.put("version_number", "- AV2");
        return formatter.format().toString().trim();
    }

    /**
     * Only the latest connectivity state is kept, for the confirm-click analytics.
     */
    @Override
    public void onEventMainThread(ConnectivityChangedEvent event) {
        super.onEventMainThread(event);
        internetConnected = event.isConnected();
    }

    @Override public void maybeShowTooltip(View confirmButton) {
        // No need for tool tip in offline
    }

    @Override public void onCreditUpsellDismissed() {

    }

    @Override public void onEstimateReady() {

    }

    /**
     * Stores the picked SIM so both the SmsManager and the retry fragment use it, then continues
     * to the signal check and the send.
     */
    @Override
    public void onSimSelected(OfflineSimSelectFragment.SimInfo simSubscription) {
        selectedSim = simSubscription;
        drawWalkToShareRoute();
    }

    @Override protected void applyCityPeakPrice() {
        // NO PEAK PRICE
    }

    @Override protected void applyShareRidePeakPrice() {
        // NO PEAK PRICE
    }

    // Runs the action now if the fragment is resumed, otherwise defers it to onResume.
    public void runWhenResumed(Action cameraCallback) {
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            cameraCallback.execute();
        } else {
            pendingAction = cameraCallback;
        }
    }
}
