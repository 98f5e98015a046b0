package com.lorvinor.customer.confirmation.ui;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.EventTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.OfflineContactSender;
import com.lorvinor.customer.booking.callbacks.AnalyticsTracker;
import com.lorvinor.customer.booking.callbacks.CommunicationListener;
import com.lorvinor.customer.booking.callbacks.FareUpdateListener;
import com.lorvinor.customer.booking.contracts.ConfirmationActions;
import com.lorvinor.customer.booking.contracts.ConfirmationCallback;
import com.lorvinor.customer.booking.contracts.ConfirmationListener;
import com.lorvinor.customer.category.data.CategoryProfile;
import com.lorvinor.customer.category.model.CategoryBooking;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.confirmation.model.ConfirmationItem;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.widget.ConfirmationWidget;
import com.lorvinor.customer.confirmation.widget.ExpandableItemView;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.insurance.ui.InsuranceWidget;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapBounds;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.KpCategory;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.booking.BookingDetails;
import com.lorvinor.customer.model.booking.RideCategory;
import com.lorvinor.customer.model.insurance.ConsentActionSheetData;
import com.lorvinor.customer.model.offers.RelatedOffersResponse;
import com.lorvinor.customer.offline.OfflineBookingManager;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.share.models.FixedRouteDetails;
import com.lorvinor.customer.share.models.LocationPoint;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.models.WalkToShareDetail;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.BookingPanelCallback;
import com.lorvinor.customer.ui.LocationCallback;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.ScreenCallback;
import com.lorvinor.customer.ui.widgets.searchbar.DropModes;
import com.lorvinor.customer.ui.widgets.sheet.ActionSheet;
import com.lorvinor.customer.utils.CommonUtils;
import com.lorvinor.customer.widgets.CtaButton;

import campaigns.sdk.core.Campaigns;
import campaigns.sdk.core.request.offers.OffersRequest;
import eventkit.core.params.ParamsProvider;
import it.sephiroth.android.library.tooltip.Tooltip;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import uikit.dialog.base.DialogController;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.utils.StringUtils;

public class ConfirmationFragment extends Fragment
        implements BackPressHandler,
        View.OnClickListener,
        ConfirmationCallback,
        BookingPanelCallback,
        ScreenCallback,
        AbstractRetryFragment.RetryListener,
        RideEstimatePanel.RideEstimateListener,
        ConfirmationListener,
        ConfirmationActions,
        ActionSheet.Listener,
        RideLaterView.RideLaterTimeChangeListener,
        FixedRouteWidget.RouteClickListener,
        LocationCallback,
        DialogController.Callback,
        InsuranceWidget.ConsentListener,
        BookingProfileSelectionFragment.ProfileSelectionListener,
        BookingBlockerSheet.Listener {

    private HashMap<String, RideCategory> categoryBookingParams = new HashMap<>();

    private String confirmResponse;

    protected String selectedCategory;

    private String defaultCategory;

    private BookingDetails bookingDetails;

    private boolean isInForeground;

    protected RideEstimatePanel rideEstimatePanel;

    protected MainActivity mainActivity;

    protected BookingFragment bookingFragment;

    private List<LatLng> polylinePoints = new ArrayList<>();

    private LocationData pickupLocation, dropLocation;

    protected CustomerProfile bookingInfo;

    protected AbstractRetryFragment retryFragment;

    protected CtaButton confirmButton;

    protected FrameLayout hintContainer;

    private boolean hintHidden;

    protected AppConfig bookingState;

    private BookingProfileSelectionFragment profileSelectionFragment;

    private String corpReason, corpExpenseCode;

    private PaymentStatusResponse.PaymentStatus paymentStatus;

    private Tooltip.e_2 tooltip;

    protected PaymentPanelWidget paymentPanel;

    private AnalyticsTracker analyticsTracker;

    private JSONObject extraParams;

    protected Animation slideAnimation;
    private Animation showAnimation;
    private Animation hideAnimation;
    private ObjectAnimator panelAnimator;
    private ObjectAnimator bottomAnimator;
    private List<Marker> markers = new ArrayList<>();
    private FrameLayout bottomContainer2;
    private LinearLayout bottomContainer;
    private EventTracker analytics;
    private String estimateHash, cachedFareId;
    private boolean higherFareAccepted;
    private boolean couponSheetShown;
    private boolean crossSellShown;
    private double locationDeviation;
    private AppComponent serviceLocator;
    private Button bookButton;
    /**
     * Only records the dismissal and does not touch the dialog.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            sheetDismissed = true;
        }
    };
    private android.view.View contentView2;
    private boolean rideNow;
    private RideLaterView rideLaterView;
    private boolean isShareExpressFlow;
    private String fareMessage;
    /**
     * Walking paths drawn by drawWalkToShareRoute are collected here.
     */
    private ArrayList<com.google.android.m4b.maps.model.q> routePolylines = new ArrayList<>();
    private ArrayList<LatLng> actualRoutePoints;
    private ArrayList<LatLng> pickUpWalkPoints, routePoints;
    private boolean confirmInProgress;
    private boolean assignDriverFired;
    private ExpandableItemView autoTipPanel;
    private ExpandableItemView categoryPanel;
    private ConfirmationResponse confirmationResponse;
    private ConfirmationWidget confirmationWidget;

    private Handler delayHandler;

    private BottomSheetDialog bottomSheetDialog;

    /**
     * Names are used as popup tags, for example AUTO_KP.name() in bindPopup.
     */
    public enum ExpandableType {
        TIP, SEAT, AUTO_KP
    }

    /**
     * The map is built each time the provider is invoked, so it reflects selectedCategory at send
     * time, not at creation. sub_category is added only for the "local" category, and only when a
     * share ride cost exists.
     */
    private ParamsProvider<Map<String, String>> getRevisedPriceParams() {
        return () -> {
            Map<String, String> map = new HashMap<>();
            map.put("RevisedPrice", getRevisedPrice(selectedCategory));
            map.put("category", selectedCategory);
            if ("local".equalsIgnoreCase(selectedCategory)) {
                OlaShareRideCost cost = getShareRideCost(confirmationResponse, selectedCategory);
                if (cost != null) {
                    map.put("sub_category", CommonUtils.nullSafe(cost.subCategoryId));
                }
            }
            map.put("cta", getCtaText());
            return map;
        };
    }

    /**
     * The containers must be assigned before this runs, because each animator keeps the target
     * passed here. The panel moves up by 100 and the bottom container moves down by 200 along
     * translationY.
     */
    private void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.slideup);
        hideAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.slidedown);
        panelAnimator = ObjectAnimator.ofFloat(bottomContainer2, "translationY", 0,
                -100);
        bottomAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, 200);

    }

    /**
     * Does nothing unless the fragment is resumed.
     */
    private void zoomInFragment() {
        if (isResumed()) {
            Animation zoomIn = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
            // Delays the zoom-in by 500 ms after it is started.
            zoomIn.setStartOffset(500);
            if (!hintHidden) {
                hintContainer.startAnimation(zoomIn);
            }

            // The listener is attached after startAnimation but before the next frame runs the
            // animation, so its callbacks still fire. When hintHidden is true at start, the
            // animation never starts and this listener never runs. The GONE branch therefore only
            // handles the hint being hidden while the zoom-in is in progress.
            zoomIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (hintHidden) {
                        hintContainer.setVisibility(View.GONE);
                    } else {
                        startPulseAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Existing markers are cleared on every call, even when nothing new is drawn. Device type 0, a
     * missing map controller or empty waypoint data leave the map without waypoint markers.
     */
    private void drawWayPoints() {
        MapController mapController = bookingFragment.getMapController();
        ArrayList<LocationData> wayPointsData = bookingState.getWayPointsData();
        clearMarkers();
        if (DeviceInfo.getInstance(mainActivity).getDeviceType() != 0 &&
                mapController != null && wayPointsData != null && wayPointsData.size() > 0) {

            if(isWayPointEnabled()) {
                for (int i = 0; i < wayPointsData.size(); i++) {
                    LatLng latLng = wayPointsData.get(i).getLatLng();
                    // A point with latitude or longitude exactly 0 is treated as unset and
                    // skipped.
                    if (latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {
                        String addressType = "STOP";
                        if (MapUtils.isDropPoint(i, wayPointsData)) {
                            addressType = "DROP";
                        }
                        addMarker(new LatLng(latLng.latitude,latLng.longitude), mapController, addressType);
                    }
                }
            }
            else {
                // With waypoints disabled, only the last entry is drawn, always as the drop.
                LatLng latLng = wayPointsData.get(wayPointsData.size() - 1).getLatLng();
                if (latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {
                    addMarker(new LatLng(latLng.latitude,latLng.longitude), mapController, "DROP");
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the creating thread, so this must be called
     * on a thread that has one. Only what == 1000 re-enables confirm; other messages are ignored.
     */
    private void createDelayHandler() {
        delayHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1000) {
                    AppLogger.log("Confirm delay : confirm enabled by handler");
                    confirmButton.setEnabled(true);
                }
            }
        };
    }

    /**
     * hideCmsImage runs only after a zoom-out has finished. When the hint is already hidden, no
     * animation starts and hideCmsImage is not called here.
     */
    private void zoomOutFragment() {
        if (isResumed()) {
            Animation zoomOut = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
            if (!hintHidden) {
                hintContainer.startAnimation(zoomOut);
                zoomOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideCmsImage();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * Old overlays are cleared first so a previous route never stays on the map. Only the first
     * drawer that succeeds is used. A fixed route is tried for "fixed" ride types or the share
     * express flow, then walk-to-share. Pickup marker and waypoints are the fallback.
     * drawFixedRoute is only called when the first condition holds, because of short-circuit
     * evaluation.
     */
    private void updateRoutePreview() {
        clearRouteOverlays();
        if (!(("fixed".equalsIgnoreCase(getSelectedCategory().getRideType()) ||
                isShareExpressFlow) && drawFixedRoute())) {
            if (!(("walk_to_share".equalsIgnoreCase(getSelectedCategory().getRideType()) &&
                    drawWalkToShareRoute()))) {
                if (bookingFragment.getMapController() != null) {
                    addMapMarker(bookingFragment.getMapController(), pickupLocation.getLatLng(), R.drawable.map_pick_up_ride_now);
                    drawWayPoints();
                    if (getSelectedCategory().getZoneData() != null && getSelectedCategory().getZoneData().isInsideZone())
                        drawWalkEtaMarker();
                }
            }
        }
    }

    private void setupConfirmationViews() {
        updateData(
                new RideCategory.RideCategoryBuilder(mainActivity)
                        .setCouponCode(consumeCoupon())
                        .setCategoryId(selectedCategory)
                        .setUpFrontCity(getSelectedCategory().isUpFrontFare())
                        .setRideType(getSelectedCategory().getRideType())
                        .setIsShareExpressNewFlow(isShareExpressFlow)
                        .setIsShowAddOnText(getSelectedCategory().isShowAddOnDisplayText())
                        .setPaymentProfile(bookingState.getPaymentProfile())
                        .build()
        );

        bookButton.setOnClickListener(view -> {
            onConfirmAction();
        });

        rideEstimatePanel.setFareUpdateListener(new FareUpdateListener() {
            @Override
            public void onFareChanged(double v) {
                if (paymentPanel != null) {
                    paymentPanel.setFare(v);
                }
            }
        });

        rideEstimatePanel.setBaseCabCategory(defaultCategory);

        boolean hasTipData = getSelectedCategory().getTipList() != null && getSelectedCategory().getTipList().size() > 0;
        if (hasTipData) {
            List<ConfirmationItem> items = toTipItems(getSelectedCategory().getTipList());
            autoTipPanel.setDataSource(items);
            if (getSelectedCategory().getTipList().size() > 0) {
                bindExpandableItem(items.get(0), autoTipPanel);
            }
        } else {
            autoTipPanel.setVisibility(View.GONE);
        }

        if (getSelectedCategory().isKpCategory()) {
            categoryPanel.setLeftDrawable(R.drawable.ic_auto_kp_24);
            categoryPanel.setVisibility(View.VISIBLE);
            categoryPanel.bindPopup(tipSelectionListener, ExpandableType.AUTO_KP.name());
            categoryPanel.setUpdateLeftFieldOnSelection(true);
            categoryPanel.setDataSource(buildKpCategories());
            if (buildKpCategories().size() > 0) {
                bindExpandableItem(buildKpCategories().get(0), categoryPanel);
            }
        } else {
            categoryPanel.setVisibility(View.GONE);
        }

        paymentPanel.setSourceScreen("Booking Confirm");
        paymentPanel.setPaymentWidgetCallbacks(paymentListener);
        paymentPanel.setCommunicationListener(new CommunicationListener() {
            @Override
            public void onMessage(String message) {
                // The tooltip is shown only when the message changes. An empty or null message
                // cancels the toast. fareMessage is updated on every call, so repeating the same
                // message shows nothing new.
                if (StringUtils.isNotEmpty(message) && !message.equals(fareMessage)) {
                    showTooltip(message);
                } else if (TextUtils.isEmpty(message)) {
                    cancelToast();
                }
                fareMessage = message;
            }
        });
        // The cast picks the setCabCategory overload that takes a String.
        paymentPanel.setCabCategory(selectedCategory, (String) null);

        // The panel is only ever made visible here, never hidden, so it keeps its earlier
        // visibility when these checks fail.
        if ((bookingState.getPaymentDetails() != null) && getSelectedCategory().isPaymentAllowed()) {
            paymentPanel.setVisibility(View.VISIBLE);
        }

        // Ride-now hides the ride-later picker and contentView2. Ride-later shows both and listens
        // for time changes.
        rideNow = getSelectedCategory().isRideNow();
        if (rideNow) {
            rideLaterView.setVisibility(View.GONE);
            contentView2.setVisibility(View.GONE);

        } else {
            rideLaterView.setVisibility(View.VISIBLE);
            contentView2.setVisibility(View.VISIBLE);
            rideLaterView.setPickupTime(getSelectedCategory().getPickupTime());
            rideLaterView.setRideLaterTimeChangeListener(this);
        }
        // Waypoint directions are requested before the route preview is drawn.
        if(isWayPointEnabled())
            requestWayPointDirections();
        onFareUpdated(getCategoryBooking(selectedCategory));
        updateRoutePreview();
        applyCityPeakPrice();

        // With no response yet, an estimate is requested when there is a drop or the fare estimate
        // was already viewed. In the else branch dropLocation is null, so hasInitialLocation()
        // always passes false there.
        if (confirmationResponse == null) {
            if (dropLocation != null || bookingState.isFareEstimateViewed()) {
                requestFareEstimate();
                // The fare id is captured right after the request is issued.
                cachedFareId = getFareId();
            } else {
                rideEstimatePanel.updateEstimate(null, categoryBookingParams, selectedCategory, hasInitialLocation());
            }
        } else {
            if (StringUtils.isNotEmpty(confirmationResponse.status) && "SUCCESS".equalsIgnoreCase(confirmationResponse.status)) {
                estimateHash = getCartId2();
                sendFareIntentEvent();

                // When a consent sheet is shown, the insurance fields are tracked as "no", "no".
                // Otherwise they are "yes", "yes" with consent and "no", "NA" without.
                ConsentActionSheetData insuranceConsentData = getInsuranceConsentData();
                if (insuranceConsentData != null) {
                    showConsentSheet(insuranceConsentData);
                    analyticsTracker.trackConfirmationShown(true, "no", "no", rideNow);
                } else {
                    boolean hasInsuranceConsent = hasAddOnConsent("insurance");
                    analyticsTracker.trackConfirmationShown(true, hasInsuranceConsent ? "yes" : "no", hasInsuranceConsent ? "yes" : "NA", rideNow);
                }
            } else {
                analyticsTracker.trackConfirmationShown(false, "NA", "NA", rideNow);
            }
            // Confirm is enabled whenever a response exists, whether or not its status is SUCCESS.
            confirmButton.setEnabled(true);
            // The payment panel needs a drop action exactly when no drop location is set.
            paymentPanel.setDropActionNeeded(dropLocation == null);
            refreshConfirmationView();
        }
    }

    /**
     * Requires confirmationResponse to be non-null and acts only when it carries estimates. An
     * empty custom code marks the session coupon as not applied.
     */
    private void applyCoupon() {
        if (confirmationResponse.estimates != null) {
            if (TextUtils.isEmpty(getCustomCode())) {
                updateCouponButton();
                serviceLocator.getUserSession().setCouponApplied(false);
            } else {
                applyCouponResponse(getCustomCode(), getCouponDisplayText());
                serviceLocator.getUserSession().setCouponApplied(true);
            }
        }
    }

    /**
     * Missing when a mode is "mandatory" (any case) and its value is null or empty. Either field
     * alone is enough.
     */
    private boolean isCorpDetailsMissing() {
        return ("mandatory".equalsIgnoreCase(serviceLocator.getUserSession().getCorpReasonMode()) && TextUtils.isEmpty(corpReason))
                || ("mandatory".equalsIgnoreCase(serviceLocator.getUserSession().getCorpExpenseCodeMode())
                && TextUtils.isEmpty(corpExpenseCode)) ;
    }

    /**
     * Returns without sending when the pickup or its LatLng is missing.
     */
    private void bookOffline() {
        if (pickupLocation == null || pickupLocation.getLatLng() == null) return;
        new OfflineBookingManager(mainActivity);
        OfflineContactSender offlineContactSender = new OfflineContactSender(
                bookingInfo.getOfflineContactNumber(),
                bookingInfo.getOfflineMessageText()
        );
        offlineContactSender.send(mainActivity);
    }

    private boolean isCorporateCategory() {
        return "corporate".equalsIgnoreCase(getProfileType());
    }

    /**
     * Checks isAdded first, then requires bottomSheetDialog and the parent fragment to be
     * non-null. A visible profile picker, retry screen, coupon sheet or "apply_coupon_fragment"
     * blocks any new dialog.
     */
    private boolean canShowDialog() {
        if (!isAdded() || (profileSelectionFragment != null && profileSelectionFragment.isVisible())
                || bottomSheetDialog.isShowing()) {
            return false;
        }
        Fragment fragment = getParentFragment().getChildFragmentManager().findFragmentByTag("apply_coupon_fragment");
        return ((retryFragment == null || !retryFragment.isVisible())) && !couponSheetShown
                && (fragment == null || !fragment.isVisible());
    }

    private boolean hasInitialLocation() {
        return dropLocation != null;
    }

    /**
     * The tooltip reference is cleared only if it was showing. The location deviation is reset
     * both here and in bookingState.
     */
    private void dismissTooltip2() {
        if (tooltip != null && tooltip.isShown()) {
            tooltip.hide();
            tooltip = null;
        }
        if (slideAnimation != null)
            slideAnimation.setAnimationListener(null);
        locationDeviation = 0;
        bookingState.setLocationDeviation(0);
    }

    /**
     * Compares the drop mode case-insensitively. It is false when there is no booking or profile
     * for the selected category.
     */
    private boolean isDropModeNone() {
        CategoryBooking bookingCategory = getCategoryBooking(selectedCategory);
        if (bookingCategory != null) {
            CategoryProfile profile = bookingCategory.getProfile();
            if (profile != null) {
                CategoryConfig config = profile.getCategoryConfig();
                return DropModes.NONE.toString().equalsIgnoreCase(config.getDropMode());
            }
        }
        return false;
    }

    /**
     * Draws nothing itself. It fills the point lists and returns true only when the estimate,
     * route source, pickup LatLng and drop are all present. With a route destination,
     * pickUpWalkPoints is [pickup, source], routePoints is [drop, destination] and
     * actualRoutePoints is [pickup, source, drop, destination]. Without a destination, the last
     * entry of the last two lists is dropped.
     */
    private boolean drawFixedRoute() {
        if (confirmationResponse != null && confirmationResponse.estimates != null) {
            CategoryEstimate estimate = confirmationResponse.estimates.get(selectedCategory);
            if (estimate != null) {
                FixedRouteDetails fixedRouteDetails = estimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                if (fixedRouteDetails != null && fixedRouteDetails.fixedRoute != null && fixedRouteDetails.fixedRoute.route.source != null
                        && pickupLocation.getLatLng() != null && fixedRouteDetails.fixedRoute.route.source.getLatLng() != null && dropLocation != null){
                    updateData(fixedRouteDetails);

                    pickUpWalkPoints = new ArrayList<>();
                    pickUpWalkPoints.add(pickupLocation.getLatLng()); //Pick-up Lat/Lng
                    pickUpWalkPoints.add(fixedRouteDetails.fixedRoute.route.source.getLatLng());

                    routePoints = new ArrayList<>();
                    routePoints.add(dropLocation.getLatLng()); // drop-lat lng
                    actualRoutePoints = new ArrayList<>();
                    actualRoutePoints.add(pickupLocation.getLatLng()); //Pick-up Lat/Lng
                    actualRoutePoints.add(fixedRouteDetails.fixedRoute.route.source.getLatLng());
                    actualRoutePoints.add(dropLocation.getLatLng()); // drop-lat lng
                    LocationPoint locationPoint = fixedRouteDetails.fixedRoute.route.destination;
                    if (locationPoint != null) {
                        routePoints.add(fixedRouteDetails.fixedRoute.route.destination.getLatLng()); // route drop lat/lng
                        actualRoutePoints.add(fixedRouteDetails.fixedRoute.route.destination.getLatLng());
                    }

                    // Assigns a reference, not a copy, so later changes to polylinePoints also
                    // change pickUpWalkPoints.
                    polylinePoints = pickUpWalkPoints;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only with waypoints enabled and at least two entries.
     */
    private boolean hasMultipleWayPoints(){
        return isWayPointEnabled() && bookingState.getWayPointsData() != null && bookingState.getWayPointsData().size() > 1;
    }

    private boolean isPoolRide() {
        CategoryBooking bookingCategory = getCategoryBooking(selectedCategory);
        if (bookingCategory != null) {
            return bookingCategory.getProfile().isPool();
        }
        return false;
    }

    /**
     * Clears polylinePoints in place. After drawFixedRoute has run, polylinePoints is the same
     * list object as pickUpWalkPoints, so this also empties pickUpWalkPoints. This returns true
     * whenever walkToShareDetail is present, even if neither pickup nor drop is set.
     */
    private boolean drawWalkToShareRoute() {
        if (confirmationResponse != null && confirmationResponse.estimates != null) {
            CategoryEstimate estimate = confirmationResponse.estimates.get(selectedCategory);
            if (estimate != null) {
                FixedRouteDetails fixedRouteDetails = estimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                if (fixedRouteDetails != null) {
                    WalkToShareDetail walkToShareDetail = fixedRouteDetails.walkToShareRoute;
                    polylinePoints.clear();
                    if (walkToShareDetail != null) {
                        MapController mapController = bookingFragment.getMapController();
                        if (walkToShareDetail.pickup != null) {
                            polylinePoints.add(walkToShareDetail.pickup.getLatLng());
                            // A walking path and extra marker are drawn only when the walk point
                            // differs from the pickup.
                            if (walkToShareDetail.walkToSharePickup != null && !walkToShareDetail.pickup.equals(walkToShareDetail.walkToSharePickup)) {
                                polylinePoints.add(walkToShareDetail.walkToSharePickup.getLatLng());
                                com.google.android.m4b.maps.model.q route = MapUtils.drawWalkingPath(mapController, walkToShareDetail.pickup.getLatLng(),
                                        walkToShareDetail.walkToSharePickup.getLatLng(), getContext());
                                if (route != null) {
                                    routePolylines.add(route);
                                }
                                addMapMarker(mapController, walkToShareDetail.walkToSharePickup.getLatLng(),
                                        R.drawable.map_pick_up_ride_now);
                                addCategoryMarker(mapController, walkToShareDetail.pickup.getLatLng(), R.drawable.ic_path_snap_marker);
                            } else {
                                addMapMarker(mapController, walkToShareDetail.pickup.getLatLng(),
                                        R.drawable.map_pick_up_ride_now);

                            }
                        }

                        if (walkToShareDetail.drop != null) {
                            polylinePoints.add(walkToShareDetail.drop.getLatLng());
                            if (walkToShareDetail.walkToShareDrop != null && !walkToShareDetail.drop.equals
                                    (walkToShareDetail.walkToShareDrop)) {
                                polylinePoints.add(walkToShareDetail.walkToShareDrop.getLatLng());
                                // The drop walking path runs from walkToShareDrop to drop, the
                                // reverse of the pickup path.
                                com.google.android.m4b.maps.model.q route = MapUtils.drawWalkingPath(mapController, walkToShareDetail.walkToShareDrop.getLatLng(),
                                        walkToShareDetail.drop.getLatLng(), getContext());
                                if (route != null) {
                                    routePolylines.add(route);
                                }
                                addMapMarker(mapController, walkToShareDetail.walkToShareDrop.getLatLng(),
                                        R.drawable.ic_path_snap_drop_marker);
                                addCategoryMarker(mapController, walkToShareDetail.drop.getLatLng(), R.drawable.ic_go_point);

                            } else {
                                addMapMarker(mapController, walkToShareDetail.drop.getLatLng(),
                                        R.drawable.ic_path_snap_drop_marker);

                            }
                        }
                        // The camera fits every collected point, covering both walk legs.
                        MapBounds.Builder builder = new MapBounds.Builder();
                        builder.includeAll(polylinePoints);
                        mapController.animateToBounds(builder.build());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Enabled if any one of the three outstation flags is set.
     */
    private boolean isOutstationEnabled() {
        CategoryConfig outstationConfig = getCityConfig("outstation");
        return outstationConfig != null && (outstationConfig.isContinueEnabled() || outstationConfig.isRideLaterEnable() ||
                outstationConfig.isRideNowEnable());
    }

    /**
     * Fetches only when a booking exists for the selected category, and always bypasses cached
     * offers.
     */
    private void fetchRelatedOffers() {
        if (getCategoryBooking(selectedCategory) != null) {
            OffersRequest request = new OffersRequest().setSource("related_offers", "offers_screen")
                    .setCategoryIds(new String[]{selectedCategory})
                    .setForceRefresh(true);
            Campaigns.fetch(request, fareEstimateCallback, RelatedOffersResponse.class);
        }
    }

    /**
     * A payment status counts as an error only when it carries a non-empty message.
     */
    private boolean hasPaymentError() {
        return paymentStatus != null && StringUtils.isNotEmpty(paymentStatus.message);
    }

    /**
     * Returns an empty list when the category has no KP categories.
     */
    private List<ConfirmationItem> buildKpCategories() {
        List<ConfirmationItem> itemList = new ArrayList<>();
        List<KpCategory> data = getSelectedCategory().getKPCategories();
        if (StringUtils.hasItems(data)) {
            for (KpCategory item : data) {
                ConfirmationItem confirmItem = new ConfirmationItem();
                confirmItem.mValue = item.getId();
                confirmItem.mLeftText = item.getDisplayName();
                itemList.add(confirmItem);
            }
        }
        return itemList;
    }

    /**
     * True if a booking exists for either "share" or "fixed_route".
     */
    private boolean isSharedOrFixed() {
        return getCategoryBooking("share") != null || getCategoryBooking("fixed_route") != null;
    }
}
