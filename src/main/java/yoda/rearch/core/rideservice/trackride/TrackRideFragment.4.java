package yoda.rearch.core.rideservice.trackride;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.utils.DefaultAnimationListener;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.mqttbrokermodel.MqttBrokerModel;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.AmazonPayWalletIntentRequestObject;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.IntentMode;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.tracker.BookingDetailsShareModel;
import com.lorvinor.tracker.ShareLiveLocationService;
import com.lorvinor.viewpagerdotsindicator.DotsIndicator;
import daltetia.widget.CurvedView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.parceler.Parcels;
import yoda.booking.model.PipDetails;
import yoda.livelocation.LiveLocationBottomSheetView;
import yoda.nogps.NoGpsState;
import yoda.payment.RazorpayManager;
import yoda.payment.listeners.PaymentFlowListener;
import yoda.payment.model.RazorpayBasePayload;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.model.TrackRideInfo;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.MarkerViewOptions;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.utils.MapMovedOptions;
import yoda.rearch.map.utils.MapUtils;
import yoda.rearch.map.utils.cabmarkermanager.CabMarker;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.models.track.VoiceNoteResponse;
import yoda.rearch.models.LiveLocationResponse;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaCameraState;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.olamap.OlaSnippetOptions;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.utils.ObjectsUtils;
import quanolor.functional.Action;

/**
 * Track-ride screen. It draws cab, pickup and drop markers on whichever map is active
 * (OlaMapViewModel when isOlaMapActive(), MapViewModel otherwise), frames the camera, and drives
 * live location sharing, payment and the safety card.
 */
public class TrackRideFragment extends BaseFragment implements com.lorvinor.customer.ui.BackPressListener, quanolor.clicklistener.DebounceClickListener,
                                                             yoda.rearch.ui.topsnackbar.ConnectivityListener, PaymentCard.TimerListener,
                                                             MarkerObject.LottieViewPositionListener, yoda.rearch.wallet.WalletBlocker.BlockerClickListener, PaymentCard.CoinsListener {

    /**
     * Fixed id for the pickup marker on the Ola map. Reusing it lets a later add replace the
     * earlier marker.
     */
    private static final String fixedPickupPointKey = "fixed_pickup_point_"+TrackRideFragment.class.getSimpleName();

    private LayoutInflater                   layoutInflater;
    private OlaClient                        olaClient;
    private Context                          context;
    private CardView                         cardView;
    private AppCompatImageView               animatedImage;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private PaymentCardContainer             cardContainer;
    private TrackRideAnalytics               analytics;
    private RideServiceViewModel             rideViewModel;
    private TrackRideViewModel               trackRideViewModel;
    private MainActivityViewModel            mainViewModel7;
    private MarkerMover  mapMarkerHelper;
    private LiveData<MarkerViewController>   markerLiveData2;
    private MarkerObject driverMarker;
    private Set<String>            activeMarkerIds;
    private MapViewModel           mapViewModel;
    private MarkerViewController activeMarkerView;
    private TextView               etaText2;
    private LatLng                 pickupLatLng;
    private LatLng                 dropLatLng;
    private ShimmerFrameLayout     shimmerLayout;
    private View                   loadingView;
    private Group                  contentGroup;
    private List<LatLng> routePoints2;
    private Map<String, MarkerViewController> cabMarkers;
    private final int requestCode;

    Boolean consentSheetResult;
    String pendingRouteUrl;
    private List<LatLng>     routePoints;
    private CurvedView       curvedView;
    ConstraintLayout         bottomPanelLayout;
    private DotsIndicator    dotsIndicator;
    private CustomerSession appConfig;
    private PaymentFlowListener paymentListener;
    private OlaMapViewModel olaMapViewModel;

    private String bookingId;

    /**
     * Returns null unless details, a location and a non-empty category are present. Building a
     * marker also hides the Lottie view in PiP mode, or otherwise moves the safety loader to the
     * cab's position.
     */
    private CabMarker buildCabMarker(TrackResponseModel trackResponseModel, TrackResponseModel.AllocatedCabInfoDetails cabInfoDetails) {
        CabMarker cabMarker = null;
        if (cabInfoDetails != null && cabInfoDetails.getLocation() != null && ObjectsUtils.isNotEmpty(cabInfoDetails.getCategory())) {
            cabMarker = new CabMarker.Builder(String.valueOf(cabInfoDetails.getId()), resolveCategory(cabInfoDetails.getCategory()))
                .setBearing((float) cabInfoDetails.getLocation().getBearing())
                .setLatitude(cabInfoDetails.getLocation().getLat())
                .setLongitude(cabInfoDetails.getLocation().getLng())
                .setIconName(trackResponseModel.getCategoryAssetMapKey())
                .setHighlighted(trackRideViewModel.brandingViewModel.isCabHighlighted(trackRideViewModel.getBookingState2()))
                .build();
            if (trackRideViewModel.isInPipMode()) {
                hideLottieView();
            } else {
                updateSafetyLoader(new LatLng(cabInfoDetails.getLocation().getLat(), cabInfoDetails.getLocation().getLng()));
            }
        }
        return cabMarker;
    }

    /**
     * A null event leaves the pending tag in place. Otherwise the tag is cancelled and cleared.
     */
    private void clearPendingSnackbar(Event<Boolean> isSnackbarVisible) {
        if (isSnackbarVisible != null) {
            StringUtils.cancelByTag(pendingRouteUrl);
            pendingRouteUrl = null;
        }
    }

    private void startLiveLocationService(LiveLocationResponse liveLocationResponse) {
        // An expired validTill stops here. A null or non-positive validTill is treated as having
        // no expiry, and the service still starts. For example, validTill 1000 ms before now gives
        // timeRemaining -1000 and returns.
        if (liveLocationResponse != null && liveLocationResponse.getLiveLocation() != null &&
            liveLocationResponse.getLiveLocation().getValidTill() != null && liveLocationResponse.getLiveLocation().getValidTill() > 0) {
            long timeRemaining = liveLocationResponse.getLiveLocation().getValidTill() - System.currentTimeMillis();
            if (timeRemaining <= 0) {
                OLog.debug("LIVE_LOCATION---- Past Till time");
                return;
            }
        }
        OLog.debug("LIVE_LOCATION---- start the service--" + Thread.currentThread().getName());
        Bundle bundle = new Bundle();
        ConfigurationResponse.LiveLocation liveLocationConfig = null;
        ConfigurationResponse storedConfig = BookingRepository.getInstance().getConfigurationLive().f();
        if (storedConfig != null) {
            liveLocationConfig = storedConfig.customerLiveLocation;
        }
        // Without live-location configuration the service gets an empty notification text and an
        // nca of 0.
        String notificationText = "";
        int liveLocationNca = 0;
        if (liveLocationConfig != null) {
            notificationText = liveLocationConfig.notificationText;
            liveLocationNca = liveLocationConfig.liveLocationNca;
        }
        MqttBrokerModel mqttBrokerModel = buildMqttBrokerModel(liveLocationResponse);
        BookingDetailsShareModel brookingModel = buildShareModel();
        // Nothing starts without broker credentials, an attached activity and
        // shouldStartLiveLocation() returning true.
        if (mqttBrokerModel != null) {
            bundle.putParcelable("credentials_info", Parcels.wrap(mqttBrokerModel));
            bundle.putParcelable("location_data", Parcels.wrap(rideViewModel.getDeviceLocation().f()));
            bundle.putString("notification_text", notificationText);
            bundle.putInt("live_location_nca", liveLocationNca);
            bundle.putParcelable("booking_details", Parcels.wrap(brookingModel));
            if (getActivity() != null) {
                Intent startServiceIntent = new Intent(getActivity(), ShareLiveLocationService.class);
                startServiceIntent.putExtras(bundle);
                if (shouldStartLiveLocation()) {
                    // The intent is built now and launched 500 ms later on the main thread. The
                    // activity check above isn't repeated when the delay ends.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        launchLiveLocationService(startServiceIntent);
                    }, 500);
                } else {
                    OLog.log("LIVE_LOCATION---- startService ELSE");
                }
            } else {
                OLog.log("LIVE_LOCATION---- INSIDE TF startSharingLiveLocationService(), ACTIVITY NULL");
            }
        }
    }

    private void refreshRouteView() {
        if(isLiveLocationPaused()) {
            removeWalkingPolyline();
        } else {
            updateWalkingPolyline();
        }
    }

    /**
     * Places or moves a drop marker keyed by id. Does nothing once the fragment has no context.
     */
    private void showOrUpdateMarker(String id, LatLng position, String markerType) {
        if (getContext() == null) {
            return;
        }
        if (mainViewModel7.isOlaMapActive()) {
            // Removing any marker with this id first means repeated calls replace the Ola marker
            // instead of stacking copies.
            if (activeMarkerIds.contains(id)) {
                olaMapViewModel.removeMarker(id);
            }
            OlaMarkerState.OlaMarkerStateBuilder dropLocationBuilder = new OlaMarkerState.OlaMarkerStateBuilder(id, MarkerType.IN_TRIP_DROP).setPosition(position);

            if (!isTripTypeT2()) {
                 dropLocationBuilder.setSnippetOptions(new OlaSnippetOptions.OlaSnippetOptionsBuilder(getResources().getString(com.lorvinor.customer.R.string.dropping_customer))
                        .setBackgroundColor(getResources().getString(com.razorpay.R.color.white))
                        .setTextColor(getResources().getString(com.lorvinor.customer.R.color.dk_black_86))
                        .setBorderColor(getResources().getString(com.razorpay.R.color.white))
                        .setTextSize(14f)
                        .setCornerRadius(10f)
                        .build());
            }
            olaMapViewModel.addMarker(dropLocationBuilder.build());
            activeMarkerIds.add(id);
        } else {
            // On the MapViewModel path an existing controller for the id is moved, not recreated.
            if (cabMarkers.containsKey(id)) {
                MarkerViewController cabMarker = cabMarkers.get(id);
                if (ObjectsUtils.isNonNull(cabMarker)) {
                    cabMarker.setPosition(position);
                }
            } else {
                MarkerViewOptions options = new MarkerViewOptions();
                if (!isTripTypeT2()) {
                    options.setOverlay(true);
                    int screenWidth = DeviceInfo.getScreenWidth();
                    // Top padding is 0 until system insets are known. Bottom padding is the screen
                    // height minus the sheet's peek height, e.g. 2000 and 600 give 1400.
                    int topInset = systemInsets != null ? systemInsets.top : 0;
                    options.setPadding(0, screenWidth, topInset, DeviceInfo.getScreenHeight() - bottomSheetBehavior.getPeekHeight());
                    options.setStyle(mapMarkerView -> inflateDroppingView(mapMarkerView));
                }
                LiveData<MarkerViewController> liveData = mapViewModel.addMarkerViewDirect(
                    options.setZIndex(getMarkerZIndex(markerType))
                        .setPosition(position)
                        .setOffset(0.5f, 0.5f)
                        .setDuration(100L)
                        .setDelay(150L)
                        .setRadius(0.5f));
                if (ObjectsUtils.isNonNull(liveData)) {
                    // Only a controller already present in the LiveData is cached. If none is
                    // present yet, the id is not recorded.
                    if (!cabMarkers.containsKey(id) && ObjectsUtils.isNonNull(liveData.f())) {
                        cabMarkers.put(id, liveData.f());
                    }
                }
            }
        }
    }

    /**
     * Returns null when the ETA view or its text is missing.
     */
    private String getEtaText() {
        if(ObjectsUtils.isNonNull(etaText2) && ObjectsUtils.isNonNull(etaText2.getText())) {
            return etaText2.getText().toString();
        }
        return null;
    }

    /**
     * Shrinks the safety card and its image to nothing. When the card's animation ends, it hides
     * the bottom panel, shows the header and runs onAnimationEnd if one was given.
     */
    private void animateSafetyCardOut(String eventName, Action onAnimationEnd) {
        // Marked as shown before the animation starts, so it counts even if the animation never
        // finishes.
        appConfig.setIsSafetyFTUXShown(true);
        final float MIN_SCALE_VALUE = 0.0f;
        final float MAX_SCALE_VALUE = 1.0f;
        final float PIVOT_X = 1.0f;
        final float PIVOT_Y = -0.3f;
        // Read before anything changes, so analytics logs the page visible at dismissal.
        int viewPagerCurrentItem = dotsIndicator.getSelectedPosition();
        analytics.logSafetyCardDismiss(eventName, viewPagerCurrentItem);

        // Scales from 1 to 0 about a pivot at the view's right edge, 0.3 of its height above its
        // top.
        Animation scaleAnimationOut = new ScaleAnimation(MAX_SCALE_VALUE, MIN_SCALE_VALUE,
            MAX_SCALE_VALUE, MIN_SCALE_VALUE,
            Animation.RELATIVE_TO_SELF, PIVOT_X,
            Animation.RELATIVE_TO_SELF, PIVOT_Y);
        scaleAnimationOut.setDuration(500);
        // Fill-after keeps both views at scale 0 afterwards instead of springing back.
        scaleAnimationOut.setFillAfter(true);
        cardView.startAnimation(scaleAnimationOut);

        Animation scaleAnimation = new ScaleAnimation(MAX_SCALE_VALUE, MIN_SCALE_VALUE,
            MAX_SCALE_VALUE, MIN_SCALE_VALUE,
            Animation.RELATIVE_TO_SELF, PIVOT_X,
            Animation.RELATIVE_TO_SELF, PIVOT_Y);
        // Ends 90 ms before the card's 500 ms animation. Only the card's end triggers the listener
        // below.
        scaleAnimation.setDuration(410);
        scaleAnimation.setFillAfter(true);
        animatedImage.setAnimation(scaleAnimation);

        scaleAnimationOut.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                dotsIndicator.cancelAnimation();
                bottomPanelLayout.setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);
                if (onAnimationEnd != null) {
                    onAnimationEnd.execute();
                }
            }
        });
    }

    /**
     * Sends the opposite of the current sharing state and keeps it in consentSheetResult. With
     * location services off nothing is sent; the no-GPS event fires and the PiP dialog is
     * dismissed.
     */
    private void toggleLiveLocationSharing(LiveLocationBottomSheetView.UiModel uiModel, boolean isConsent) {
        if (StringUtils.isLocationEnabled(OlaApp.appContext)) {
            observeRideUpdates();
            rideViewModel.sendConsent("live_location_sharing", !uiModel.isLiveLocationOn(), null, trackRideViewModel.getBookingId());
            consentSheetResult = !uiModel.isLiveLocationOn();
        } else {
            NoGpsState.INSTANCE.getNoGpsEvent().r(Boolean.TRUE);
            dismissPipDialog();
        }
    }

    private void setDriverMarker(MarkerObject markerObject) {
        driverMarker = markerObject;
    }

    private void resetTrackingSession() {
        CommunicationHub.setSession("track ride", CustomerSession.getSessionId());
        // Callbacks are registered first so that a reply to the request has a listener.
        trackRideViewModel.registerCampaignCallbacks();
        trackRideViewModel.requestCampaigns();
    }

    private void startPaymentFlow(int fareTextValue, String currency, String phone, String email, String intentApp, String bookingId, String screenName, PaymentFlowListener paymentListener) {
        RazorpayBasePayload payload = new RazorpayBasePayload(fareTextValue, currency, phone, email, intentApp, bookingId, screenName);
        RazorpayManager.INSTANCE.startIntentPayment(payload, paymentListener);
    }

    /**
     * Frames the cab, its route and the points that matter for the current booking state. In
     * SOFT_ALLOCATION it may instead zoom onto the drop point alone and return before any bounds
     * fit.
     */
    private void fitMapToTrackRide(@NonNull TrackResponseModel trackResponseModel) {
        List<LatLng> points = new ArrayList<>();

        TrackResponseModel.AllocatedCabInfoDetails cabInfoDetails = trackResponseModel.getAllocatedCabDetails();
        if (cabInfoDetails != null && cabInfoDetails.getLocation() != null) {
            points.add(new LatLng(cabInfoDetails.getLocation().getLat(), cabInfoDetails.getLocation().getLng()));
            if (!ObjectsUtils.isEmpty(cabInfoDetails.getPolyline())) {
                routePoints = PolylineDecoder.decode(cabInfoDetails.getPolyline(), 10);
            } else {
                // Reset when the response has no polyline, so a route from an earlier response
                // isn't framed again.
                routePoints = null;
            }
            if (routePoints != null) {
                points.addAll(routePoints);
            }
        }

        String bookingState = trackRideViewModel.getBookingState2();

        if (ObjectsUtils.isNotEmpty(bookingState)) {
            switch (bookingState) {
                case "IN_PROGRESS":
                    if (ObjectsUtils.isNotEmptyList(routePoints2)) {
                        points.addAll(routePoints2);
                    }
                    break;
                case "CALL_DRIVER":
                case "CLIENT_LOCATED":
                    if (ObjectsUtils.isNonNull(dropLatLng)) {
                        points.add(dropLatLng);
                    }
                    break;
                case "SOFT_ALLOCATION":
                    if (ObjectsUtils.isNonNull(dropLatLng)) {
                        points.add(dropLatLng);
                        // Pickup joins the bounds only when GeoUtils.distance to drop is under
                        // 750.0. Otherwise the camera zooms on drop alone. With no configuration
                        // response the code falls through to the bounds fit with drop only.
                        if (ObjectsUtils.isNonNull(pickupLatLng) && GeoUtils.distance(dropLatLng, pickupLatLng) < 750.0) {
                            points.add(pickupLatLng);
                        } else if (ObjectsUtils.isNonNull(appConfig.getConfigurationResponse())) {
                            // Zoom onto the point alone, falling back to a default level when the configured one is unusable
                            double softAllocationDefaultZoom = appConfig.getConfigurationResponse().softAllocationDefaultZoom;
                            // For example, a configured zoom of 0, a negative value or NaN gives
                            // 19.0, while 16.5 is used as is.
                            float zoom = Double.isNaN(softAllocationDefaultZoom) || softAllocationDefaultZoom <= 0 ? 19.0f : (float) softAllocationDefaultZoom;
                            if (mainViewModel7.isOlaMapActive()) {
                                olaMapViewModel.setCameraState(new OlaCameraState.Builder().setTarget(dropLatLng).setZoomLevel(zoom).build());
                            } else {
                                MapMovedOptions mapMovedOptions = new MapMovedOptions.Builder().setTarget(dropLatLng).setAnimated(true).setZoom(zoom).build();
                                mapViewModel.requestMapMoved(mapMovedOptions);
                            }
                            // Returning skips the bounds fit below, which would otherwise override
                            // this zoom.
                            return;
                        }
                    }
                    break;
            }
        }

        boolean fitWithZoomThreshold = false;
        if (cabInfoDetails != null && cabInfoDetails.getLocation() != null) {
            // The threshold applies only when drop is known and the threshold is positive. With a
            // threshold of 500, a cab 400 m from drop takes the isCardOpen duration and one 600 m
            // away takes the default.
            if (dropLatLng != null && cabInfoDetails.getZoomDistanceThreshold() > 0) {
                LatLng driverLatLng = new LatLng(cabInfoDetails.getLocation().getLat(), cabInfoDetails.getLocation().getLng());
                double distanceMeters = MapUtils.getDistanceMeters(driverLatLng, dropLatLng);
                fitWithZoomThreshold = distanceMeters <= cabInfoDetails.getZoomDistanceThreshold();
            }
        }

        if (mainViewModel7.isOlaMapActive()) {
            // An empty bounds list leaves the Ola camera where it is. The MapViewModel path sends
            // the move request regardless.
            if (points.size() > 0) {
                olaMapViewModel.setCameraState(new OlaCameraState.Builder().setBounds(points).build());
            }
        } else {
            MapMovedOptions mapMovedOptions;
            if (fitWithZoomThreshold) {
                mapMovedOptions = new MapMovedOptions.Builder().setBounds(points)
                    .setDuration(isCardOpen(appConfig.isInPIPMode())).setAnimated(true)
                    .build();
            } else {
                mapMovedOptions = new MapMovedOptions.Builder()
                    .setBounds(points)
                    .setDuration((int) StringUtils.dpToPx(10f))
                    .setAnimated(true)
                    .build();
            }
            mapViewModel.requestMapMoved(mapMovedOptions);
        }
    }

    private void updatePickupMarker(LatLng latlng) {

        String etaText = getEtaValue();
        String etaUnit = getEtaUnit();
        String bookingState = trackRideViewModel.getBookingState2();
        boolean isEtaAvailable =  ObjectsUtils.isNotEmpty(etaText) && ObjectsUtils.isNotEmpty(etaUnit);

        // Only CALL_DRIVER, CLIENT_LOCATED and SOFT_ALLOCATION, compared case-insensitively, show
        // a pickup marker. Every other state leaves the map as it is.
        if (!"CALL_DRIVER".equalsIgnoreCase(bookingState) && !"CLIENT_LOCATED".equalsIgnoreCase(bookingState) && !"SOFT_ALLOCATION".equalsIgnoreCase(bookingState)) {
            return;
        }
        if (trackRideViewModel.isInPipMode()) {
            clearRouteOverlays();
            releaseResources();
        }
        refreshPickupViews();
        String allocationType = trackRideViewModel.brandingViewModel.getAllocationType(bookingState);

        // Falls back to a plain pickup marker with no ETA when there is no context. It does the
        // same when the ETA value or unit is missing and the allocation type isn't
        // SOFT_ALLOCATION. Soft allocation still gets the full marker without an ETA.
        if (getContext() == null || (!isEtaAvailable && !"SOFT_ALLOCATION".equalsIgnoreCase(allocationType))) {
            if (ObjectsUtils.isNonNull(latlng)) {
                // Clearing bookingId makes the next call that has an ETA rebuild the marker
                // instead of updating this plain one in place.
                bookingId = null;
                clearRouteOverlays();
                if (mainViewModel7.isOlaMapActive()) {
                    MarkerType type = getPickupMarkerType();
                    olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedPickupPointKey, type).setPosition(latlng).build());
                } else {
                    String pickupEventName = getPickupEventName();
                    RearchUtils.observeOnce(mapViewModel.addMarkerWithId(buildWayPointMarker(pickupEventName, latlng.latitude, latlng.longitude), "track_pickup"), this::setMarkerObject);
                }
            }
            return;
        }

        // The marker is updated in place only when the allocation type matches the one last drawn
        // (kept in bookingId) and a marker exists to update. The Ola map path always counts as
        // having one. Any other change rebuilds the marker from scratch.
        if (ObjectsUtils.isNotEmpty(bookingId) && bookingId.equalsIgnoreCase(allocationType)
            && (mainViewModel7.isOlaMapActive() || ObjectsUtils.isNonNull(activeMarkerView))) {
            if (mainViewModel7.isOlaMapActive()) {
                MarkerType type = getPickupMarkerType();
                String id = fixedPickupPointKey;
                // Removing before adding means the marker under the fixed key is replaced rather
                // than drawn twice.
                olaMapViewModel.removeMarker(id);
                OlaMarkerState.OlaMarkerStateBuilder alterPickupMarker = new OlaMarkerState.OlaMarkerStateBuilder(id, type).setPosition(latlng);

                // The ETA snippet is attached only when an ETA value exists and the trip isn't T2.
                if (etaText != null) {
                    if (!isTripTypeT2()) {
                        alterPickupMarker.setSnippetOptions(buildPipMarkerOptions(allocationType, etaText, etaUnit));
                    }
                }
                olaMapViewModel.addMarker(alterPickupMarker.build());
            } else {
                activeMarkerView.setPosition(latlng);
                activeMarkerView.provideView(view -> {
                    updateEtaViews(allocationType, etaText, etaUnit, view);
                });
            }
        } else {
            clearRouteOverlays();
            if (isSameTrack("request_forwarded")) {
                showPickupLocation(dropLatLng);
            } else {
                showPickupMarker(latlng, etaText, etaUnit, allocationType);
            }

            if (ObjectsUtils.isNonNull(markerLiveData2)) {
                // Observed with the view lifecycle owner, so the observer is dropped when the view
                // is destroyed.
                markerLiveData2.k(getViewLifecycleOwner(), this::setMarkerLayer);
            }
        }
        // Records which allocation type was drawn, so the next call can take the update-in-place
        // branch.
        bookingId = allocationType;
    }

    /**
     * Picks the header for the result of an edit task. A null or empty task type always gets the
     * failure string. On SUCCESS every task type gets the same success string. On failure only
     * repricing and update_drop_waypoints get the edit-drop header.
     */
    private String getEditDropMessage(String taskType, TrackRideInfo.ResultStatus resultStatus) {
        if (ObjectsUtils.isNotEmpty(taskType)) {
            int headerTextResId;
            if (resultStatus == TrackRideInfo.ResultStatus.SUCCESS) {
                switch (taskType) {
                    case "cancel_ride":
                    case "repricing":
                    case "update_drop":
                    case "update_drop_waypoints":
                    default:
                        headerTextResId = com.razorpay.R.string.success;
                }
            } else {
                switch (taskType) {
                    case "cancel_ride":
                    case "update_drop":
                        headerTextResId = com.razorpay.R.string.failure;
                        break;
                    case "repricing":
                    case "update_drop_waypoints":
                        headerTextResId = com.lorvinor.customer.R.string.edit_drop_failure_header;
                        break;
                    default:
                        headerTextResId = com.razorpay.R.string.failure;
                }
            }
            return context.getString(headerTextResId);
        }
        return context.getString(com.razorpay.R.string.failure);
    }

    private void showContent() {
        shimmerLayout.stopShimmer();
        loadingView.setVisibility(View.GONE);
        contentGroup.setVisibility(View.VISIBLE);
    }

    private void showPipDetails(PipDetails pipDetails) {
        setSafetyTextVisible(true);
        setStatusTextWithIcon(pipDetails.getText(), null, com.razorpay.R.color.white);
        setStatusTextColor(com.razorpay.R.color.white);
    }

    private void launchAmazonPayWallet() {
        yoda.rearch.payment.PaymentAnalytics.sendAddWalletClicked("track screen", "amazonpay_wallet");
        AmazonPayWalletIntentRequestObject requestObject = new AmazonPayWalletIntentRequestObject(IntentMode.LINK,
            PaymentParameterProvider.getStandardHeaders(context),
            PaymentParameterProvider.getHeadersForSource(context, "track screen"),
            UserProfile.phoneNumber());
        Intent ise = PaymentReactSdk.getLaunchIntent("amazonpay_wallet", context, requestObject);
        // The result comes back with request code 1020, so the result handling must check for the
        // same code.
        startActivityForResult(ise, 1020);
    }

    private void onInstrumentListLoaded(InstrumentListResponse instrumentListResponse) {
        if (cardContainer != null) {
            // The loaded list itself is not read. Loading only releases the card container's
            // payment manager.
            cardContainer.releasePaymentManager();
        }
    }

    private void startPayment(String bookingId, String screenName) {
        String phone = null;
        String email = null;
        UserProfile userProfile = UserProfile.getInstance();
        if (userProfile != null) {
            phone = userProfile.getPhoneNumber();
            email = userProfile.getUserLoginEmail();
        }
        PaymentCardInfo paymentCardInfo = trackRideViewModel.getPaymentDetails();
        if (ObjectsUtils.isNonNull(paymentCardInfo)) {
            String upiPackage = cardContainer.getUpiIntentPackage(paymentCardInfo.getPaymentMode(), paymentCardInfo.getInstrumentId());
            // Fare text must parse as a whole number. It is multiplied by 100, so "250" is sent as
            // 25000. Nothing starts when there are no payment details.
            startPaymentFlow(Integer.parseInt(trackRideViewModel.getFareText()) * 100, appConfig.getCurrencyCode(),
                phone, email, upiPackage, bookingId, screenName, paymentListener);
        }

    }
    private void onTrackModelChanged(Event<VoiceNoteResponse> voiceNoteResponse) {
        if (voiceNoteResponse != null) {
            VoiceNoteResponse voiceNoteResponse1 = voiceNoteResponse.peekContent();
        }
    }

}
