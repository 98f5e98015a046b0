package com.lorvinor.customer.confirmation.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.apsalar.sdk.Apsalar;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.addon.service.AddOnService;
import com.lorvinor.customer.addon.widget.WidgetController;
import com.lorvinor.customer.analytics.EventTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.model.UpSellData;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.handlers.payment.ErrorMapper;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.booking.BookingType;
import com.lorvinor.customer.network.CrashReporter;
import com.lorvinor.customer.network.builder.NetworkBuilderFactory;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.rental.ui.RentalConfirmationFragment;
import com.lorvinor.customer.ride.booking.CategoryBooking;
import com.lorvinor.customer.ride.booking.MapHost;
import com.lorvinor.customer.share.models.FixedRouteDetails;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.models.Route;
import com.lorvinor.customer.share.models.WalkToShareDetail;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.tip.analytics.TipAnalytics;
import com.lorvinor.customer.tip.callbacks.TipAmountListener;
import com.lorvinor.customer.tip.callbacks.TipPanelListener;
import com.lorvinor.customer.tip.callbacks.TipSelectionListener;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.ApplyCouponFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.CategorySelectionListener;
import com.lorvinor.customer.ui.ConfirmationPanelListener;
import com.lorvinor.customer.ui.CouponResultListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.PaymentResultHandler;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.toolbar.ToolbarController;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.NetworkUtils;
import com.lorvinor.customer.widgets.CtaButton;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import v2.analytics.EventLogger;
import v2.directions.DirectionsApi;
import v2.kit.sheets.ActionSheetController;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.utils.StringUtils;

public class ConfirmationFragment extends Fragment
        implements BackPressHandler,
        View.OnClickListener,
        TipSelectionListener,
        CategorySelectionListener,
        ConfirmationPanelListener,
        AbstractRetryFragment.RetryListener, RideEstimatePanel.RideEstimateListener, TipPanelListener, TipAmountListener,
        ToolbarController.Listener, RideLaterView.RideLaterTimeChangeListener, FixedRouteWidget.RouteClickListener, CouponResultListener,
        BookingProfileSelectionFragment.ProfileSelectionListener, WidgetController.Listener, ActionSheetController.Listener, BookingBlockerSheet.Listener {

    private static final String CLASS_NAME = ConfirmationFragment.class.getName();

    private static final String SCREEN_KEY = "screen";

    private static final String KP = "KP_Category";

    private ConfirmationResponse confirmationResponse, confirmationStatus;

    protected String couponCode;

    protected MainActivity mainActivity;

    protected CtaButton confirmButton;

    protected String selectedCategory;

    protected PaymentPanelWidget paymentPanel;

    private LinearLayout bottomContainer;

    protected CustomerProfile bookingInfo;

    protected BookingFragment bookingFragment;

    protected ToolbarController estimatePresenter;

    private EventTracker analytics;

    private TipAnalytics analyticsTracker;

    protected Animation slideAnimation;

    private AbstractRetryFragment.Actions retryAction;

    private DialogHelper2 dialogHelper;

    private ConfigurationResponse configurationResponse;

    private String defaultCategory;

    private AppComponent serviceLocator;

    private JSONObject extraParams;

    private BookingRequest bookingRequest;

    private boolean rideNow;

    protected AppConfig bookingState;

    private DirectionsApi directionsApi;

    private boolean isPickupCorrecting;

    protected LocationButton locationButton;

    private LinearLayout bottomLayout;

    private String corpExpenseCode;

    private boolean couponSheetShown;

    private JSONArray poorGpsLocations = new JSONArray();

    private boolean isShareExpressFlow;

    private UpSellData rideLaterModel;

    private String encodedPolyline;

    private String lowGpsMajorMessage, lowGpsMinorMessage;

    private String fareBreakdownTag;

    private String estimateHash;

    private String cachedFareId;

    private List<Marker> markers = new ArrayList<>();

    private LocationData dropLocation;

    private String corpReason;

    private String corpRideComment;

    private LocationData pickupLocation;

    private SingleLineSnackBar snackBar;

    private boolean crossSellShown;
    private PaymentStatusResponse.PaymentStatus paymentStatus;
    private FixedRouteWidget fixedRouteWidget;
    private boolean sheetDismissed;
    private SoftBlockAttributes softBlockData;
    private boolean higherFareAccepted;
    private PeakPricingSheet etaHandler;
    private ArrayList<com.google.android.m4b.maps.model.q> routePolylines = new ArrayList<>();
    public String dqBookingId;
    private AddOnService addOnService;
    private boolean bookingBlockerDismissed;
    private String crossSellCatId;
    private String upSellCategoryId;
    private double surgeMultiplier;

    public enum UpSellEventType {
        SHOWN,
        CLICKED,
        DISMISSED,
        NOT_SHOWN
    }

    /**
     * A pending cross-sell result takes precedence. The payment panel path runs only when no
     * cross-sell is shown and a panel exists. Payment status is stored before dispatching to the
     * profile listener.
     */
    @Override
    public void handleIntentResult(Intent result, boolean isSuccessful) {

        if (crossSellShown) {
            if (isSuccessful) {
                markCrossSellShown(true);
            } else {
                ErrorMapper.showError(result, dialogHelper, getContext());
            }
        } else if (paymentPanel != null) {
            if (isSuccessful) {
                paymentPanel.reloadPaymentOptions();
                PaymentResultHandler paymentHandler = new PaymentResultHandler(getContext(), result);
                paymentStatus = paymentHandler.getPaymentStatus();
                paymentHandler.dispatch(this.profileSelectionListener);
            } else {
                ErrorMapper.showError(result, dialogHelper, getContext());
            }
        }
    }

    /**
     * The up-sell snack bar shows only when allowed, when a ride-later model exists, and when no
     * fare expiry sheet is up. Each showing is tracked as SHOWN.
     */
    public void showUpSell(Bitmap bitmap) {
        if (shouldShowSnackBar() && rideLaterModel != null &&
                !hasFareExpirySheet()) {
            String text = rideLaterModel.displayText;
            String ctaText = rideLaterModel.ctaText;
            String ruleId = rideLaterModel.ruleId;
            snackBar.setContentWithRuleId(text, ctaText, bitmap, ruleId);

            snackBar.show(CLASS_NAME);
            trackUpSellEvent(UpSellEventType.SHOWN);
        }
    }

    /**
     * The "request booking shown" event is logged before the retry fragment is created.
     */
    protected AbstractRetryFragment createRetryFragment(CategoryBooking categoryBooking) {
        logRequestBookingShown();
        return categoryBooking.createRetryFragment(bookingRequest, this);
    }

    /**
     * Padding is reset to zero, then the camera centres on the pickup at zoom 15.7. For device
     * type 0 this happens only when animateCamera is set.
     */
    private void adjustMapCamera(boolean animateCamera, View bottomView) {

        bookingFragment.getMapController().setPadding(0, 0, 0, 0);
        int deviceType = DeviceInfo.getInstance(mainActivity)
                .getDeviceType();
        if (deviceType == 0) {
            if (animateCamera) {
                MapController controller = bookingFragment.getMapController();
                RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                builder.target(pickupLocation.getLatLng());
                builder.zoom(15.7f);
                controller.animateCamera(builder.build());
            }
        } else if (bookingFragment.getMapController() != null) {
            MapController controller = bookingFragment.getMapController();
            RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
            builder.target(pickupLocation.getLatLng());
            builder.zoom(15.7f);
            controller.animateCamera(builder.build());
        }

    }

    /**
     * The order of checks matters: an instrument needing setup opens the payment sheet first, and
     * a count of zero or less shows the no-instrument dialog. Only after both pass are pending
     * pre-book requests cancelled and booking continues.
     */
    private void confirmBooking(final BookingType bookingType) {

        if (paymentPanel.hasSetupOption()) {
            analytics.trackEvent("card_setup_debug", Collections.singletonMap(SCREEN_KEY, "showing card setup dialog"));
            paymentPanel.openPaymentSheet("Booking Confirm");
        } else if (paymentPanel.getAvailableInstrumentCount() <= 0) {
            analytics.trackEvent("card_setup_debug", Collections.singletonMap(SCREEN_KEY, "showing no instrument dialog"));
            paymentPanel.showNoInstrumentsDialog();
        } else {
            serviceLocator.cancelRequests("pre_book_tag");
            hideCmsImage();
            // rental bookings are confirmed on the package screen
            if ("local".equalsIgnoreCase(selectedCategory)) {
                RentalConfirmationFragment fragment = RentalConfirmationFragment.newInstance(this.buildCrossSellRequest(getCostFor(this.confirmationResponse, selectedCategory)));
                bookingFragment.showConfirmDialog(fragment, selectedCategory);
            } else {
                if (!needsPickupCorrection()) {
                    showCorpRideReason(true);
                } else {
                    /* if outstanding is present then show blocking dialog */
                    if (confirmationResponse != null && StringUtils.isNotEmpty(confirmationResponse.outStandingAmountText)) {
                        if (!dialogHelper.isShowing()) {
                            showCancellationFeeDialog();
                        }
                    } else {
                        paymentPanel.refreshInstruments();
                        // The button stays disabled while booking proceeds. The bookRide paths
                        // that stop at a sheet enable it again.
                        confirmButton.setEnabled(false);
                        bookRide(getSurchargeType(), getCategorySurcharge(), bookingType);
                        // Auto-tip is tracked only for a non-empty tip other than the exact string
                        // "0".
                        if (getCurrentFareEstimate().mTip != null && StringUtils.isNotEmpty(getCurrentFareEstimate().mTip) && !"0".equalsIgnoreCase(getCurrentFareEstimate().mTip)) {
                            analyticsTracker.
                                    trackTipEvent("Auto Tip Booking Confirmed", getCurrentFareEstimate().mTip,
                                            bookingInfo, pickupLocation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the response, its add-on map or the selected category's entry is missing.
     */
    private ConfirmationResponse.AddOnData getAddOnData(ConfirmationResponse confirmationResponse) {
        if (confirmationResponse != null && confirmationResponse.addOnsData != null && confirmationResponse.addOnsData.get(selectedCategory) != null) {
            return confirmationResponse.addOnsData.get(selectedCategory);
        }
        return null;
    }

    /**
     * One marker per position: a second call at the same LatLng adds nothing. The marker's tag
     * holds its text, and markers tracks every marker added.
     */
    protected void addMarker(LatLng latLng, MapController controller, String markerText) {
        if (!hasMarkerAt(latLng)) {
            Marker marker = MapUtils.addMarker(controller, new MarkerOptions().position(latLng).
                    icon(MapUtils.createMarkerIcon(getActivity(), markerText)));
            if (marker != null) {
                marker.setTag(markerText);
                markers.add(marker);
            }
        }
    }

    /**
     * Rental ("local") coupons carry the package name and sub-category of the selected cost. Both
     * are null when no cost exists. Other categories use zone data and seat count.
     */
    private ApplyCouponFragment createCouponFragment(CategoryBooking categoryBooking, Bundle args) {
        if ("local".equalsIgnoreCase(selectedCategory)) {
            OlaShareRideCost cost = getCostFor(confirmationResponse, selectedCategory);
            String subCategoryId;
            String packageName;
            if (cost != null) {
                packageName = cost.packageName;
                subCategoryId = cost.subCategoryId;
            } else {
                subCategoryId = null;
                packageName = null;
            }
            return ApplyCouponFragment.newConfirmationFragment(categoryBooking.getRequestContext().getUserId(), getSelectedCategory().getPickupTime(), couponCode, args, subCategoryId, isCorporateCategory(), packageName, rideNow);
        }
        return ApplyCouponFragment.newZoneConfirmationFragment(
                categoryBooking.getRequestContext().getUserId(), getSelectedCategory().getPickupTime(), couponCode,
                args, getSelectedCategory().getZoneData(),
                getCurrentFareEstimate().mSeatCount,
                isCorporateCategory(),
                isPoolRide(),
                getShareRideType());
    }

    /**
     * Returns null when there are no estimates or none for the category. A server-sent fareText is
     * preferred over a locally formatted cost.
     */
    private String getFareText(String category, ConfirmationResponse confirmationResponse) {
        String fareText = null;
        if (confirmationResponse != null && confirmationResponse.estimates != null && !confirmationResponse.estimates.isEmpty()) {
            if (confirmationResponse.estimates.get(category) == null) {
                return null;
            }
            OlaShareRideCost cost = getCostFor(confirmationResponse, category);
            if (cost != null) {
                fareText = StringUtils.isNotEmpty(cost.fareText) ? cost.fareText : formatCost(cost);
            }
        }
        return fareText;
    }

    /**
     * The response's currency string wins over the app's currency symbol, with no separator. For
     * example, "Rs" and "120" give "Rs120". The result is empty when there is no response or no
     * cost.
     */
    private String formatCost(OlaShareRideCost cost) {
        return (confirmationResponse != null && StringUtils.isNotEmpty(cost.getCost()))
                ? ((StringUtils.isNotEmpty(confirmationResponse.mCurrencyString) ?
                confirmationResponse.mCurrencyString : bookingState.getCurrencySymbol())
                + cost.getCost()) : "";
    }

    public void bookRide(String surchargeType,
                         String surchargeValue,
                         BookingType bookingType) {

        // A null pickup always aborts, and only that case is sent to the crash reporter. A null
        // drop aborts only for share, fixed_route, local_auto and the KP category. Dismissing the
        // alert leaves the screen via onBackPressed.
        if ((this.pickupLocation == null || this.dropLocation == null) &&
                (("share".equalsIgnoreCase(getSelectedCategory().getCategoryId()) ||
                        "fixed_route".equalsIgnoreCase(getSelectedCategory().getCategoryId()) ||
                        "local_auto".equalsIgnoreCase(getSelectedCategory().getCategoryId()) ||
                        KP.equalsIgnoreCase(getSelectedCategory().getCategoryId())
                ) || this.pickupLocation == null)) {
            if (this.pickupLocation == null) {
                CrashReporter.report(getContext(), "pickup location null");
            }
            dialogHelper.showAlert("Failure", "Something went wrong.", "OK");
            dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                @Override
                public void onDismiss() {
                    ConfirmationFragment.this.mainActivity.onBackPressed();
                }
            });
            return;
        }
        Location currentLocation = ((BookingFragment) getParentFragment()).getCurrentLocation();
        serviceLocator.cancelRequests("upsell_image_download_tag");

        if (snackBar.isShowing()) {
            snackBar.dismiss();
        }

        CategoryBooking categoryBooking;

        categoryBooking = getCategoryBooking(selectedCategory);

        // The low-GPS check runs only on the first attempt (isPickupCorrecting is false), only for
        // a pickup outside the category's zone, and only when the location type is "CURRENT" and a
        // fix exists. After correction has started, the next confirm skips this block and is sent
        // with isProceedBooking set to true.
        if (!isPickupCorrecting && getSelectedCategory().getZoneData() != null &&
                !getSelectedCategory().getZoneData().isInsideZone()) {

            if ("CURRENT".equalsIgnoreCase(bookingFragment.getLocationType()) && currentLocation != null) {
                // Accuracy is Android's radius in metres. The limit defaults to 1000 unless the
                // config gives a positive value. For example, a fix with accuracy 1200 and no
                // config triggers correction, while a config value of 1500 lets the same fix
                // through.
                long maxLowGpsDistance = 1000;
                if (configurationResponse != null && configurationResponse.mGpsAccuracyLevel > 0) {
                    maxLowGpsDistance = configurationResponse.mGpsAccuracyLevel;
                }
                if (currentLocation.getAccuracy() > maxLowGpsDistance && categoryBooking != null && categoryBooking.isLowGpsCheckEnabled()) {
                    /** Give suggestion to user for locating */
                    setActiveCategoryIndex(8);
                    // Entering pickup correction keeps a copy of the current estimates in
                    // confirmationStatus and of estimateHash in fareBreakdownTag. couponSheetShown
                    // marks that copy as the one to use when the corrected booking is finally sent
                    // (see the choice made before showFragment below).
                    isPickupCorrecting = true;
                    couponSheetShown = true;
                    confirmationStatus = confirmationResponse;
                    fareBreakdownTag = estimateHash;
                    estimatePresenter.setTitle(getString(R.string.verify_pickup));
                    estimatePresenter.show();
                    showWithAnimation(bottomContainer);
                    hideWithAnimation(bottomLayout);
                    String majorMessage = StringUtils.isNotEmpty(lowGpsMajorMessage) ? lowGpsMajorMessage : getString(R.string.low_gps_major);
                    String minorMessage = StringUtils.isNotEmpty(lowGpsMinorMessage) ? lowGpsMinorMessage : getString(R.string.low_gps_minor);
                    setTitleTexts(majorMessage, minorMessage);
                    HashMap<String, String> extraParams = new HashMap<>();
                    extraParams.put("city", getSelectedCategory().getCurrentCity());
                    extraParams.put("session_id", AppConfig.getSessionId());
                    extraParams.put("category_requested", selectedCategory);
                    extraParams.put("user_lat", String.valueOf(currentLocation.getLatitude()));
                    extraParams.put("user_lng", String.valueOf(currentLocation.getLongitude()));
                    extraParams.put("user_accuracy", String.valueOf(currentLocation.getAccuracy()));
                    // Each low-GPS detection appends three strings (lat, lng, accuracy) to
                    // poorGpsLocations. This method never clears the array, so repeated detections
                    // accumulate and are all sent through poorGpsLocation().
                    poorGpsLocations.put(String.valueOf(currentLocation.getLatitude()));
                    poorGpsLocations.put(String.valueOf(currentLocation.getLongitude()));
                    poorGpsLocations.put(String.valueOf(currentLocation.getAccuracy()));
                    if (pickupLocation != null && pickupLocation.getLatLng() != null) {
                        extraParams.put("pickup_lat", String.valueOf(pickupLocation.getLatLng().latitude));
                        extraParams.put("pickup_lng", String.valueOf(pickupLocation.getLatLng().longitude));
                    }
                    extraParams.put("Entry point", "Booking confirm click");

                    EventLogger.logEvent("Pickup correction screen shown", extraParams);
                    showLowGpsTooltip(bottomContainer);
                    bookingFragment.resetBookingState();
                    adjustMapCamera(true, bottomContainer);
                    bookingFragment.queryCurrentAddress(categoryBooking.getRequestContext().getCurrentLatLng());
                    // No booking is placed on this path. The user stays on the verify-pickup
                    // screen until confirm is pressed again.
                    return;
                }
            }
        }

        if (isPickupCorrecting) {
            EventLogger.logEvent("Pickup correction confirm clicked", buildLocationParams());
        }
        OlaShareRideCost rideCost = getRideCost();
        // For ride now, the peak pricing sheet appears only until a higher fare is accepted, and
        // only for a total-fare category with no initial location whose booking reports peak
        // pricing. The confirm button is re-enabled because confirmBooking disabled it before
        // calling here.
        if (!higherFareAccepted && !hasInitialLocation() && getSelectedCategory() != null && isTotalFareCategory(selectedCategory) && rideNow && categoryBooking != null && categoryBooking.isPeakPricing()) {
            this.etaHandler = new PeakPricingSheet(getContext(), new WeakReference<>(peakSheetListener), selectedCategory, hasInitialLocation(), bookingState.isFareEstimateViewed(), isTotalFareCategory(selectedCategory), rideNow, rideCost);
            this.etaHandler.render();
            showContentSheet(this.etaHandler.getView(), true, notNowDismissListener);
            trackPeakPanel(categoryBooking.isPeakPricing(), "Ride now");
            confirmButton.setEnabled(true);
            return;
        } else if (!rideNow && !higherFareAccepted) {
            if (rideCost != null && StringUtils.isNotEmpty(rideCost.peakSheetText)) {
                this.etaHandler = new PeakPricingSheet(getContext(), new WeakReference<>(peakSheetListener), selectedCategory, hasInitialLocation(), bookingState.isFareEstimateViewed(), isTotalFareCategory(selectedCategory), rideNow, rideCost);
                this.etaHandler.render();
                showContentSheet(this.etaHandler.getView(), true, notNowDismissListener);
                trackPeakPanel(true, "Ride later");
                confirmButton.setEnabled(true);
                return;
            }
        }
        softBlockData = bookingInfo.getSoftBlockData();
        // sheetDismissed keeps the soft block from appearing again after the user has dismissed it
        // once.
        if (softBlockData != null && !sheetDismissed && isSoftBlockEligible(softBlockData)) {
            showSoftBlock(softBlockData);
            confirmButton.setEnabled(true);
            return;
        }
        // The booking blocker is checked only while it has not been dismissed. Its early return
        // leaves the confirm button as confirmBooking left it.
        if (confirmationResponse != null && !bookingBlockerDismissed) {
            final BookingBlockerSheetData bookingBlocker = getBookingBlocker(confirmationResponse.bookingBlockerSheet);
            if (bookingBlocker != null) {
                showBookingBlocker(bookingBlocker);
                return;
            }
        }
        HashMap eventParams = new HashMap<>();
        eventParams.put("booking_type", rideNow
                ? "Ride now" : "Ride later");
        eventParams.put("cab_category",
                getSelectedCategory().getCategoryName());
        eventParams.put("Discount State",
                couponCode == null ? "No coupon" : "Coupon applied");
        eventParams.put("City name", getSelectedCategory().getCurrentCity());
        eventParams.put("Corporate tag", isCorporateCategory() ? "YES" : "No");
        eventParams.put("Density_Standard",
                serviceLocator.getDeviceInfo().getDeviceDensity());
        eventParams.put("API_LEVEL", String.valueOf(Build.VERSION.SDK_INT));
        eventParams.put("type", getSelectedCategory().isRetryEnable() ? "No Cabs" : "Regular");
        // Without a payment instrument, the Payment and Profile event fields are left out, and the
        // builder receives null.
        Map params1 = getPaymentInstrument();
        if (params1 != null) {
            eventParams.put("Payment", params1.get("type"));
            eventParams.put("Profile", params1.get("profile"));
        }

        Apsalar.event("Booking Conformed", new JSONObject(eventParams));
        analytics.trackEvent("fb_mobile_add_to_cart", eventParams);

        logBookingCreate();
        trackEvent("booking_create");

        MapHost bookingService = (MapHost) getParentFragment();
        // Ride-later pickup time is sent in whole seconds, taken from the default category's
        // details. For example, 90500 ms becomes "90" by integer division. For ride now it stays
        // null.
        String pickupTimeInSeconds = null;
        if (!rideNow) {
            pickupTimeInSeconds = String.valueOf(getCategoryDetails(defaultCategory).getPickupTime() / 1000);
        }
        // A fixed route is attached only for ride type "fixed", and a walk route only for
        // "walk_to_share". Each stays null when its estimate or route details are missing.
        Route fixedRoute = null;
        if ("fixed".equalsIgnoreCase(getSelectedCategory().getRideType()) &&
                confirmationResponse != null &&
                confirmationResponse.estimates != null &&
                !confirmationResponse.estimates.isEmpty()) {
            CategoryEstimate categoryEstimate = confirmationResponse.estimates.get(selectedCategory);
            if (categoryEstimate != null) {
                FixedRouteDetails fixedRouteDetails = categoryEstimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                if (fixedRouteDetails != null && fixedRouteDetails.fixedRoute != null) {
                    fixedRoute = fixedRouteDetails.fixedRoute.route;
                }
            }
        }

        WalkToShareDetail walkRoute = null;
        if ("walk_to_share".equalsIgnoreCase(getSelectedCategory().getRideType()) &&
                confirmationResponse != null &&
                confirmationResponse.estimates != null &&
                !confirmationResponse.estimates.isEmpty()) {
            CategoryEstimate categoryEstimate = confirmationResponse.estimates.get(selectedCategory);
            if (categoryEstimate != null) {
                FixedRouteDetails fixedRouteDetails = categoryEstimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                if (fixedRouteDetails != null) {
                    walkRoute = fixedRouteDetails.walkToShareRoute;
                }
            }
        }

        // The map width comes from the display, while the height is a fixed dimension. Both are
        // sent to size the ride-detail map.
        DisplayMetrics metrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = getResources().getDimensionPixelSize(R.dimen.ola_ride_detail_map_height);

        BookingRequest.Builder bookingRequestBuilder = new BookingRequest.Builder();
        bookingRequestBuilder.pickupLocation(pickupLocation).
                dropLocation(dropLocation).
                dropLocationWayPoints(NetworkUtils.getWayPoints(getContext(), isWayPointEnabled())).
                isProceedBooking(isPickupCorrecting).
                poorGpsLocation(poorGpsLocations).
                zone(getSelectedCategory().getZoneData()).
                surchargeType(surchargeType).
                appliedCoupon(couponCode).
                paymentInstrument(params1).
                categoryId(getCurrentFareEstimate().mCategoryId).
                fareId(resolveFareId()).
                fare(getFareDisplayText()).
                tip(getCurrentFareEstimate().mTip).
                suggestedLatLng(bookingFragment.getMapCenter()).
                suggestedDropLatLng(bookingFragment.getPickupLatLng()).
                isSuggestedMarkerShown(bookingFragment.hasCustomPickup()).
                crossSellCatId(crossSellCatId).
                mapWidth(width).
                mapHeight(height).
                placeId(bookingService.getPlaceId()).
                pickUpPlaceId(bookingService.getPickUpPlaceId()).
                corpRide(isCorporateCategory()).
                dropMode(getSelectedCategory().getDropMode()).
                corpRideReason(corpReason).
                corpExpenseCode(corpExpenseCode).
                corpRideComment(corpRideComment).
                surchargeValue(surchargeValue).
                locationType(bookingFragment.getLocationType()).
                dropType(getDropLocationTypeOrdinal()).
                pickupTime(pickupTimeInSeconds).
                isRideNow(rideNow).
                placeTypeArray(bookingService.getPlaceTypeArray()).
                fixedRoute(fixedRoute).
                walkToShareRoute(walkRoute).
                sharePass(getPassId()).
                noOfSeats(getCurrentFareEstimate().mSeatCount).
                shareRideType(getShareRideType()).
                brandedZone(isPoolRide()).
                isCrossSelled(!defaultCategory.equalsIgnoreCase(selectedCategory)).
                categoryType(getSelectedCategory().getCategoryType()).
                applicableSurchargeAmount(getActualSurchargeAmount()).
                isExpressV2(isShareExpressFlow).
                eta(getEtaText()).
                dropSkipMode(getDropModeName()).
                networkBuilder(NetworkBuilderFactory.create(getContext())).
                isPriceEnabled(getSelectedCategory().isPriceEnabled()).
                adOnCartId(getSelectedText()).
                dqBookingId(dqBookingId);

        // A null booking type is replaced by a default BookingType, so the built request always
        // carries one.
        bookingRequestBuilder.setBookingType(bookingType == null ? new BookingType() : bookingType);
        // The builder arguments above were already evaluated, so resolveFareId() has produced this
        // request's fare id before cachedFareId is cleared here. Clearing it only stops the next
        // booking attempt from reusing it. Both resets happen before build().
        prepareBooking();
        cachedFareId = null;
        resetBookingFlags();
        this.bookingRequest = bookingRequestBuilder.build();

        trackBookingConfirmed();

        // Panels are animated out except on a retry or on a fare-expiry request that is
        // book-and-notify. In those cases the current panels stay on screen.
        if (AbstractRetryFragment.Actions.RETRY != retryAction &&
                !(bookingType != null &&
                        "fare_expiry".equals(bookingType.requestType) &&
                        bookingType.bookAndNotify)
        ) {
            animateOutPanels();
        }

        if (categoryBooking != null) {
            // while the pickup is being corrected, the estimates saved before correction are used
            ConfirmationResponse currConfirmationResponse = (couponSheetShown) ? confirmationStatus : confirmationResponse;
            if (currConfirmationResponse != null) {
                bookingState.setCategoryPriceEstimatesData(currConfirmationResponse.mCategoryPriceEstimates,
                        currConfirmationResponse.mCurrencyString);
            } else {
                bookingState.setCategoryPriceEstimatesDataNull();
            }
            showFragment(categoryBooking.createBookingFragment(bookingRequest));
            estimateHash = null;
            fareBreakdownTag = null;
            // 8 is View.GONE, so the location button is removed from layout while the booking
            // screen shows.
            locationButton.setVisibility(8);
        }
        // These resets run even when no category booking was found. The correction snapshot is
        // dropped either way.
        dismissTooltip2();
        confirmationStatus = null;
        couponSheetShown = false;
    }

}
