package yoda.rearch.core.rideservice.trackride;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.lorvinor.chatsdk.contracts.ChatTemplate;
import com.lorvinor.chatsdk.contracts.MessageStatus;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.UpiPaymentRequest;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.utils.OlaWebView;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.garvoro.contracts.ContractListener;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.upi.utils.Utils;
import daltetia.payment.PaymentAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.parceler.Parcels;
import quanolor.clicklistener.DebounceClickListener;
import yoda.location.LocationTracker;
import yoda.nogps.NoGpsState;
import yoda.payment.PaymentInstrumentLookup;
import yoda.payment.RazorpayManager;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.CoinsViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.cancel.CancelAnalytics;
import yoda.rearch.core.rideservice.cancel.CancelDialogView;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.core.rideservice.trackride.cards.ChatStripUiRenderer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.chat.ChatFragment;
import yoda.rearch.core.rideservice.trackride.chat.ChatMessageEvents;
import yoda.rearch.core.rideservice.trackride.chat.model.NewMessageInfo;
import yoda.rearch.core.rideservice.trackride.model.TrackRideInfo;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.utils.cabmarkermanager.CabMarkerManager;
import yoda.rearch.models.dto.deeplink.DeeplinkNavigationInfo;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.KeyboardAwarePopupWindow;
import yoda.utils.ObjectsUtils;

/**
 * Track-ride screen. It drives cab markers on whichever map is active, the cancel sheet, the chat
 * strip and the navigator actions for the current booking.
 */
public class TrackRideFragment extends BaseFragment implements
        BackPressListener, DebounceClickListener,
        ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener, InsufficientWalletBalanceBlocker.BlockerClickListener,
        PaymentCard.CoinsListener {

    private RideServiceViewModel rideViewModel;
    private TrackRideViewModel trackRideViewModel;
    private TrackViewModel cardController;
    private CoinsViewModel coinsViewModel;
    private BottomSheetDialog bottomSheetDialog3;
    private LayoutInflater layoutInflater;
    private TrackRideAnalytics analytics;
    private Context context;
    private AppCompatImageView callImageView;
    private String[] permissionList;
    private CustomerSession appConfig;
    private ActivityResultLauncher<String[]> permissionLauncher;
    private DeepLinkInfo deepLinkInfo;
    private ContractListener garvoRo;
    private Bundle savedState;
    private ChatNudgeBottomSheet driverCallHandler;
    private boolean isCancelReasonShown;
    private CancelDialogView.CancelActionListener cancelDialogListener;
    private ChatNudgeBottomSheet.ChatNudgeListener trackRideInnerListener;
    private boolean containerVisible;
    private DataManager dataManager;
    private MapViewModel mapViewModel;
    private LatLng pickupLatLng;
    private OlaMapViewModel olaMapViewModel;
    private MainActivityViewModel mainViewModel;
    private List<LatLng> latLngList;
    private CabMarkerManager cabMarkerManager;
    private AppCompatTextView textView;
    private View contentView;
    private Map<String, MarkerViewController> cabMarkers;
    private Set<String> activeMarkerIds;
    private NewMessageInfo chatInfo;
    private ChatStripUiRenderer.SmartReplyState chatStripState;
    private boolean isCallDriverTracked;

    /**
     * Does nothing without a booking id. The cancel sheet and keyboard are closed and this
     * fragment is reported closed before navigating. trackResponseModel must be non-null.
     */
    private void navigateToAllocation(TrackResponseModel trackResponseModel) {
        if (trackRideViewModel.getBookingId() != null) {
            hideKeyboard();
            if (bottomSheetDialog3 != null && bottomSheetDialog3.isShowing()) {
                bottomSheetDialog3.dismiss();
            }
            getNavigator().onFragmentClosed(this);
            Bundle bundle = new Bundle();
            bundle.putString("booking_id", trackRideViewModel.getBookingId());
            bundle.putString("tenant", trackRideViewModel.getTenant());
            bundle.putString("state", trackRideViewModel.getBookingState());
            bundle.putString("source", BookingAllocationFragment.ScreenType.TRACK_RIDE_SCREEN.name());
            bundle.putString("category_type", trackRideViewModel.getTenant());
            bundle.putString("reallotment_text", trackRideViewModel.getReAllotmentText());
            bundle.putString("pip_reallotment_text", trackRideViewModel.getPipId());
            // Only an exact, case-sensitive "bike_package" id chooses the bike package allocation
            // screen. Null details or any other id go to the general allocation screen.
            if (trackResponseModel.getBookingDetails() != null && trackResponseModel.getBookingDetails().getCategoryId() != null && trackResponseModel.getBookingDetails().getCategoryId().equals("bike_package")) {
                bundle.putString("car_category", trackResponseModel.getBookingDetails().getCategoryId());
                getNavigator().navigateWithBundle(NavDestination.BIKE_PACKAGE_ALLOCATION, bundle);
            } else {
                getNavigator().navigateWithBundle(NavDestination.ALLOCATION, bundle);
            }
        }
    }

    /**
     * Cab markers live in one of two stores depending on the active map: plain ids in
     * activeMarkerIds, or controllers in cabMarkers. On the id path the markers are removed from
     * the map, but the id set itself keeps its entries.
     */
    private void removeAllCabMarkers() {
        if (mainViewModel.isOlaMapActive()) {
            if (activeMarkerIds != null) {
                for (String markerId : activeMarkerIds) {
                    olaMapViewModel.removeMarker(markerId);
                }
            }
            return;
        }
        if (ObjectsUtils.isNotEmptyMap(cabMarkers)) {
            // Entries are removed through the iterator, not cabMarkers.remove, so walking the key
            // set does not throw ConcurrentModificationException. Null controllers are still
            // removed.
            for (Iterator<String> iterator = cabMarkers.keySet().iterator(); iterator.hasNext(); ) {
                String carId = iterator.next();
                MarkerViewController markerViewController = cabMarkers.get(carId);
                if (ObjectsUtils.isNonNull(markerViewController)) {
                    markerViewController.fireTimeout();
                }
                iterator.remove();
            }
        }
    }

    private void observeChatMessages() {
        trackRideViewModel.chatViewModel.getNewMessages().k(this, this::onChatMessageReceived);
    }

    /**
     * Builds the cancel sheet but shows it only when at least one reason exists. Otherwise a toast
     * appears, yet bottomSheetDialog3 still refers to the new, unshown dialog.
     */
    private void showCancelDialog() {
        int bottomSheetHeightPercentage = getSheetMaxHeight();
        View view = layoutInflater.inflate(CancelDialogView.getLayoutId(), null);
        KeyboardAwarePopupWindow keyboardAwarePopupWindow = new KeyboardAwarePopupWindow(getActivity(), view);
        CancelDialogView cancelDialogView = new CancelDialogView(view, cancelDialogListener, keyboardAwarePopupWindow);
        bottomSheetDialog3 = showBottomSheetDialog(cancelDialogView.getView(), bottomSheetHeightPercentage);
        bottomSheetDialog3.setOnDismissListener(this::onOtpDialogDismissed);
        String categoryId = trackRideViewModel.getCategoryId();
        CancelDialogView.UiModel uiModel = new CancelDialogView.UiModel();
        long uiActivationTime = 0;
        TrackResponseModel.CancellationInfo cancellationInfo = trackRideViewModel.getCancellationInfo();
        if (ObjectsUtils.isNonNull(cancellationInfo)) {
            uiModel.title = cancellationInfo.getHeader();
            uiModel.description = cancellationInfo.getText();
            uiActivationTime = cancellationInfo.getApplyTime();
        }
        // A missing or empty header falls back to the default title.
        if (!ObjectsUtils.isNotEmpty(uiModel.title)) {
            uiModel.title = getString(R.string.partner_is_on_the_way);
        }
        long allotmentTime = 0;
        TrackResponseModel.BookingDetail bookingDetail = trackRideViewModel.getBookingDetails();
        if (ObjectsUtils.isNonNull(bookingDetail)) {
            allotmentTime = bookingDetail.getAllotmentTime();
        }
        uiModel.staticText = getString(R.string.cancel_static_text);
        // Free text is allowed only when both times are positive and the time since allotment
        // exceeds the apply time, all in milliseconds against the wall clock. Example: allotment
        // 1,000,000, apply time 120,000, now 1,150,000 gives 150,000 elapsed, which is over
        // 120,000, so it is enabled.
        uiModel.openTextEnabled = allotmentTime > 0 && uiActivationTime > 0 && (System.currentTimeMillis() - allotmentTime) > uiActivationTime;

        CustomerSession customerSession = DataManager.getInstance(context).getCurrentBooking();
        uiModel.reasons = StringUtils.getCancelReasons(customerSession.getBookingCancelReasons(), categoryId, getAllotmentType());
        uiModel.reasonDetails = StringUtils.getCancelReasonMap(customerSession.getBookingCancelReasons(), categoryId, getAllotmentType());
        // This runs after the reason map is built and before bind, so the dialog is bound with the
        // map as this call leaves it.
        isCancelReasonShown = removeEditPickupReason(uiModel.reasonDetails);
        uiModel.defaultReason = customerSession.getCancelReasonContent();
        uiModel.showDivider = isPaymentPending();

        if (ObjectsUtils.isNotEmptyList(uiModel.reasons)) {
            cancelDialogView.bind(uiModel);
            CancelAnalytics.trackShowCancelDialog(false);
            bottomSheetDialog3.show();
        } else {
            if (context != null) {
                showToast(context.getString(R.string.generic_failure_desc));
            }
        }
    }

    private Location getCurrentLocation() {
        return dataManager.getLocation();
    }

    /**
     * A fragment that is attached but hidden counts as not visible.
     */
    private boolean isChatFragmentVisible() {
        Fragment chatFrag = getFragmentManager().findFragmentByTag(ChatFragment.Companion.getFragmentTag());
        return chatFrag != null && chatFrag.isVisible();
    }

    private void dismissCancelBottomSheet() {
        if (ObjectsUtils.isNonNull(bottomSheetDialog3))
            bottomSheetDialog3.dismiss();
    }

    private void handleDeepLink(DeeplinkNavigationInfo deepLinkInfo) {
        if (ObjectsUtils.isNonNull(deepLinkInfo)) {
            DeepLinkHandler.handleDeepLinkWithHub(getContext(), Uri.parse(deepLinkInfo.getRedirectionUrl()), deepLinkInfo.getProceedToLaunch(),
                    deepLinkInfo.getHttpMethod(), deepLinkInfo.getPostParams(),
                    deepLinkInfo.getSource(), deepLinkInfo.getToolbarTitle());
        }
    }

    /**
     * Drops every marker whose id is absent from the latest tracked driver ids. Example: markers
     * {A, B, C} and ids [B, D] remove A and C and keep B; D is not added here. An empty id list,
     * or no markers, leaves everything in place, so a full clear needs removeAllCabMarkers.
     */
    private void removeStaleCabMarkers(final ArrayList<String> trackDriverIds) {
        if (mainViewModel.isOlaMapActive()) {
            if (activeMarkerIds.size() <= 0 || trackDriverIds.size() <= 0) {
                return;
            }
            final Set<String> trackSet = new HashSet<>(trackDriverIds);
            // Removing through the iterator keeps activeMarkerIds in step with the map without a
            // ConcurrentModificationException.
            for (Iterator<String> iterator = activeMarkerIds.iterator(); iterator.hasNext(); ) {
                String markerId = iterator.next();
                if (!trackSet.contains(markerId)) {
                    olaMapViewModel.removeMarker(markerId);
                    iterator.remove();
                }
            }
            return;
        }
        if (cabMarkers.size() <= 0 || trackDriverIds.size() <= 0) {
            return;
        }

        // The keys are copied into a separate list first, so removing entries from cabMarkers
        // inside the loop does not disturb the iteration.
        String[] cabIds = cabMarkers.keySet().toArray(new String[]{});
        if (cabIds == null) {
            return;
        }
        List<String> cabsToExclude = new ArrayList<>(Arrays.asList(cabIds));
        cabsToExclude.removeAll(trackDriverIds);
        for (final String cab : cabsToExclude) {

            final MarkerViewController markerViewController = cabMarkers.get(cab);
            if (ObjectsUtils.isNonNull(markerViewController))
                markerViewController.fireTimeout();
            cabMarkers.remove(cab);
        }
    }

    /**
     * Only analytics. Reasons other than the two listed, and a null or empty reason, are ignored.
     * Any result other than SUCCESS, null included, is logged as a failure.
     */
    private void handleRideUpdateEvent(TrackRideInfo trackRideInfo) {

        if (ObjectsUtils.isNotEmpty(trackRideInfo.reason)) {
            switch (trackRideInfo.reason) {
                case "update_drop_waypoints":
                    if (TrackRideInfo.ResultStatus.SUCCESS.equals(trackRideInfo.result)) {
                        analytics.trackWaypointsSuccess();
                    } else
                        analytics.trackWaypointsFailure(trackRideInfo.title);
                    break;
                case "repricing":
                    if (TrackRideInfo.ResultStatus.SUCCESS.equals(trackRideInfo.result)) {
                        analytics.trackFareUpdateSheetShown();
                        analytics.trackRepricingSuccess();
                    } else
                        analytics.trackRepricingFailure(trackRideInfo.title);
                    break;
            }
        }

        // Checked independently of reason and ignoring case. Calling equalsIgnoreCase on the
        // literal makes a null note simply not match.
        if ("LOCATION_OUT_OF_BOUNDS".equalsIgnoreCase(trackRideInfo.note)) {
            analytics.trackLocationOutOfBounds();
        }
    }

    /**
     * getBookingDetails() must be non-null here. Comparing from the literal keeps a null category
     * id from throwing, and any case of "bike_package" overrides the passed category.
     */
    private String resolveCategory(String category) {
        return "bike_package".equalsIgnoreCase(trackRideViewModel.getBookingDetails().getCategoryId())
                ? "bike_package" : category;
    }

    /**
     * Returns the configured voice note duration, or 15 when no configuration is loaded or the
     * value is zero or negative.
     */
    private int getVoiceNoteRecordDuration() {
        ConfigurationResponse res = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().f();
        if (ObjectsUtils.isNonNull(res)) {
            int duration = res.voiceNoteRecordDuration;
            return duration > 0 ? duration : 15;
        }
        // Fallback when the configuration has no usable duration
        return 15;
    }

    private boolean isDefaultPeekHeightEnabled() {
        FirebaseRemoteConfigValue rcValue = FirebaseRemoteConfig.getInstance().getValue("track_default_peek_height");
        // A null remote value counts as disabled.
        final boolean isDefaultPeekHeightEnabled = rcValue != null && rcValue.asBoolean();
        DebugLogKt.logIfDogfood("coin_redemption_ui", "isEnableDefaultPeekHeight : " + isDefaultPeekHeightEnabled);
        return isDefaultPeekHeightEnabled;
    }

    /**
     * Dials only when the last navigator bundle holds a non-empty "driver_number". Uri.encode
     * escapes characters such as '#' that the tel: URI would otherwise read as syntax.
     */
    private void callDriverNumber(List permissions, boolean tag) {
        String driverNumber = savedState != null ? savedState.getString("driver_number") : null;
        if (ObjectsUtils.isNotEmpty(driverNumber)) {
            PermissionController.launchPhoneNumberInDialPad(getActivity(), "tel:" + Uri.encode(driverNumber));
        }
    }

    private void openDiscovery() {
        onLeaveScreen();
        getNavigator().navigate(NavDestination.DISCOVERY);
    }

    /**
     * Clears both marker stores and the route, walking and lottie overlays, since cabs may have
     * been drawn on either map.
     */
    private void resetTrackRideState() {
        cabMarkerManager.setMappedMarkers(new ArrayList<>(), null);
        olaMapViewModel.clearCabs();
        clearRouteOverlays();
        releaseResources();
        clearRoutePolyline();
        removeAllCabMarkers();
        removeWalkingPolyline();
        hideLottieView();
        clearMarkers();
    }


    /**
     * Pickup coordinates go as strings, or as null when no pickup is known.
     */
    private void trackCallDriverClick() {
        String lat = null;
        String lng = null;
        if (ObjectsUtils.isNonNull(pickupLatLng)) {
            lat = String.valueOf(pickupLatLng.a);
            lng = String.valueOf(pickupLatLng.b);
        }
        analytics.trackCallDriver(trackRideViewModel.getBookingState(), lat, lng,
                trackRideViewModel.getCountryCode(), trackRideViewModel.getCallMaskingFailed());
    }

    /**
     * Refreshes the linked UPI account only while the manager reports that accounts are not yet
     * refreshed.
     */
    private void ensureUpiAccount() {
        RazorpayManager manager = RazorpayManager.INSTANCE;
        if (!manager.isAccountsRefreshed()) {
            PaymentResponse result = (PaymentResponse) BookingRepository.getInstance().getPaymentResultLive().f();
            manager.refreshLinkedAccount(PaymentInstrumentLookup.getInstrumentDetails(result, "upi_account"));
        }
    }

    /**
     * The device id fills two positions of the VPA details, and empty strings fill the rest. The
     * action is the lower-cased toString of ADD_AND_PAY.
     */
    private UpiPaymentRequest buildVpaPaymentRequest(String vpa, String accountName, String bookingId) {
        UpiPaymentRequest.Instrument instrument = new UpiPaymentRequest.Instrument(rideViewModel.getInstrumentId(), "",
                "vpa");
        String deviceId = Utils.getDeviceId();
        UpiPaymentRequest.VpaDetails vpaDetails = new UpiPaymentRequest.VpaDetails(trackRideViewModel.getPaymentId(), vpa,
                deviceId, accountName, deviceId, "", "");
        UpiPaymentRequest request = new UpiPaymentRequest(instrument,
                PaymentAction.ADD_AND_PAY.toString().toLowerCase());
        request.vpaDetails = vpaDetails;
        request.bookingId = bookingId;
        return request;
    }

    /**
     * True while a waypoint update is still pending, or when the track id is "request_forwarded".
     */
    private boolean isRequestForwarded() {
        return trackRideViewModel.waypointUpdatePending
                || isTrackIdMatching("request_forwarded");
    }

    /**
     * savedState is overwritten by every action, including with null, so callDriverNumber always
     * reads the bundle of the most recent action, not necessarily the one that carried
     * CALL_DRIVER.
     */
    private void handleNavigatorAction(TrackRideNavigator.TrackRideAction action, Bundle arg) {
        savedState = arg;
        LocationData pickUp = null;
        switch (action) {
            case OLA_CREDIT_ONBOARDING:
                // A bundle is created when none was passed so billing_cycle can always be added.
                // Missing attributes send 0.
                if (arg == null) {
                    arg = new Bundle();
                }
                arg.putLong("billing_cycle", appConfig.getOmAttributes() == null ? 0L : appConfig.getOmAttributes().billingCycle);
                TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.OLA_CREDIT_ONBOARDING, getActivity(), arg);
                break;
            case OLA_CREDIT_CLEAR_DUES:
                TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.OLA_CREDIT_CLEAR_DUES, getActivity(), null);
                break;
            case SEARCH: {
                ArrayList<LocationData> dropList;
                boolean canEditWayPoints;
                if (arg != null) {
                    pickUp = Parcels.unwrap(arg.getParcelable("search_req_loc"));
                    dropList = Parcels.unwrap(arg.getParcelable("way_points"));
                    canEditWayPoints = arg.getBoolean("is_way_points_supported");
                } else {
                    dropList = null;
                    canEditWayPoints = false;
                }

                // Pickup falls back in order: the search location from the bundle, then a valid
                // device location, then a valid scheduled pickup. If none is valid, pickUp stays
                // null and search still opens.
                if (pickUp == null) {
                    final Location deviceLocation = (Location) rideViewModel.getDeviceLocation().f();
                    NoGpsState noGpsState = NoGpsState.INSTANCE;
                    if (!noGpsState.isInvalidLocation(deviceLocation)) {
                        pickUp = new LocationData("", new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude()));
                    } else {
                        LocationData schedulePickLocation = (LocationData) rideViewModel.getPickupMediatorLive().f();
                        if (!noGpsState.isInvalidLocationData(schedulePickLocation)) {
                            pickUp = new LocationData("", schedulePickLocation.mLatLng);
                        }
                    }
                }
                collapseBottomSheet();
                Bundle bundle;
                // More than one drop opens waypoint search; zero or one drop opens plain drop
                // search. dropList is put into the bundle in both cases, even when null.
                if (dropList != null && dropList.size() > 1) {
                    bundle = SearchNavigator.wayPointsArgs(pickUp);
                } else {
                    bundle = SearchNavigator.dropSearchArgs(pickUp);
                }
                bundle.putParcelable("way_points", Parcels.wrap(dropList));
                bundle.putBoolean("is_way_points_supported", canEditWayPoints);
                bundle.putString("next_screen", "trackride");
                bundle.putString("source_screen", "trackride");
                bundle.putString("selected_category", trackRideViewModel.getCategoryId());
                bundle.putString("crn", trackRideViewModel.getCrn());
                bundle.putString("booking_state", trackRideViewModel.getBookingState());
                bundle.putString("service_type", StringUtils.getServiceTypeValue(trackRideViewModel.getServiceType()));
                OLog.l("Track Ride Navigator");
                getNavigator().navigateWithBundle(NavDestination.SEARCH, bundle);
                break;
            }
            case CANCEL_RIDE:
                restartTrackRide();
                break;
            case SHARE:
                trackAnalyticsWithLocation("share_ride_details_clicked");
                TrackRideNavigator.navigate(action, getActivity(), arg);
                break;
            case SUPPORT:
                TrackRideNavigator.navigate(action, getActivity(), arg);
                break;
            case CALL_DRIVER:
                trackCallDriverClick();
                // When call masking failed, the chat nudge sheet with the driver's number is shown
                // instead of the permission request.
                if (trackRideViewModel.getCallMaskingFailed()) {
                    driverCallHandler = new ChatNudgeBottomSheet(getContext(), trackRideViewModel.getDriverPhoneNumber(), trackRideInnerListener);
                    if (ObjectsUtils.isNonNull(driverCallHandler)) {
                        analytics.trackChatNudgeSheetShown();
                        driverCallHandler.show();
                    }
                } else
                    TrackRideNavigator.requestPermissions(action, getActivity(), arg, permissionList, permissionLauncher);
                break;
            case OLA_CREDIT_RECOVERY_SOFT:
            case ADD_OLA_MONEY:
                TrackRideNavigator.navigate(action, getActivity(), null);
                break;
            case MESSAGE_DRIVER:
                if (arg != null) {
                    openChatScreen(arg, trackRideViewModel.chatViewModel.getChatInfo(), true);
                }
                break;
            case SMART_REPLY:
                // The strip becomes SENDING even when there is no suggestion, in which case
                // nothing is sent and the state stays SENDING.
                chatStripState = ChatStripUiRenderer.SmartReplyState.SENDING;
                if (ObjectsUtils.isNonNull(chatInfo) && ObjectsUtils.isNotEmpty(chatInfo.getSuggestionText())) {
                    final ChatTemplate smartReply = new ChatTemplate(true, chatInfo.getSuggestionText(), MessageStatus.SENDING, chatInfo.getSuggestionId(), "new");
                    trackRideViewModel.chatViewModel.sendMessage(smartReply);
                    chatStripState = ChatStripUiRenderer.SmartReplyState.SENT;
                    scheduleChatReset();
                    if (ObjectsUtils.isNonNull(chatInfo))
                        trackRideViewModel.logChatEvent(chatInfo.getSuggestionText(), chatInfo.getSuggestionId());
                    garvoRo.onEvent();
                }
                break;
            case VIEW_ALL_OFFERS:
                getNavigator().navigate(NavDestination.PAYMENT_OFFER);
                getNavigator().navigate(NavDestination.PAYMENT_OFFER);
                break;
            case VIEW_SELECTED_OFFER:
                if (ObjectsUtils.isNonNull(arg)) {
                    String offerUrl = arg.getString("offer_cta");
                    OlaWebView.openWithHeader(requireActivity(), offerUrl, null, "Know More");
                }
                break;

            case PICKUP_NOTES_BOTTOM_SHEET:
                analytics.trackPickupNotesCardClicked();
                showDirectionsDialog();
                break;
            default:
                break;
        }
    }


    private void openParcelDetails() {
        onLeaveScreen();
        Bundle bundle = new Bundle();
        bundle.putString("car_category", trackRideViewModel.getCategoryId());
        if (trackRideViewModel.getBookingDetails() != null) {
            bundle.putString("booking_id", trackRideViewModel.getBookingDetails().getBookingId());
            bundle.putString("booking_ref_no", trackRideViewModel.getBookingDetails().getCrn());
        }
        getNavigator().navigateWithBundle(NavDestination.PARCEL_DETAILS, bundle);
    }

    /**
     * getViewLifecycleOwner() throws while the fragment has no view, so this must run only after
     * the view is created.
     */
    private void observeLiveData() {
        trackRideViewModel.getTrackResponse().q(getViewLifecycleOwner());
        trackRideViewModel.getLoading().q(getViewLifecycleOwner());
        trackRideViewModel.getTrackRideEvents().q(getViewLifecycleOwner());
        cardController.getCancelStatusEvents().q(getViewLifecycleOwner());
        cardController.getRideCancel().q(getViewLifecycleOwner());
        trackRideViewModel.getCardSuccess().q(getViewLifecycleOwner());
        trackRideViewModel.getCardError().q(getViewLifecycleOwner());
        trackRideViewModel.getCardDetail().q(getViewLifecycleOwner());
        trackRideViewModel.getTrackLoaded().q(getViewLifecycleOwner());
        trackRideViewModel.getCampaigns().q(getViewLifecycleOwner());
        trackRideViewModel.getPreCancelResult().q(getViewLifecycleOwner());
        trackRideViewModel.getPreCancelResult().r(null);
        mapViewModel.getMapEvents().q(getViewLifecycleOwner());
        LocationTracker.INSTANCE.currentLocation().q(getViewLifecycleOwner());
        rideViewModel.getNearbyLocationsEventLive().q(getViewLifecycleOwner());
        ChatMessageEvents.Companion.getChatEvents().q(getViewLifecycleOwner());
        trackRideViewModel.voiceNoteEvent.q(getViewLifecycleOwner());
        trackRideViewModel.uploadResult.q(getViewLifecycleOwner());
        trackRideViewModel.fetchFailed.q(getViewLifecycleOwner());
        rideViewModel.getCredentialsEvent().q(getViewLifecycleOwner());
        rideViewModel.getCredentialsErrorEvent().q(getViewLifecycleOwner());
        observeViewModels();
        trackRideViewModel.getSosErrors().q(getViewLifecycleOwner());
        coinsViewModel.getRedemptionResult().q(getViewLifecycleOwner());
        coinsViewModel.getErrorMessage().q(getViewLifecycleOwner());
        coinsViewModel.clearResults();
        cardController.getPurchaseSuccess().q(getViewLifecycleOwner());
        cardController.getPurchaseError().q(getViewLifecycleOwner());
        cardController.getRideEngagementLiveData().q(getViewLifecycleOwner());
        cardController.clearRideEngagement();
        cardController.clearPurchaseState();
    }


    /**
     * Fires at most once per fragment instance, guarded by isCallDriverTracked.
     */
    private void trackCallDriverState() {
        if (!isCallDriverTracked) {
            isCallDriverTracked = true;
            HashMap<String, String> analyticsTags = new HashMap<>();

            String requestedCategory = getArguments() != null ? getArguments().getString("key_requested_category") : null;
            String allottedCategory = trackRideViewModel.getCategoryId();

            // An upgrade needs a requested category that is neither "book_any" nor equal, ignoring
            // case, to the allotted one. Example: requested "A" and allotted "B" give true; a null
            // request or "book_any" gives false.
            boolean isUpgrade = requestedCategory != null
                    && !(requestedCategory.equalsIgnoreCase("book_any") || requestedCategory.equalsIgnoreCase(allottedCategory));

            analyticsTags.put("allotted_category", StringUtils.getAnalyticsValue(allottedCategory));
            analyticsTags.put("requested_category", StringUtils.getAnalyticsValue(requestedCategory));
            analyticsTags.put("is_upgrade", String.valueOf(isUpgrade));
            analytics.trackCustomEvent("call_driver_state", getStatusMessage(), trackRideViewModel.getWaypointLocations(), trackRideViewModel.getPaymentMode(), analyticsTags);
        }
    }
}
