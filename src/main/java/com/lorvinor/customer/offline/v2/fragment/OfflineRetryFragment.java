/*
 * Shows the waiting screen for a booking request sent by SMS, listens for incoming SMS replies,
 * and turns each parsed reply into a dialog, an analytics event and sometimes updated cached cab
 * categories. While the fragment is started, smsReceiver passes each message body to trackIntAuth,
 * which parses it with the session's offline template and hands the result to handleBookingStatus.
 * A confirmed status goes through showDialogForEvent, which stores the trackRideResponse;
 * dismissing later calls updateCancelButton, which opens TrackRideActivity with that response.
 * Arguments come from newInstance and are read in onCreate, and the receiver registered in onStart
 * must be unregistered in the matching onStop.
 */
package com.lorvinor.customer.offline.v2.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.Duration;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.OfflineCabResponse;
import com.lorvinor.customer.model.OfflineTemplate;
import com.lorvinor.customer.offline.parser.OfflineParseResult;
import com.lorvinor.customer.offline.parser.OfflineBookingResult;
import com.lorvinor.customer.offline.parser.SmsBookingParser;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.TrackRideActivity;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.retry.RetryConfig;
import yoda.analytics.Analytics;
import yoda.search.widget.SearchAddressState;

import java.util.ArrayList;
import java.util.HashMap;

import org.parceler.Parcels;

public class OfflineRetryFragment extends AbstractRetryFragment {

    /**
     * Set only in showDialogForEvent for a status reveal with a result; while it is null,
     * updateCancelButton does nothing.
     */
    private TrackRideResponse trackRideResponse;
    /**
     * Read from the arguments in onCreate and forwarded to TrackRideActivity; Bundle.getInt yields
     * 0 if the key is absent.
     */
    private int smsSubscriptionId;

    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // RESULT_OK parses the message bodies, RESULT_CANCELED logs the SMS timeout event, and
            // any other result code is ignored.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // Each non-null body is parsed on its own, so one broadcast carrying several
                    // bodies can trigger handleBookingStatus more than once.
                    String[] smsBodies = StringUtils.getSmsBodies(intent, context);

                    if (smsBodies != null) {
                        for (String smsBody : smsBodies) {
                            if (smsBody != null) {
                                trackIntAuth(smsBody);
                            }
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    trackSmsTimeout();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing without a valid template. A null parse result shows the template failure
     * dialog, while a parse result whose booking result is null shows nothing.
     */
    private void trackIntAuth(String smsBody) {
        OfflineTemplate offlineTemplate = CustomerSession.getInstance(getContext()).getOfflineTemplate();
        if (offlineTemplate != null && offlineTemplate.isValid()) {
            SmsBookingParser smsBookingParser = new SmsBookingParser();
            OfflineParseResult offlineParseResult = smsBookingParser.parse(getContext(), smsBody, offlineTemplate);
            if (offlineParseResult != null) {
                OfflineBookingResult offlineBookingResult = offlineParseResult.getBookingResult();
                if (offlineBookingResult != null) {
                    handleBookingStatus(offlineBookingResult);
                }
            } else {
                showOfflineBookingDialog(getString(R.string.offline_template_failure_header), getString(R.string.offline_template_failure_text), getString(R.string.got_it));
            }
        }
    }


    /**
     * Logs only the status value; used for the confirmed case and for the banned and unregistered
     * user cases.
     */
    private void trackBookingConfirmed(String status) {
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("value", status);
        Analytics.trackEvent("bookingrequestscreen_response", messageMap);
    }

    /**
     * Adds the category and user id to the status; used by both stockout cases under a single
     * event name.
     */
    private void trackBookingConfirmedAll(String status) {
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("category", categoryId);
        messageMap.put("value", status);
        messageMap.put("userid", configProvider.getUserProfile().getUserId());
        Analytics.trackEvent("stockout_popup_shown_offline", messageMap);
    }

    /**
     * Acts only when both the activity and a confirmed response exist. It passes the pickup
     * coordinates, the subscription id and the response, wrapped with Parcels under "PARCEL"
     * inside the "EXTRA" bundle.
     */
    private void updateCancelButton() {
        if (mainActivity != null && trackRideResponse != null) {
            Intent intent = new Intent(mainActivity, TrackRideActivity.class);
            intent.putExtra("pick_up_lat", pickupLatLng.latitude);
            intent.putExtra("pick_up_lng", pickupLatLng.longitude);
            intent.putExtra("SMS_SUBSCRIPTION_ID", smsSubscriptionId);
            Bundle bundle = new Bundle();
            bundle.putParcelable("PARCEL", Parcels.wrap(trackRideResponse));
            intent.putExtra("EXTRA", bundle);
            mainActivity.startActivity(intent);
            // A zero-animation transition, and transitionSource records that the screen is being
            // left for track ride.
            mainActivity.overridePendingTransition(0, 0);
            transitionSource = BookingFragment.TransitionSource.TO_TRACKRIDE;
        }
    }

    @Override
    protected void onTrackResponse(Object response) {

    }

    /**
     * Logs the offline request-screen event with the network type; called once from onCreate.
     */
    private void getDqCountText() {
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("network type", StringUtils.getNetworkType(getContext()));
        Analytics.trackEvent("bookingrequestscreen_shown_offline", messageMap);
    }

    /**
     * Logs the out-of-service event with the user id and network type; called for status 5.
     */
    private void getBookAnyFlag() {
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("userid", configProvider.getUserProfile().getUserId());
        messageMap.put("network type", StringUtils.getNetworkType(getContext()));
        Analytics.trackEvent("outofservicearea_errorshown_offline", messageMap);
    }

    /**
     * Called both when the broadcast result is RESULT_CANCELED and when the reveal finishes with
     * RESULT_OK.
     */
    private void trackSmsTimeout() {
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("category", categoryId);
        messageMap.put("userid", configProvider.getUserProfile().getUserId());
        Analytics.trackEvent("bookingrequestscreen_smstimeout_offline", messageMap);
    }

    @Override
    protected void stopRetryTimers() {

    }

    @Override
    protected void setupFragmentData() {
        // The first entry of offline_retry_messages becomes pickupAddress, which onRetry later
        // passes to updateTexts.
        pickupAddress = mainActivity.getResources().getStringArray(R.array.offline_retry_messages)[0];
    }

    @Override
    protected void setupAddressBar() {
        // Falls back to your_location when the address is null, empty or equal to the not-found
        // string, compared without regard to case.
        String text = pickupLocation == null ? "" : pickupLocation.getAddress();
        if (TextUtils.isEmpty(text)
                || getString(R.string.booking_address_not_found).equalsIgnoreCase(text))
            text = getString(R.string.your_location);

        // A fixed-mode bar with a "not available" subtitle, kept in addressBarData and pushed to
        // addressPanel.
        SearchAddressState.Builder builder = new SearchAddressState.Builder();
        builder.setMode("fixed");
        builder.setAddress(text);
        builder.setSubtitle("not available");
        addressBarData = builder.build();

        addressPanel.setAddressBarData(addressBarData);
    }

    @Override
    public void onAutoRetry() {
        // Auto retry goes through onDismissed, so a confirmed booking still opens the tracking
        // screen.
        onDismissed();
    }

    @Override
    public boolean isBottomLayoutHidden() {
        return false;
    }

    @Override
    protected void onResumeRetry() {

    }

    @Override
    public void onCrossSellClicked() {

    }

    @Override
    public void onViewRevealed(int resultCode) {
        // Only RESULT_OK is handled here: it logs the SMS timeout event and shows the default
        // offline dialog.
        super.onViewRevealed(resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
                trackSmsTimeout();
                showOfflineBookingDialog(getString(R.string.offline_default_header), getString(R.string.offline_default_text), getString(R.string.offline_default_cta));
                break;
        }
    }

    @Override
    public boolean isRevealPaused() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires the arguments built by newInstance; the category id read here is used by the
        // analytics events and the success dialog.
        categoryId = bundle.getString("retry_category_id");
        smsSubscriptionId = bundle.getInt("SMS_SUBSCRIPTION_ID");
        getDqCountText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // Clears the bottom layout's hidden offset and resets its state once the base view exists.
        bottomHiddenOffset = 0;
        bottomLayout.resetState(true);
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This action string is the platform's SMS-received broadcast, and delivery of it depends
        // on the app holding the SMS receive permission.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        if (mainActivity != null) {
            mainActivity.registerReceiver(smsReceiver, intentFilter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; both depend on mainActivity being non-null.
        if (mainActivity != null) {
            mainActivity.unregisterReceiver(smsReceiver);
        }
    }

    @Override
    protected ButtonType getButtonType() {
        // When sourceType matches the BOOKING_FRAGMENT ordinal, the button is always CLOSE;
        // otherwise the inherited buttonType is used.
        return Source.BOOKING_FRAGMENT.ordinal() == sourceType ? ButtonType.CLOSE : buttonType;
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        // Runs after the base dismissal so that a stored confirmed response leads on to
        // TrackRideActivity.
        updateCancelButton();
    }

    @Override
    protected void onCancelBooking() {

    }

    @Override
    protected void animateBottomLayoutIn() {

    }

    /**
     * The category id is stored under both "category_name" and "retry_category_id"; onCreate reads
     * only the latter. The listener is assigned to the field directly rather than put into the
     * bundle.
     */
    public static OfflineRetryFragment newInstance(RetryListener retryListener, String defaultCategoryId, LatLng latLng, int smsSubscriptionId) {
        OfflineRetryFragment fragment = new OfflineRetryFragment();
        fragment.retryListener = retryListener;
        Bundle bundle = new Bundle();
        bundle.putString("category_name", defaultCategoryId);
        bundle.putDouble("retry_pickup_lat", latLng.latitude);
        bundle.putString("retry_category_id", defaultCategoryId);
        bundle.putDouble("retry_pickup_lng", latLng.longitude);
        bundle.putInt("SMS_SUBSCRIPTION_ID", smsSubscriptionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStatusUpdate(RetryConfig retryConfig) {
        super.onStatusUpdate(retryConfig);
    }

    @Override
    public void onRetry(Actions action, Bundle bookingArgs) {
        // Java matches the case labels regardless of their order, so OFFLINE_BOOKING and
        // OLA_MONEY_RECHARGE take their own branch and every other action runs this default. The
        // default resets the reveal, dismisses the dialog, reveals outward from revealX and
        // revealY, shows the bottom layout and refreshes the texts. Only when a listener exists
        // does it slide the error out, animate the bottom in and forward RETRY, not the original
        // action.
        switch (action) {
            default:
                revealEvent = RevealEvent.INITIAL_REVEAL;
                bookingDialog.dismissDialog();
                revealView.startReveal(CircleRevealView.TYPE.REVEAL_OUT, revealX, revealY, -1);
                bottomLayout.setVisibility(View.VISIBLE);
                updateTexts(pickupAddress, dropAddress, extraAddress);
                if (retryListener != null) {
                    slideErrorLayoutOut();
                    animateBottomIn(400);
                    retryListener.onRetryAction(Actions.RETRY, null);
                }

                break;
            // These actions are forwarded unchanged with null arguments, followed by the cancel
            // event, and they skip the reveal reset.
            case OFFLINE_BOOKING:
            case OLA_MONEY_RECHARGE:
                if (retryListener != null) {
                    retryListener.onRetryAction(action, null);
                }
                postCancelEvent();
                break;


        }

    }

    @Override
    protected void showBookingErrorState(BookingConfirmDialog.ConfirmData errorBuilder) {
        super.showBookingErrorState(errorBuilder);
        // Replaces the title set by the base class with the title from the confirmation model.
        titleView.setText(errorBuilder.toConfirmationModel().getTitle());
    }

    @Override
    public void showDialogForEvent(RevealEvent event, Object result, BookingConfirmDialog.ConfirmData errorBuilder) {
        super.showDialogForEvent(event, result, errorBuilder);
        // Checks the revealEvent field rather than the event parameter. The cast assumes the
        // result is an OfflineBookingResult, which is what handleBookingStatus passes.
        if (RevealEvent.STATUS_REVEAL == revealEvent && result != null) {
            OfflineBookingResult offlineBookingResult = (OfflineBookingResult) result;
            trackRideResponse = offlineBookingResult.getTrackRideResponse();
        }
    }

    // Reacts to the booking status parsed from the offline booking SMS.
    private void handleBookingStatus(OfflineBookingResult result) {
        // Statuses 1, 2 and 8 mean confirmed, 3 a partial stockout, 4 a complete stockout, 5 out
        // of service, 6 and 7 bans, and 9 an unregistered user.
        switch (result.getStatus()) {
            case 1:
            case 2:
            case 8:
                trackBookingConfirmed("confirmed");
                // Passing the result here lets showDialogForEvent capture the trackRideResponse;
                // the cross button is hidden, so the dialog closes through its button.
                RevealEvent statusEvent = RevealEvent.STATUS_REVEAL;
                BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
                builder.setImageResId(R.drawable.booking_success);
                builder.setCategoryId(categoryId);
                builder.setTitle(getString(R.string.booking_confirmed));
                builder.setButtonText(getString(R.string.got_it));
                builder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
                builder.hideCrossButton();
                showDialogForEvent(statusEvent, result, builder.build());
                break;
            case 3:
                // Wraps the categories still listed in the SMS in a response marked SUCCESS, and
                // merges them with the cache only if that list is non-empty.
                OfflineCabResponse offlineCabResponse = new OfflineCabResponse();
                offlineCabResponse.status = "SUCCESS";
                offlineCabResponse.offlineCabCategories = new ArrayList<>(result.getCabCategories());
                if (offlineCabResponse.offlineCabCategories.size() != 0) {
                    // Every cached category from the session JSON gets its duration value and unit
                    // cleared and its default ETA set to no_cabs.
                    OfflineCabResponse categories1 = AppComponent.getInstance().fromJson(configProvider.getSessionInfo().getOfflineCabCategory(), OfflineCabResponse.class);
                    ArrayList<CategoryConfig> modifiedCategories = new ArrayList<>();
                    if (categories1.offlineCabCategories != null)
                        for (CategoryConfig category : categories1.offlineCabCategories) {
                            if (category.getDuration() != null) {
                                category.getDuration().value = null;
                                category.getDuration().unit = null;
                            }
                            category.defaultEta = mainActivity.getString(R.string.no_cabs);
                            modifiedCategories.add(category);
                        }

                    // Categories still available in the SMS replace their "no cabs" entries.
                    if (offlineCabResponse.offlineCabCategories != null)
                        for (CategoryConfig category : offlineCabResponse.offlineCabCategories) {
                            // Matching relies on CategoryConfig.equals. For example, cached [A, B,
                            // C] and SMS [B, D] give [A with no cabs, B from the SMS, C with no
                            // cabs, D].
                            if (modifiedCategories.contains(category))
                                modifiedCategories.set(modifiedCategories.indexOf(category), category);
                            else
                                modifiedCategories.add(category);
                        }
                    offlineCabResponse.offlineCabCategories = modifiedCategories;
                    // The merged list replaces the session's cached categories; the stockout
                    // dialog and event follow even when the SMS list was empty.
                    configProvider.getSessionInfo().setSessionOfflineCabCategory(offlineCabResponse);
                }
                showOfflineBookingDialog(getString(R.string.offline_category_stockout_header), getString(R.string.offline_category_stockout_text), getString(R.string.offline_category_stockout_cta));
                trackBookingConfirmedAll("with availability of other cat");
                break;
            case 4:
                // Every cached category is reset to an empty Duration and the no_cabs ETA, and the
                // list is saved only if it was non-null.
                OfflineCabResponse offlineCabResponse1 = AppComponent.getInstance().fromJson(configProvider.getSessionInfo().getOfflineCabCategory(), OfflineCabResponse.class);
                ArrayList<CategoryConfig> modifiedCategoriesNoCabs = new ArrayList<>();
                if (offlineCabResponse1.offlineCabCategories != null) {
                    for (CategoryConfig category : offlineCabResponse1.offlineCabCategories) {
                        category.setDuration(new Duration());
                        category.defaultEta = mainActivity.getString(R.string.no_cabs);
                        modifiedCategoriesNoCabs.add(category);

                    }
                    offlineCabResponse1.offlineCabCategories = modifiedCategoriesNoCabs;
                    configProvider.getSessionInfo().setSessionOfflineCabCategory(offlineCabResponse1);
                }
                // The complete-stockout event and dialog follow whether or not the cache was
                // rewritten.
                trackBookingConfirmedAll("complete stockout");
                showOfflineBookingDialog(getString(R.string.offline_booking_stockout_header), getString(R.string.offline_booking_stockout_text), getString(R.string.offline_booking_stockout_cta));
                break;
            case 5:
                // Logs the out-of-service event before showing its dialog.
                getBookAnyFlag();
                showOfflineBookingDialog(getString(R.string.offline_out_of_service_header), getString(R.string.offline_out_of_service_text), getString(R.string.got_it));
                break;
            case 6:
                // Statuses 6, 7 and 9 each log their own status value and show their own dialog.
                trackBookingConfirmed("temp_banned_user");
                showOfflineBookingDialog(getString(R.string.offline_temporarily_banned_header), getString(R.string.offline_temporarily_banned_text), getString(R.string.got_it));
                break;
            case 7:
                trackBookingConfirmed("permanent_banned_user");
                showOfflineBookingDialog(getString(R.string.offline_permanently_banned_header), getString(R.string.offline_permanently_banned_text), getString(R.string.got_it));
                break;
            case 9:
                trackBookingConfirmed("unregistered_user");
                showOfflineBookingDialog(getString(R.string.offline_unregister_user_header), getString(R.string.offline_unregister_user_text), getString(R.string.got_it));
                break;
            // Any other status produces no dialog and no event.
            default:
                break;
        }
    }


}
