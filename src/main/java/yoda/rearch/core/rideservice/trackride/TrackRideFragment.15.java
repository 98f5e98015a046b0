package yoda.rearch.core.rideservice.trackride;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.utils.OlaWebView;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.garvoro.contracts.ContractListener;
import com.lorvinor.mqttbrokermodel.MqttParams;

import daltetia.Track.InTripFtuxCard;
import daltetia.payment.PaymentFlow;
import daltetia.widget.CurvedView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import quanolor.clicklistener.DebounceClickListener;
import yoda.booking.model.PipDetails;
import yoda.payment.model.Instrument;
import yoda.rearch.DialogHelper;
import yoda.rearch.category.core.ui.CoRiderCardBinder;
import yoda.rearch.core.ChatMessageCleaner;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.PipAnalytics;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.utils.cabmarkermanager.CabMarker;
import yoda.rearch.map.utils.cabmarkermanager.CabMarkerManager;
import yoda.rearch.models.LiveLocationResponse;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.payment.PaymentListener;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.paymentsdkhelper.SingleClickLoaderHandler;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;

/**
 * Screen for a booked ride. Each track response drives the map markers, the route, the bottom
 * sheet, the payment cards and the picture-in-picture (PiP) state.
 */
public class TrackRideFragment extends BaseFragment implements BackPressListener, DebounceClickListener,
        ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener,
        InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {
    /**
     * Prefix for drop marker ids on the Ola map. A counter is appended at the call site, giving
     * ids such as "fixed_drop_point_TrackRideFragment0", then "...1".
     */
    private static final String fixedDropKey = "fixed_drop_point_" + TrackRideFragment.class.getSimpleName();
    private Context context;
    private CustomerSession appConfig;
    private FrameLayout bottomSheetContainer;
    private Instrument paymentInstrument;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private PaymentCardContainer cardContainer;
    private View backgroundColor;
    private TrackRideAnalytics analytics;
    private boolean containerVisible;
    private BottomSheetDialog bottomSheetDialog3;
    private UserProfile coRiderSheet;
    private boolean isOfflineMode;
    private boolean isCancelled;
    private boolean isRideCompleted;
    private LiveData<MarkerObject> markerLiveData;
    private TrackRideViewModel trackRideViewModel;
    private TrackViewModel cardController;
    private MapViewModel mapViewModel;
    private LatLng pickupLatLng;
    private OlaMapViewModel olaMapViewModel;
    private MainActivityViewModel mainViewModel7;
    private List<LatLng> routePoints2;
    private CabMarkerManager cabMarkerManager;
    private FrameLayout bottomCardFrame;
    private TextView priceText;
    private CurvedView curvedView;
    private LiveData<MarkerViewController> driverLocationData;
    private TrackRideDelegate sosState;
    private MarkerViewController driverMarker2;
    private AppCompatImageView iconImage;
    private LinearLayout bottomCardLayout;
    private String cancelMessage;
    private AppCompatTextView subtitleText;
    private View overlayView;
    private int collapsedPeekHeight;
    private BottomSheetDialog liveLocationDialog;
    private PaymentFlow paymentMode;
    private final int requestCode;
    private SingleClickLoaderHandler loaderHandler;
    private int pollIntervalSeconds;
    private BottomSheetDialog cancelDialog;
    private ContractListener garvoRo;

    /**
     * With the Ola map active, the flag goes to olaMapViewModel. Otherwise it goes to the
     * trafficEnabled holder on mapViewModel.
     */
    private void setMapOverlayVisible(boolean visible) {
        if (mainViewModel7.isOlaMapActive()) {
            olaMapViewModel.setEnabled(visible);
        } else {
            mapViewModel.trafficEnabled.r(visible);
        }
    }

    /**
     * Package-level static accessor, so helpers in this package can read the private field from a
     * fragment instance.
     */
    static View getRootView(TrackRideFragment fragment) {
        return fragment.backgroundColor;
    }

    static String getTrackTemplateName(TrackRideFragment fragment) {
        return fragment.getOmUserType();
    }

    private void dismissBottomSheetDialog() {
        if (ObjectsUtils.isNonNull(bottomSheetDialog3)) {
            bottomSheetDialog3.dismiss();
        }
    }

    /**
     * Maps a marker type to a drawable id. "track_pickup" and any unknown type keep the default
     * icon. markerType must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private int getMarkerIconRes(String markerType) {
        markerType.hashCode();
        int iconRes = 2131232752;
        switch (markerType) {
            case "track_pickup_parcel":
                iconRes = 2131232799;
                break;
            case "STOP":
                iconRes = 2131232675;
                break;
            case "track_drop_parcel":
                iconRes = 2131232656;
                break;
            case "track_drop":
                iconRes = 2131232666;
                break;
            case "track_pickup":
            default:
                break;
        }
        return iconRes;
    }

    /**
     * isCancelled works as a once-only guard. The first model carrying pip details schedules
     * showPipDetails after getDisplayDelay() milliseconds and sets the flag. Every later call
     * takes the else branch, so the safety text shows again.
     */
    private void handlePipStart(TrackResponseModel model) {
        PipDetails pipDetails = model.getPipDetails();
        if (pipDetails != null && !isCancelled) {
            TrackRideFragment fragment = this;
            new Handler().postDelayed(() -> fragment.showPipDetails(pipDetails), pipDetails.getDisplayDelay());
            isCancelled = true;
            setBackgroundTint(com.lorvinor.customer.R.color.my_rides_green_txt);
            setStatusTextWithIcon(pipDetails.getMessage(), null, com.razorpay.R.color.white);
            setSafetyTextVisible(false);
        } else {
            setSafetyTextVisible(true);
        }
    }

    /**
     * Listener that dismisses nothing, for dialogs that need a non-null callback.
     */
    private static void dismissDialogNoOp(DialogInterface dialogInterface) {}

    /**
     * An "insurance" action opens the benefit consent even when a link is present. Otherwise deep
     * links open in the app and other links open in the web view. An empty link does nothing.
     */
    private void handleActionLink(String action, String label, String link) {
        if ("insurance".equalsIgnoreCase(action)) {
            showBenefitConsent(label, trackRideViewModel.getCategoryId());
        } else if (ObjectsUtils.isNotEmpty(link)) {
            if (StringUtils.isDeepLink(link)) {
                DeepLinkHandler.openDeepLink(requireContext(), link);
            } else {
                OlaWebView.launch(requireActivity(), link, new HashMap<>());
            }
        }
    }

    /**
     * Loading schedules stopLiveTracking after the click interval as a fallback. Not loading calls
     * removeCallbacksAndMessages(null), which clears every pending callback on loaderHandler,
     * including that one. garvoRo is notified in both cases. A null Boolean throws when
     * unboxed.
     */
    private void setSingleClickLoading(Boolean loading) {
        if (loading) {
            TrackRideFragment fragment = this;
            loaderHandler.postDelayed(() -> fragment.stopLiveTracking(), SingleClickLoaderHandler.getClickInterval());
        } else {
            loaderHandler.removeCallbacksAndMessages(null);
        }
        garvoRo.onEvent();
    }

    /**
     * A null response shows the generic failure dialog. An insufficient wallet reason goes to the
     * balance blocker instead of the plain OK dialog.
     */
    private void showPaymentResponse(CardDetailResponse response) {
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        if (response != null) {
            PaymentInstrumentUtils instrumentUtils = PaymentInstrumentUtils.INSTANCE;
            if (PaymentInstrumentUtils.isWalletInsufficient(response.reason)) {
                showInsufficientBalance(response);
            } else {
                dialogHelper.showOkMessage(response.reason, response.text);
            }
        } else {
            dialogHelper.showOkMessage(getActivity().getString(com.lorvinor.customer.R.string.generic_failure_header),
                    getActivity().getString(com.lorvinor.customer.R.string.generic_failure_desc));
        }
    }

    /**
     * The order matters: a forwarded request resets the state and returns early, skipping
     * waypoints, cab markers and the map fit. Otherwise stops are drawn first, then the cab, then
     * the route refresh and fit.
     */
    private void updateTrackRideView(@NonNull TrackResponseModel model) {
        if (isRequestForwarded()) {
            resetTrackRideState();
            updatePickupMarker();
            updateRouteMap();
            return;
        }
        TrackResponseModel.RideLocationDetails locationDetails = this.trackRideViewModel.getRideLocationDetails2();
        if (locationDetails != null) {
            updatePickupMarker();
            List<WayPointsDetails> waypoints = locationDetails.getWaypoints();
            if (ObjectsUtils.isNotEmptyList(waypoints)) {
                List<WayPointsDetails> pendingStops = new ArrayList<>();
                routePoints2 = new ArrayList<>();
                for (WayPointsDetails details : waypoints) {
                    // Stops marked "reached" are dropped. For stops A(reached), B, C, pendingStops
                    // and routePoints2 hold B and C, and C becomes the drop target.
                    if (!"reached".equalsIgnoreCase(details.getStopStatus())) {
                        pendingStops.add(details);
                        routePoints2.add(new LatLng(details.getLat(), details.getLng()));
                    }
                }
                if (ObjectsUtils.isNotEmptyList(pendingStops)) {
                    WayPointsDetails details = pendingStops.get(pendingStops.size() - 1);
                    LatLng lastStop = new LatLng(details.getLat(), details.getLng());
                    // The ETA route is drawn only while the ride is IN_PROGRESS and not in PiP. In
                    // every other case, resources are released before the stop and drop markers
                    // are re-added.
                    if ("IN_PROGRESS".equalsIgnoreCase(this.trackRideViewModel.getBookingState2())
                            && !this.trackRideViewModel.isInPipMode()) {
                        drawEtaRoute(lastStop, pendingStops);
                    } else {
                        releaseResources();
                        addStopMarkers(pendingStops);
                        if (mainViewModel7.isOlaMapActive()) {
                            MarkerType markerType = getDropMarkerType();
                            // The counter keeps each drop marker id unique on the Ola map
                            olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedDropKey + pollIntervalSeconds, markerType)
                                    .setPosition(new LatLng(details.getLat(), details.getLng())).build());
                            // First drop marker uses suffix 0, the next uses 1, and so on for the
                            // life of the fragment.
                            pollIntervalSeconds++;
                        } else {
                            String dropEventName = getDropEventName();
                            markerLiveData = mapViewModel.addMarkerWithId(
                                    buildWayPointMarker(dropEventName, details.getLat(), details.getLng()), "track_drop");
                        }
                    }
                }
            }
            // Null entries and entries with an empty type are skipped and get no label. The label
            // list then decides which existing markers removeStaleCabMarkers drops. A missing or
            // empty list removes all of these markers.
            ArrayList<TrackResponseModel.InTripLocation> inTripLocationInfo = locationDetails.getInTripLocationInfo();
            if (ObjectsUtils.isNotEmptyList(inTripLocationInfo)) {
                ArrayList<String> tripLocationLabels = new ArrayList<>();
                for (TrackResponseModel.InTripLocation location : inTripLocationInfo) {
                    if (ObjectsUtils.isNonNull(location) && ObjectsUtils.isNotEmpty(location.getType())) {
                        String label = location.toString();
                        tripLocationLabels.add(label);
                        LatLng point = new LatLng(location.getLat(), location.getLng());
                        String tag = String.format("track_intrip_%s", location.getType());
                        String type = location.getType();
                        type.hashCode();
                        // Only share_drop, share_pickup and drop draw a marker. Other types still
                        // add their label, so their markers are not removed as stale.
                        switch (type) {
                            case "share_drop":
                            case "share_pickup":
                                updateMarker(label, point, tag, location.getText(), location.getSubText());
                                continue;
                            case "drop":
                                showOrUpdateMarker(label, point, tag);
                                continue;
                            default:
                                continue;
                        }
                    }
                }
                removeStaleCabMarkers(tripLocationLabels);
            } else {
                removeAllCabMarkers();
            }
        }
        if (model.getAllocatedCabDetails() != null) {
            // The single allocated cab is wrapped in a list because cabMarkerManager takes a list.
            // The size check always passes here.
            ArrayList cabList = new ArrayList<>();
            cabList.add(model.getAllocatedCabDetails());
            if (cabList.size() > 0) {
                if (mainViewModel7.isOlaMapActive()) {
                    TrackResponseModel.AllocatedCabInfoDetails details = (TrackResponseModel.AllocatedCabInfoDetails) cabList.get(0);
                    // The Ola map path needs a location and a non-empty category. Without them,
                    // the cab marker is left unchanged.
                    if (details != null && details.getLocation() != null && ObjectsUtils.isNotEmpty(details.getCategory())) {
                        TrackRideViewModel viewModel = this.trackRideViewModel;
                        boolean highlighted = viewModel.brandingViewModel.shouldHighlightCab(viewModel.getBookingState2());
                        CabMarker cabMarker = new CabMarker.CabMarkerBuilder(String.valueOf(details.getId()),
                                resolveCategory(details.getCategory())).setBearing((float) details.getLocation().getBearing())
                                .setLatitude(details.getLocation().getLat()).setLongitude(details.getLocation().getLng())
                                .setHighlighted(highlighted).setIconName(model.getCategoryAssetMapKey()).build();
                        olaMapViewModel.updateCab(cabMarker, getDryRunDistanceText());
                    }
                } else {
                    TrackRideFragment fragment = this;
                    cabMarkerManager.setMappedMarkers(cabList, cabDetails -> fragment.buildCabMarker(model, cabDetails));
                }
            }
            TrackResponseModel.AllocatedCabInfoDetails allocatedCabDetails = model.getAllocatedCabDetails();
            if (ObjectsUtils.isNonNull(allocatedCabDetails)) {
                String polyline = allocatedCabDetails.getPolyline();
                // No polyline is drawn while the track state is "request_forwarded".
                if (ObjectsUtils.isNotEmpty(polyline) && !isSameTrack("request_forwarded")) {
                    drawRoutePolyline(polyline);
                }
                String distanceText = getDryRunDistanceText();
                TrackResponseModel.LocationDetail detail = this.trackRideViewModel.getCabLocation();
                // The pickup marker needs both a cab location and a non-empty distance text.
                // Missing either one clears the markers.
                if (ObjectsUtils.isNonNull(detail) && ObjectsUtils.isNotEmpty(distanceText)) {
                    showPickupMarker(new LatLng(detail.getLat(), detail.getLng()), getDryRunDistanceText());
                } else {
                    clearMarkers();
                }
            } else {
                clearRoutePolyline();
                clearMarkers();
            }
        }
        refreshRouteView();
        // Because && binds tighter than ||, a status change fits the map whatever the loading
        // check gives.
        if (this.trackRideViewModel.getLoading().f() != null && !(Boolean) this.trackRideViewModel.getLoading().f()
                || isStatusChanged()) {
            fitMapToTrackRide(model);
        }
    }

    static Instrument getPaymentInstrument(TrackRideFragment fragment) {
        return fragment.paymentInstrument;
    }

    static ConfigurationResponse.ChangePaymentDisableDisclaimer getChangePaymentDisclaimer(TrackRideFragment fragment) {
        return fragment.buildPaymentDisableDisclaimer();
    }

    /**
     * Closes cancelDialog, which holds the co-rider sheet. It is closed only if it is showing.
     */
    private void dismissCoRiderDialog() {
        Dialog dialog = cancelDialog;
        if (dialog != null && dialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    private MarkerOptions buildWayPointMarker(@NonNull String markerType, Double lat, Double lng) {
        MarkerOptions options = new MarkerOptions().b(0.5F, 0.5F).position(new LatLng(lat, lng));
        options.icon(BitmapDescriptorFactory.fromResource(getMarkerIconRes(markerType)));
        return options;
    }

    private void handlePipFlow(TrackResponseModel model) {
        PipDetails pipDetails = model.getPipDetails();
        if (pipDetails != null && !isOfflineMode) {
            TrackRideFragment fragment = this;
            new Handler().postDelayed(() -> fragment.showWalletCard(pipDetails), pipDetails.getDisplayDelay());
            isOfflineMode = true;
            setBackgroundTint(com.lorvinor.customer.R.color.my_rides_green_txt);
            Drawable drawable = ContextCompat.getDrawable(getContext(), com.lorvinor.customer.R.drawable.ic_tick_white);
            // Bounds are left, top, right, bottom in pixels.
            drawable.setBounds(40, 4, 8, 8);
            setStatusTextWithIcon(pipDetails.getMessage(), drawable, com.razorpay.R.color.white);
            setSafetyTextVisible(false);
        } else {
            setSafetyTextVisible(true);
            setBackgroundTint(com.razorpay.R.color.white);
            setStatusTextColor2(com.lorvinor.customer.R.color.black_86);
            setStatusTextColor(com.lorvinor.customer.R.color.dk_blue_282e99);
        }
    }

    /**
     * Does nothing until driverLocationData has been assigned.
     */
    private void setEtaText(String text, View view) {
        if (driverLocationData != null) {
            ((TextView) view.findViewById(com.lorvinor.customer.R.id.txt_eta_value)).setText(text);
            mapViewModel.setSelectedItem(driverLocationData.getValue());
        }
    }

    /**
     * Returns Unit so it can serve as a Kotlin function callback.
     */
    private Unit onBottomPanelDismissed() {
        sosState.dismissPanel();
        return Unit.INSTANCE;
    }

    private void reloadTrackRide() {
        openDiscovery();
    }

    private void showErrorDialog(HttpsErrorCodes codes) {
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        if (codes != null) {
            dialogHelper.showOkMessage(codes.getReason(), codes.getText());
        } else {
            dialogHelper.showOkMessage(getString(com.lorvinor.customer.R.string.generic_failure_header),
                    getActivity().getString(com.lorvinor.customer.R.string.generic_failure_desc));
        }
    }

    private void setPaymentOptions(PaymentFlow paymentFlow) {
        paymentMode = paymentFlow;
        processInstrumentPayment();
    }

    static BottomSheetBehavior getBottomSheetBehavior(TrackRideFragment fragment) {
        return fragment.bottomSheetBehavior;
    }

    static PaymentListener getPaymentViewModel(TrackRideFragment fragment) {
        return fragment.getPaymentListener();
    }

    private void dismissPipDialog() {
        Dialog dialog = this.liveLocationDialog;
        if (dialog != null && dialog.isShowing()) {
            this.liveLocationDialog.dismiss();
        }
    }

    /**
     * A null input gives null, with no default parameters.
     */
    private MqttParams toMqttParams(LiveLocationResponse.MqttParams2 params) {
        if (params != null) {
            return new MqttParams(params.getSuQos(), params.getPubQos(), params.getConnectTimeout(), params.getKeepAlive(),
                    params.getCleanSession(), params.getAutoReconnect(), params.getConnectionRetryCount(), params.getUid());
        }
        return null;
    }

    /**
     * The activity is moved back only when PiP is active and PiP is not kept until the ride ends.
     * isRideCompleted is set before the move.
     */
    private void handlePipEnded(TrackResponseModel model) {
        if (!appConfig.isPipTillRideEndEnabled() && appConfig.isInPIPMode()) {
            isRideCompleted = true;
            getActivity().moveTaskToBack(false);
        }
        CustomerSession session = appConfig;
        // The wish to stay in PiP follows the "till ride end" setting.
        session.wantToBeInPip(session.isPipTillRideEndEnabled());
        setBackgroundTint(com.razorpay.R.color.white);
        setStatusTextColor2(com.lorvinor.customer.R.color.black_86);
        setStatusTextColor(com.lorvinor.customer.R.color.black_86);
    }

    private void setPickupEta(MarkerViewController controller) {
        this.driverMarker2 = controller;
    }

    private void onFtuxCardAction(InTripFtuxCard.UiModel model) {
        cardContainer.onChangePaymentClicked();
        trackTapEvent(model.getAction(), model.getLabel());
    }

    /**
     * Entry point for each track response. A null model returns to discovery. Map padding is
     * applied first so the later marker and route updates use the peek height.
     */
    private void updateTrackRide(TrackResponseModel model) {
        olaMapViewModel.hideFloatingPin();
        olaMapViewModel.setBottomPadding(collapsedPeekHeight);
        if (ObjectsUtils.isNonNull(model)) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            iconImage.setVisibility(8);
            bottomCardLayout.setVisibility(0);
            cancelMessage = model.getTrackRideTemplate();
            cardController.setTrackResponse(model);
            sosState.onTripDetailsUpdated();
            applyBackgroundState();
            analytics.setBookingInfo(trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId(),
                    trackRideViewModel.getServiceType2(), appConfig.isTrustedUser());
            analytics.setTrackResponse(model.getDriverDetails());
            // With no payment details, the lookup runs with a null instrument id.
            paymentInstrument = PaymentUtils.findInstrument(appConfig.getPaymentDetails(),
                    trackRideViewModel.getPaymentDetails() != null ? trackRideViewModel.getPaymentDetails().getInstrumentId() : null);
            DataManager.getInstance(context).getCurrentBooking().pickupLatLng =
                    trackRideViewModel.getPickupLocationData() != null ? trackRideViewModel.getPickupLocationData().mLatLng : null;
            TrackResponseModel.BookingDetail bookingDetails = model.getBookingDetails();
            // A soft allocation or any tenant other than citytaxi turns the PiP flow off. If PiP
            // is already showing, the task is sent back first.
            if (bookingDetails != null && ("SOFT_ALLOCATION".equalsIgnoreCase(bookingDetails.getBookingState())
                    || !"citytaxi".equalsIgnoreCase(bookingDetails.getTenant()))) {
                if (trackRideViewModel.isInPipMode()) {
                    isRideCompleted = true;
                    getActivity().moveTaskToBack(false);
                }
                appConfig.validPipFlow(false);
            }
            updateLiveLocation(model);
            if (isBookingActive(model)) {
                updateTrackRideView(model);
                // Outside PiP, the full cards are refreshed. In PiP, only the title and subtitle
                // are set, and analytics fire only when the pip text changed.
                if (!trackRideViewModel.isInPipMode()) {
                    garvoRo.onEvent();
                    if (ObjectsUtils.isNotEmpty(trackRideViewModel.getBookingState2())
                            && !trackRideViewModel.getBookingState2().equalsIgnoreCase("SOFT_ALLOCATION")) {
                        updateOtpCard(model.getBookingDetails());
                    }
                    waitForLayout();
                    updateInRideCards();
                    updateViewVisibility();
                    if (isLiveLocationConsentNeeded(model)) {
                        showLiveLocationConsentSheet(true);
                    }
                } else if (model.getPipDetails() != null) {
                    if (isPipDetailsChanged(model.getPipDetails(), getEtaText(), getEtaValueText())) {
                        String pipLabel = model.getPipDetails().getTitle() + " " + model.getPipDetails().getSubtitle();
                        PipAnalytics.trackPipUpdate("TrackRide", trackRideViewModel.getBookingState2(), pipLabel,
                                trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId());
                    }
                    setStatusText(model.getPipDetails().getTitle());
                    setStatusText2(model.getPipDetails().getSubtitle());
                }
                updateRideStatusUi(model);
                handlePendingDeepLink();
                reportRideStarted();
                if (ObjectsUtils.isNonNull(model.getBookingDetails())
                        && ObjectsUtils.isNotEmpty(model.getBookingDetails().getBookingState())) {
                    String bookingState = model.getBookingDetails().getBookingState();
                    trackRideViewModel.getPaymentMode2();
                    CustomerSession session = appConfig;
                    if (session != null) {
                        session.isTrustedUser();
                    }
                    // Locale.ROOT keeps upper-casing independent of the device language, for
                    // example the Turkish dotless i.
                    String upperState = bookingState.toUpperCase(Locale.ROOT);
                    upperState.hashCode();
                    switch (upperState) {
                        case "IN_PROGRESS":
                            markTripStarted();
                            break;
                        case "CALL_DRIVER":
                            trackCallDriverState();
                            break;
                        case "CLIENT_LOCATED":
                            trackClientLocated();
                            break;
                        default:
                            break;
                    }
                    // uploadVoiceNote is skipped once voiceNoteEvent.f() is non-null. With no
                    // audio id, voiceNoteEvent is given null.
                    String pickupAudioId = getPickupAudioId(model.getPickupNotes());
                    if (ObjectsUtils.isNotEmpty(pickupAudioId)) {
                        if (trackRideViewModel.voiceNoteEvent.f() == null) {
                            trackRideViewModel.uploadVoiceNote(pickupAudioId);
                        }
                    } else {
                        trackRideViewModel.voiceNoteEvent.r(null);
                    }
                }
                showCoRiderSheet(model.getCoRiderStatus());
            } else {
                // The booking is no longer active, so the bottom sheet is hidden. COMPLETED and
                // DRIVER_CANCELLED also close the co-rider and track dialogs.
                containerVisible = false;
                bottomSheetContainer.setVisibility(8);
                TrackResponseModel.BookingDetail bookingDetail = model.getBookingDetails();
                if (bookingDetail != null && ("COMPLETED".equalsIgnoreCase(bookingDetail.getBookingState())
                        || "DRIVER_CANCELLED".equalsIgnoreCase(bookingDetail.getBookingState()))) {
                    reportTrackingShown();
                    dismissCoRiderDialog();
                    dismissTrackDialog();
                }
                String state = trackRideViewModel.getBookingState2();
                if ("PRE_CLOSURE".equals(state)) {
                    // An empty popup status does nothing. NOT_STARTED opens payment only with a
                    // card. IN_PROGRESS opens payment even with a null card. DONE and any other
                    // status close all dialogs.
                    if (ObjectsUtils.isNotEmpty(trackRideViewModel.getPaymentPopupStatus())) {
                        if (RideProgressState.NOT_STARTED.equalsIgnoreCase(trackRideViewModel.getPaymentPopupStatus())) {
                            if (ObjectsUtils.isNonNull(model.getPaymentPopupCard())) {
                                handlePostTripPayment(model.getPaymentPopupCard());
                            } else {
                                dismissAllDialogs();
                            }
                        } else if (RideProgressState.IN_PROGRESS.equalsIgnoreCase(trackRideViewModel.getPaymentPopupStatus())) {
                            handlePostTripPayment(model.getPaymentPopupCard());
                        } else if (RideProgressState.DONE.equalsIgnoreCase(trackRideViewModel.getPaymentPopupStatus())) {
                            dismissAllDialogs();
                        } else {
                            dismissAllDialogs();
                        }
                    }
                } else if ("RE_ALLOTMENT".equals(state)) {
                    analytics.trackReallotment();
                    navigateToAllocation(model);
                } else if (trackRideViewModel.isInPipMode() && "COMPLETED".equals(state)) {
                    trackRideViewModel.stopLocationPolling();
                    setBottomViewVisible(true);
                } else if (trackRideViewModel.isInPipMode() && "DRIVER_CANCELLED".equals(state)) {
                    trackRideViewModel.setPipFlowActive(false);
                    updateStockOutCard(true, model.getPipDetails());
                } else if (!trackRideViewModel.isInPipMode()) {
                    openDiscovery();
                }
                markSessionActive();
            }
            // When chat is turned off, stored messages for the channel are deleted and the
            // in-memory list is cleared.
            if (!model.isChatEnabled()) {
                String chatChannelId = getChatChannelId(model.getChatInfo());
                if (ObjectsUtils.isNotEmpty(chatChannelId)) {
                    ChatMessageCleaner.INSTANCE.deleteAllChatMessagesForChannel(trackRideViewModel, chatChannelId);
                }
                trackRideViewModel.chatViewModel.clearMessages();
            }
            updateBottomViews2();
            cardController.computeInRideEngagement(model);
            sosState.resumeCancelFlow();
        } else {
            dismissBottomSheetDialog();
            openDiscovery();
            markSessionActive();
        }
        // The bottom views are skipped in PiP. The peek state is updated in every case.
        if (!trackRideViewModel.isInPipMode()) {
            updateBottomViews();
        }
        updatePeekState(false, true);
    }

    /**
     * A null status does nothing. No second sheet is opened while one is showing. The sheet reuses
     * cancelDialog, so dismissCoRiderDialog closes it.
     */
    private void showCoRiderSheet(TrackResponseModel.CoRiderStatus status) {
        if (status != null) {
            Dialog dialog = cancelDialog;
            if (dialog == null || !dialog.isShowing()) {
                cancelDialog = new BottomSheetDialog(requireContext(),
                        com.lorvinor.customer.R.style.bottomSheetDialogStyle);
                TrackRideFragment fragment = this;
                CoRiderCardBinder binder = new CoRiderCardBinder(getContext(), status, () -> fragment.dismissCancelDialog());
                binder.inflateCard();
                View view = binder.getRootView();
                cancelDialog.setContentView(view);
                cancelDialog.setCanceledOnTouchOutside(true);
                cancelDialog.show();
                String bookingId = trackRideViewModel.getBookingId();
                coRiderSheet.setBookingIdForCoRiderSheet(bookingId);
                analytics.trackCoRiderInfoSheetShown(trackRideViewModel.isCoRiderStatusShown(), bookingId);
            }
        }
    }
}
