package yoda.rearch.core.rideservice.trackride;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.insurance.utils.AddOnSelfServeHandler;
import com.lorvinor.customer.model.CancelReasonContent;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.olamoneyrest.models.UserDetails;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.TwoFactorUserResponse;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import com.lorvinor.tracker.BookingDetailsShareModel;
import daltetia.Track.InTripPayCard;
import daltetia.payment.PaymentFlow;
import daltetia.widget.CustomLottieAnimationView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.parceler.Parcels;
import yoda.editpickup.model.UpdateLocationInTrack;
import yoda.livelocation.LiveLocationAnalytics;
import yoda.rearch.AlertDialogManager;
import yoda.rearch.analytics.PostpaidAnalytics;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.analytics.PollEventsManager;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.core.rideservice.trackride.branding.BrandingViewModel;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.payments.TripPaymentViewModel;
import yoda.rearch.map.LocationLabel;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.MarkerViewOptions;
import yoda.rearch.map.utils.MapMovedOptions;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaCameraState;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.wallet.WalletBalanceHelper;
import yoda.sos.model.SosData;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;
import quanolor.clicklistener.DebounceClickListener;

public class TrackRideFragment extends BaseFragment implements BackPressListener, DebounceClickListener, ConnectivityListener,
        PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener,
        InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {

    //keys for marker/polyline
    private static final String fixedPickupPointKey = "fixed_pickup_point_" + TrackRideFragment.class.getSimpleName();
    private static final String routePolylineKey = "route_polyline_" + TrackRideFragment.class.getSimpleName();
    private static final String fixedDropKey = "fixed_drop_point_" + TrackRideFragment.class.getSimpleName();
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private LiveData<MarkerViewController> dropMarkerLiveData, driverLocationData;
    private LiveData<MarkerViewController> markerLiveData2;
    private LiveData<MarkerObject> markerLiveData;
    private MarkerObject driverMarker;
    private yoda.rearch.map.MarkerViewController activeMarkerView;
    private boolean isCancelReasonShown;
    private TrackRideViewModel trackRideViewModel;
    private TrackViewModel cardController;
    private MainActivityViewModel mainViewModel7;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private AppCompatTextView headerText, subtitleText;
    private yoda.rearch.map.MapHelper mapHelper;
    private View loadingView;
    private DataManager dataManager;
    private LottieAnimationView loadingAnimation;
    private CustomLottieAnimationView lottieView;
    private LatLng pickupLatLng;
    private LatLng dropLatLng;
    private FrameLayout bottomSheetContainer;
    private com.lorvinor.garvoro.contracts.ContractListener garvoRo;
    private DeepLinkInfo deepLinkInfo;
    private AlertDialogManager alertDialogManager;
    private String lastPaymentAction;
    private PollEventsManager pollEventsManager;
    private yoda.rearch.core.rideservice.RideServiceViewModel rideViewModel;
    private PaymentFlowController paymentHandler;
    private long lastPollTime;
    private UpdateLocationInTrack pickupUpdate;
    private CustomerSession appConfig;
    private LayoutInflater layoutInflater;
    private TrackRideAnalytics analytics;
    private yoda.rearch.wallet.InsufficientWalletBalanceBlocker walletBlockerSheet;
    private List<MarkerObject> markers;
    private List<LatLng> routePoints2;
    private PaymentCardContainer cardContainer;
    private int pollIntervalSeconds;
    private TrackRideController controller;
    private boolean isDialogShowing;
    private SosData sosData;
    private com.ixtatix.network.ResponseListener<SosResponse, HttpsErrorCodes> sosCallback;
    private com.ixtatix.network.ResponseListener<SosResponse, HttpsErrorCodes> sosCancelCallback;
    private TrackRideNavigator.NavigationHandler navigator;
    Boolean consentSheetResult;

    /**
     * Returns false for a null or empty map, for null entries, and whenever isPaymentPending() is
     * true. The map passed in is changed in place.
     */
    private boolean removeEditPickupReason(HashMap<String, CancelReasonContent> cancelReasonContents) {
        boolean isRemoved = false;
        if (ObjectsUtils.isNotEmptyMap(cancelReasonContents)) {
            for (Map.Entry<String, CancelReasonContent> entry : cancelReasonContents.entrySet()) {
                String cancelReason = entry.getKey();
                CancelReasonContent cancelReasonContent = entry.getValue();
                if (ObjectsUtils.isNonNull(cancelReasonContent)) {
                    if (!isPaymentPending() && "EP".equalsIgnoreCase(cancelReasonContent.cta)) {
                        isRemoved = true;
                        // Removing from the map while iterating its entrySet is only allowed
                        // because the loop breaks right after. Another step of the iterator would
                        // throw ConcurrentModificationException. Only the first entry whose cta
                        // equals "EP" (any case) is removed.
                        cancelReasonContents.remove(cancelReason);
                        break;
                    }
                }
            }
        }
        return isRemoved;
    }

    private void showGuardianAlert() {
        Bundle bundle = getArguments();
        if (ObjectsUtils.isNonNull(bundle) && !ObjectsUtils.isEmpty(bundle.getString("guardian_type"))) {
            // This writes "source" into the fragment's own arguments bundle, so the value stays
            // there for later reads of getArguments().
            bundle.putString("source", "trackride");
            new yoda.rearch.core.rideservice.guardianalert.GuardianAlertSheet(requireActivity(), bundle, getNavigator());
        }
    }

    private boolean isPaymentPending() {
        // Pending means edit pickup is enabled and the cancel reasons have not been shown yet.
        return trackRideViewModel.isEditPickupEnabled() && !isCancelReasonShown;
    }

    public enum SafetyMode {
        NA, SAFETY, EMERGENCY
    }

    private void onInstrumentListResult(int requestCode, yoda.rearch.core.arch.Resource r) {
        // Only SUCCESS and FAILURE are handled; any other state, or a null resource, is ignored.
        // On success the payment response is stored in both the booking repository and the
        // customer session before handlePaymentResult runs.
        if (r != null && "SUCCESS".equals(r.state)) {
            InstrumentListResponse ir = (InstrumentListResponse) r.getData();
            if (ir != null && ir.paymentResponse != null) {
                yoda.rearch.core.BookingRepository.getInstance().setPaymentResult(ir.paymentResponse);
                CustomerSession.getInstance(getContext()).setPaymentDetails(ir.paymentResponse);
                handlePaymentResult(requestCode);
                garvoRo.onEvent();
            }
        } else if (r != null && "FAILURE".equals(r.state)) {
            PostpaidAnalytics.trackActivateNowInstrumentList(getOmUserType(), "ola_credit", "failure", "bottomsheet");
            alertDialogManager.showOkMessage(getString(R.string.generic_failure_header),
                    getString(R.string.generic_failure_desc));
        }
    }

    private void startEditPickup(String nextScreen) {
        analytics.trackEditPickupShown(trackRideViewModel.getBookingId(), nextScreen);
        Bundle bundle = SearchNavigator.editPickupArgs(trackRideViewModel.getPickupLocationData());
        bundle.putString("booking_id", trackRideViewModel.getBookingId());
        // next_screen is always "trackride". The nextScreen parameter only goes to analytics and
        // the log.
        bundle.putString("next_screen", "trackride");
        OLog.l("Edit pickup " + nextScreen);
        // The result comes back to this fragment with request code 1111.
        getNavigator().navigateForResult(TrackRideFragment.class.getName(), NavDestination.SEARCH, 1111, bundle);
    }

    private void clearRouteOverlays() {
        // isVisible() is checked before getViewLifecycleOwner(), which throws when the fragment
        // has no view.
        if (markerLiveData2 != null && markerLiveData2.getValue() != null && isVisible()) {
            markerLiveData2.getValue().fireTimeout();
            markerLiveData2.removeObservers(getViewLifecycleOwner());
        }

        if (activeMarkerView != null) {
            activeMarkerView.fireTimeout();
            // Cleared after firing so a second call does not fire the same marker view again.
            activeMarkerView = null;
        }

        if (ObjectsUtils.isNonNull(driverMarker))
            driverMarker.destroy();

        // The fixed pickup marker is removed by its key on every call, even when nothing else was
        // cleared.
        olaMapViewModel.removeMarker(fixedPickupPointKey);
    }


    private void trackPickupLocation(String eventName) {
        if (ObjectsUtils.isNonNull(pickupLatLng)) {
            analytics.trackRideEvent(eventName, String.valueOf(pickupLatLng.latitude), String.valueOf(pickupLatLng.longitude), false);
        }
    }

    private void resetNavigation() {
        NewMainActivity activity = ((NewMainActivity) requireActivity());
        activity.removeBookAnotherRideMenu();
        activity.addBookAnotherRideMenu();
    }

    private InTripPayCard.ActionListener buildInTripPayCallback(InTripPayCard.UiModel model, TripPaymentViewModel.ActionCallback callback) {
        return trackRideViewModel.paymentController.createPayAction(model, callback);
    }

    /**
     * Skips all work once the activity is gone or finishing, since dialogs need a live activity.
     */
    private void onTwoFactorResponse(TwoFactorUserResponse response) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        trackRideViewModel.pollTrack(false);
        String errorMessage = null, errorCode = null,transactionStatus = null;
        AlertDialogManager dialogManager = new AlertDialogManager(getActivity());
        // A null response only shows the generic failure dialog. The analytics call below still
        // runs, with null status and error fields.
        if (response != null) {
            transactionStatus = response.getTransactionStatus();
            UserDetails userDetails = response.getUserDetails();
            if (userDetails != null) {
                paymentHandler.checkPaymentStatus(new yoda.rearch.payment.PaymentStatusRequest2(userDetails.getMTransactionID(),
                        userDetails.getMRequestId(), null, ""));
            }
            ErrorResponse errorResponse = response.getErrorResponse();
            if (errorResponse != null) {
                errorMessage = errorResponse.message;
                errorCode = errorResponse.errorCode;
            }

        } else {
            dialogManager.showOkMessage(getString(R.string.generic_failure_header),
                    getString(R.string.generic_failure_desc));
        }
        // The last argument is the milliseconds elapsed since lastPollTime.
        PaymentAnalytics.sendOtpValidation("track_ride", transactionStatus, errorMessage, errorCode, System.currentTimeMillis() - lastPollTime);
    }

    private boolean isStatusChanged() {
        // This also stores the latest update in pickupUpdate as a side effect.
        pickupUpdate = trackRideViewModel.getUpdateLocationAlt();
        if (pickupUpdate != null) {
            String status = pickupUpdate.getStatus();
            // equalsIgnoreCase(null) is false, so while lastPaymentAction is null any non-empty
            // status counts as a change. An empty or null status never does.
            if (ObjectsUtils.isNotEmpty(status) && !status.equalsIgnoreCase(lastPaymentAction)) {
                return true;
            }
        }
        return false;
    }



    private void onRouteRefresh(Integer toggleLocTracking) {
        reloadTrackRide();
    }

    private void openWayPointsSearch() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("search_req_loc", Parcels.wrap(trackRideViewModel.getLastWaypoint()));
        bundle.putBoolean("is_way_points_supported", trackRideViewModel.isWaypointEnabled());
        bundle.putString("selected_category", trackRideViewModel.getCategoryId());
        bundle.putString("crn", trackRideViewModel.getCrn());
        bundle.putString("booking_state", trackRideViewModel.getBookingState2());
        bundle.putParcelable("way_points", Parcels.wrap(trackRideViewModel.getWaypointLocations()));
        OLog.l("waypoints click");
        navigator.navigate(TrackRideNavigator.NavigationEvent.SEARCH, bundle);
    }

    private void clearRoutePolyline() {
        if (ObjectsUtils.isNonNull(mapHelper)) {
            mapHelper.reset();
        }
        // Traffic info is cleared together with the route polyline, so neither stays on the map
        // without the other.
        olaMapViewModel.clearTrafficInfo();
        olaMapViewModel.removePolyline(routePolylineKey);
    }

    private void trackClientLocated() {
        // isDialogShowing works as a once-only guard: the event is sent again only after the flag
        // is cleared elsewhere.
        if (!isDialogShowing) {
            isDialogShowing = true;
            analytics.trackCustomEvent("client_located_state",
                    getStatusMessage(),
                    trackRideViewModel.getWaypointLocations(),
                    trackRideViewModel.getPaymentMode2(),
                    null);
        }
    }

    private void showPickupOverlay(LatLng location) {
        MarkerViewOptions markerViewOptions = new MarkerViewOptions();
        // T2 trips get no clamping and no ETA info view, only the shared marker settings below.
        if (!isTripTypeT2()) {
            markerViewOptions.setClampToBounds(true);
            // The clamp box keeps the marker above the collapsed bottom sheet and below the top
            // inset. For example, a 2000 px screen with a 400 px peek height gives a bottom edge
            // of 1600. With no insets, the top edge is 0.
            markerViewOptions.setBounds(0,
                    DeviceInfo.getScreenWidth(),
                    screenInsets != null ? screenInsets.top : 0,
                    DeviceInfo.getScreenHeight() - bottomSheetBehavior.getPeekHeight());
            markerViewOptions.setInfoViewProvider(this::createEtaInfoView);

        }
        driverLocationData = mapViewModel.addMarkerView(markerViewOptions
                .setLayoutRes(R.layout.transparent_view)
                .setPosition(location)
                .setText(String.valueOf(getDryRunDistanceText()))
                .setAnchor(0.5f, 0.5f)
                .setFadeEnabled(true)
                .setFadeInDuration(100)
                .setFadeOutDuration(150)
                .setAlpha(0.5f)
        );
    }

    private String getPickupAudioId(TrackResponseModel.PickupNotes notes) {
        // Returns null when the notes or their note data are missing.
        return (notes != null && notes.getPickupNoteData() != null) ? notes.getPickupNoteData().getAudioId() : null;
    }

    private void handlePaymentIntent(Intent data) {
        if (walletBlockerSheet != null) {
            walletBlockerSheet.dismiss();
        }
        // The wallet blocker is dismissed first, whatever the result. On failure the payment sheet
        // is reopened only when the result asks for "payment_sheet" (any case).
        PaymentResultData paymentResultData = PaymentResultParser.parseResult(data);
        if (paymentResultData.isSuccess()) {
            setPaymentOptions(PaymentFlow.CHANGE);
        } else {
            if ("payment_sheet".equalsIgnoreCase(paymentResultData.getShowScreen())) {
                cardContainer.onChangePaymentClicked();
            }
        }
    }

    private boolean isPrePaidWalletPending() {
        String state = trackRideViewModel != null ? trackRideViewModel.getBookingState2() : null;
        PaymentCardInfo cardInfo = trackRideViewModel != null ? trackRideViewModel.getPaymentDetails() : null;
        String instrumentId = trackRideViewModel != null ? trackRideViewModel.getPaymentInstrumentId() : null;
        // Every condition must hold: an active instrument, a prepaid card, booking state
        // IN_PROGRESS, and payment status PENDING or FAILED, all compared ignoring case. A missing
        // card gives false.
        return WalletBalanceHelper.isInstrumentActive(instrumentId) &&
                cardInfo != null &&
                cardInfo.isPrePayment() &&
                "IN_PROGRESS".equalsIgnoreCase(state) &&
                ("PENDING".equalsIgnoreCase(cardInfo.getPaymentStatus()) ||
                        "FAILED".equalsIgnoreCase(cardInfo.getPaymentStatus()));
    }


    private void updateCampaignCards(ArrayList campaigns) {
        onCampaignsLoaded(campaigns);
    }

    private void showBenefitConsent(String policyId, String screenType) {
        // Both the policy id and the screen type must be non-empty; otherwise nothing opens. 116
        // is the request code passed to open().
        if (ObjectsUtils.isNotEmpty(policyId) && ObjectsUtils.isNotEmpty(screenType)) {
            new AddOnSelfServeHandler.Builder()
                    .setContext(getContext())
                    .setPackageId(policyId)
                    .setCarCategory(String.valueOf(false))
                    .setConsentStatus("consent_sheet")
                    .setShowEditableConsent(screenType)
                    .setUrl(AddOnSelfServeHandler.getInsuranceUrl())
                    .setTitle("Benefit Details")
                    .build()
                    .open(116);
        }
    }

    /**
     * pollIntervalSeconds is used here as the count of drop markers added on the map under the
     * keys fixedDropKey + 0 up to fixedDropKey + (count - 1). Counting down removes each of those
     * keys and leaves the count at 0, so the next updateRouteMap starts again from key 0. On the
     * other map path the MarkerObject list is destroyed and emptied instead.
     */
    private void clearMarkers2() {
        if (mainViewModel7.isOlaMapActive()) {
            while (pollIntervalSeconds > 0) {
                pollIntervalSeconds--;
                olaMapViewModel.removeMarker(fixedDropKey + pollIntervalSeconds);
            }
        } else {
            if (ObjectsUtils.isNotEmptyList(markers)) {
                for (MarkerObject markerObject : markers) {
                    if (ObjectsUtils.isNonNull(markerObject)) {
                        markerObject.destroy();
                    }
                }
                markers.clear();
            }
        }
    }

    private void trackTapEvent(String msgId, String soMsgId) {
        trackRideViewModel.paymentController.showInfoMessage(msgId, soMsgId, null, true);
    }

    private void updateRouteMap() {
        List<WayPointsDetails> wayPointsDetailsList = getWayPoints();
        List<LatLng> focusPoints = new ArrayList<>();

        // The drop is framed only before the trip is in progress. Once it is IN_PROGRESS, the
        // remaining waypoints are framed instead (see below).
        if (!"IN_PROGRESS".equalsIgnoreCase(trackRideViewModel.getBookingState2()) && dropLatLng != null) {
            focusPoints.add(dropLatLng);
        }
        // Falls back to the view model's waypoint locations when getWayPoints() gives nothing.
        if (!ObjectsUtils.isNotEmptyList(wayPointsDetailsList)) {
            ArrayList<LocationData> wayPoints = trackRideViewModel.getWaypointLocations();
            if (ObjectsUtils.isNotEmptyList(wayPoints)) {
                wayPointsDetailsList = trackRideViewModel.toWayPointsDetails(wayPoints);
            }
        }
        if (ObjectsUtils.isNotEmptyList(wayPointsDetailsList)) {
            List<WayPointsDetails> upWayPoints = new ArrayList<>();
            // routePoints2 is rebuilt only when there are waypoints; otherwise it keeps its
            // previous contents. Stops whose status is "reached" (any case) are skipped.
            routePoints2 = new ArrayList<>();
            for (WayPointsDetails each : wayPointsDetailsList) {
                if (!"reached".equalsIgnoreCase(each.getStopStatus())) {
                    upWayPoints.add(each);
                    routePoints2.add(new LatLng(each.getLat(), each.getLng()));
                }
            }
            if (ObjectsUtils.isNotEmptyList(upWayPoints)) {
                // The last unreached stop is treated as the drop point for the drop marker.
                WayPointsDetails dropPoint = upWayPoints.get(upWayPoints.size() - 1);
                addStopMarkers(upWayPoints);
                if ("IN_PROGRESS".equalsIgnoreCase(trackRideViewModel.getBookingState2())) {
                    focusPoints.addAll(routePoints2);
                }
                if (mainViewModel7.isOlaMapActive()) {
                    MarkerType dropMarkerType = getDropMarkerType();
                    // The key uses the current count and the count is increased right after, so
                    // each drop marker gets its own key. For example, after two calls the keys end
                    // in 0 and 1 and the count is 2. clearMarkers2 relies on this numbering to
                    // remove them.
                    olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedDropKey + pollIntervalSeconds,
                            dropMarkerType).setPosition(new LatLng(dropPoint.getLat(), dropPoint.getLng())).build());
                    pollIntervalSeconds++;
                } else {
                    String eventAddMarkerWithEventKey = getDropEventName();
                    markerLiveData = mapViewModel.addMarkerWithId(
                            buildWayPointMarker(eventAddMarkerWithEventKey, dropPoint.getLat(), dropPoint.getLng()),
                            "track_drop");
                }
            }
        }

        if (mainViewModel7.isOlaMapActive()) {
            if (ObjectsUtils.isNotEmptyList(focusPoints)) {
                olaMapViewModel.setCameraState(
                        new OlaCameraState.Builder()
                                .setBounds(focusPoints)
                                .build());
            } else {
                double getDefaultZoom = appConfig.getConfigurationResponse().softAllocationDefaultZoom;
                // A config zoom that is NaN or not positive falls back to 19. For example, 16.5
                // gives 16.5f and 0 gives 19.0f.
                float zoomLevel = !Double.isNaN(getDefaultZoom) && (getDefaultZoom > 0)
                        ? (float) getDefaultZoom
                        : 19.0F;
                olaMapViewModel.setCameraState(
                        new OlaCameraState.Builder()
                                .setTarget(dropLatLng)
                                .setZoomLevel(zoomLevel)
                                .build());
            }
        } else {
            MapMovedOptions movedOptions = new MapMovedOptions.Builder()
                    .setBounds(focusPoints)
                    .setDuration((int) StringUtils.dpToPx(10.0F))
                    .setAnimated(true)
                    .build();

            mapViewModel.requestMapMoved(movedOptions);
        }
    }

    private String getAuthToken() {
        return ((OlaApp) OlaApp.appContext).getAuthManager().getSession().getToken();
    }

    private void showBrandingMessage() {
        analytics.trackBrandingClick();
        BrandingViewModel.BrandingMessageViewData brandingMsg = (BrandingViewModel.BrandingMessageViewData)
                trackRideViewModel.brandingViewModel.getBrandingMessageLiveData().getValue();
        if (brandingMsg != null) {
            DeepLinkHandler.handleDeepLinkString(requireContext(), brandingMsg.getCta());
        }
    }

    private boolean isPaymentDialogShowing() {
        // && binds tighter than ||, so this reads (manager present && its sheet showing) || the
        // payment handler's sheet showing. The second sheet alone is enough to report true.
        return cardContainer.getPaymentManager() != null && cardContainer.getPaymentManager().isSheetShowing()
                || ((paymentHandler.getBottomSheet()).isShowing());
    }

    private void handleMapChange(LocationLabel location) {
        onMapGestureEvent(location);

    }

    private void sendSosRequest(boolean isCancel) {
        trackRideViewModel.getSosRepository().triggerSos(isCancel, sosData, dataManager.getCurrentRide().getUserLocation(),
                dataManager.getCurrentRide().getUserId(), sosCancelCallback, sosCallback);
    }

    private void observeViewModels() {
        // This only removes the observers of the two blocker events from the view lifecycle owner;
        // it adds none.
        rideViewModel.getBlockerSheetEvent().removeObservers(getViewLifecycleOwner());
        rideViewModel.getBlockerErrorEvent().removeObservers(getViewLifecycleOwner());
    }

    private void trackStickyShown(String msgId, String soMsgId) {
        // The "Sticky Shown" entry in pollEventsManager keeps the FTUX message from being shown
        // more than once, and only while the bottom sheet container is visible.
        if (bottomSheetContainer.getVisibility() == View.VISIBLE && !pollEventsManager.containsEvent("Sticky Shown")) {
            trackRideViewModel.paymentController.showFtuxMessage(msgId, soMsgId, null, true);
            pollEventsManager.addEvent("Sticky Shown");
        }
    }

    private void updateSafetyLoader(LatLng source) {
        // The loader is inflated only once while guardian is active. loadingAnimation stays
        // non-null until guardian is turned off, and that blocks re-inflation.
        if (trackRideViewModel.isGuardianActivated() && loadingAnimation == null) {
            if (ObjectsUtils.isNonNull(layoutInflater)) {
                final View animationView = layoutInflater.inflate(R.layout.safety_alert_cab_loader, null);
                loadingAnimation = animationView.findViewById(R.id.safety_alert_loader_view);
                loadingAnimation.setRepeatCount(ValueAnimator.INFINITE);
                loadingAnimation.setVisibility(View.VISIBLE);
                // Without a source position the loader is inflated but no marker is placed.
                if (source != null) {
                    dropMarkerLiveData = mapViewModel.addMarkerViewDirect(new MarkerViewOptions()
                            .setLayoutRes(R.layout.pickup_round)
                            .setView(animationView)
                            .setPosition(new LatLng(source.latitude, source.longitude))
                            .setAnchor(0.5f, 0.5f));
                }
            }
        } else if (!trackRideViewModel.isGuardianActivated()) {
            if (loadingAnimation != null) {
                loadingAnimation.k();
                loadingAnimation.setVisibility(View.GONE);
                // Reset to null so a later activation inflates a fresh loader.
                loadingAnimation = null;
            }
        }
    }

    private BookingDetailsShareModel buildShareModel() {
        final BookingDetailsShareModel model = new BookingDetailsShareModel();
        model.setUserId(dataManager.getCurrentRide().getUserId());
        model.setCityName(appConfig.getCurrentCity());
        model.setBookingId(trackRideViewModel.getBookingId());
        model.setBookingCategory(trackRideViewModel.getCategoryId());
        model.setBookingState(trackRideViewModel.getBookingState2());
        return model;
    }

    private void handlePaymentSuccess(Intent data) {
        PaymentResultData paymentResultData = PaymentResultParser.parseResult(data);
        // A dialog is shown only for mandatory results; other results are ignored here.
        if (paymentResultData.isMandatory()) {
            alertDialogManager.showMessageWithButton(paymentResultData.getHeader(),
                    paymentResultData.getText(), paymentResultData.getCta());
        }
    }

    private boolean isRepricing(String fetchInsuranceScreen) {
        return "repricing".equalsIgnoreCase(fetchInsuranceScreen);
    }

    private void updateLocations(ArrayList locations) {
        onLocationsUpdated(locations);
    }


    private void observePayment(int requestCode)
    {
        rideViewModel.getPaymentsRepo().fetchInstrumentList((LocationData) rideViewModel.getPickupMediatorLive().getValue())
                .observe(getViewLifecycleOwner(), response -> {
                    onInstrumentListResult(requestCode, response);
                });
    }

    private void stopLottie() {
        lottieView.k();
        lottieView.clearAnimation();
    }

    private void sendLiveLocation() {

        // A missing pickup, drop or cab location is reported as 0.0 for that coordinate.
        double dropLatitude =0.0;
        double dropLongitude = 0.0;
        double pickupLatitude = 0.0;
        double pickupLongitude = 0.0;
        if(dropLatLng != null)
        {
            dropLatitude = dropLatLng.latitude;
            dropLongitude = dropLatLng.longitude;
        }
        if(pickupLatLng != null)
        {
            pickupLatitude = pickupLatLng.latitude;
            pickupLongitude = pickupLatLng.longitude;
        }
        double driverLatitude = 0.0, driverLongitude =0.0;
        TrackResponseModel.LocationDetail cabLocationDetail = trackRideViewModel.getCabLocation();
        if(ObjectsUtils.isNonNull(cabLocationDetail)) {
            driverLatitude = cabLocationDetail.getLat();
            driverLongitude = cabLocationDetail.getLng();
        }

        LiveLocationAnalytics.trackLocationToggle(pickupLatitude,pickupLongitude,dropLatitude,dropLongitude,driverLatitude,driverLongitude,"RIDE",
                consentSheetResult !=null && consentSheetResult);

    }


    private void showContainerView(View container) {
        if (ObjectsUtils.isNonNull(container)) {
            // A View can have only one parent, and addView would throw IllegalStateException
            // otherwise. Note that removeAllViews also detaches every other child of the old
            // parent, not just this container.
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeAllViews();
            }
            bottomSheetContainer.addView(container);
        }
    }
}
