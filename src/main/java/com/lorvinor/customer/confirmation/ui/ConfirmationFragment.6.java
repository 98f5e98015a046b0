package com.lorvinor.customer.confirmation.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.category.data.CategoryData;
import com.lorvinor.customer.category.model.CategoryResponse;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.model.RideLaterModel;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.consent.sheet.ConsentSheet;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.CameraUpdateBuilder;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.ConfirmationTooltip;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.booking.CategoryDetails;
import com.lorvinor.customer.model.booking.RideCategory;
import com.lorvinor.customer.model.booking.ZoneData;
import com.lorvinor.customer.model.insurance.ConsentActionSheetData;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.ride.analytics.RideAnalytics;
import com.lorvinor.customer.ride.helpers.CrossSellHelper;
import com.lorvinor.customer.ride.listeners.BookingListener;
import com.lorvinor.customer.ride.listeners.CategoryListener;
import com.lorvinor.customer.ride.listeners.FareListener;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.models.WalkToShareDetail;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.BookingPanel;
import com.lorvinor.customer.ui.BookingStateListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.MapPanelListener;
import com.lorvinor.customer.ui.PaymentChangeListener;
import com.lorvinor.customer.ui.profile.ProfileDetails;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.ui.widgets.sheet.InfoSheet;
import com.lorvinor.customer.utils.CommonUtils;
import com.lorvinor.customer.utils.LocationUtils;
import com.lorvinor.customer.utils.ProgressDialogHelper;
import com.lorvinor.customer.widgets.CtaButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONObject;

import uikit.config.city.CityTextConfig;
import uikit.sheet.base.BottomSheetView;
import uikit.timer.CountdownTimer;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.CategoryStrip;
import yoda.rearch.tracking.DismissTracker;
import yoda.utils.TextUtil;

public class ConfirmationFragment extends Fragment implements BookingPanel, View.OnClickListener
        , BookingListener, BookingStateListener, MapPanelListener, AbstractRetryFragment.RetryCallback,
        RideEstimatePanel.EstimateClickListener,
        FareListener, CategoryListener,
        InfoSheet.Listener,
        RideLaterView.Listener,
        FixedRouteWidget.RouteListener, PaymentChangeListener, BookingProfileSelectionFragment.ProfileListener,
        ConsentSheet.Listener, BottomSheetView.Listener, CategoryStrip.Listener {

    public static final String TAG = ConfirmationFragment.class.getSimpleName();
    private static final String CLASS_NAME = ConfirmationFragment.class.getName();

    private ConfirmationResponse confirmationStatus;
    private boolean dropLocationSet;
    private CountdownTimer countdownTimer;
    private String defaultCategory;
    private boolean shouldMoveToPickup;
    private String fareBreakdownTag;
    private boolean confirmDelayed;
    private String encodedPolyline;
    private Button bookButton;
    private String cachedFareId;
    private String estimateHash;
    private boolean isFirstPreBookDelayed;
    private Handler delayHandler;
    private long fareRequestStartTime;
    private boolean couponSheetShown;
    private JSONObject extraParams;
    private SingleLineSnackBar snackBar;
    private String pickLocationUpdatedMessage;
    private String fareChangeMessage;
    private TextView disclaimerText;
    private LinearLayout messageContainer;
    private ProgressDialogHelper progressDialog;
    private BookingRequest bookingRequest;
    private boolean bookingTriggered;
    private DataManager dataManager;
    private boolean isInitialized;
    private ConsentSheet consentSheet;
    private TextView errorTextView;
    private TextView cityText;
    private NoCabsView noCabsView;
    private CrossSellHelper crossSellHelper;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    protected String selectedCategory;
    private String corpReason;
    protected RideEstimatePanel rideEstimatePanel;
    protected TextView applyCouponButton;
    private String corpExpenseCode;
    private ArrayList<LatLng> routePoints;
    protected MainActivity mainActivity;
    private RideLaterModel rideLaterModel;
    protected CustomerProfile customerProfile;
    protected BookingFragment bookingFragment;
    protected PaymentPanelWidget paymentPanel;
    private boolean isFareRefreshPending;
    protected String couponCode;
    private double locationDeviation;
    private String tooltipText;
    private String confirmScreenNote;
    private String fareDisplayText;
    protected CtaButton confirmButton;
    protected AppConfig appConfig;
    private ConfirmationResponse confirmationResponse;
    private HashMap<String, RideCategory> categoryBookingParams = new HashMap<>();
    private List<LatLng> polylinePoints = new ArrayList<>();
    private List<Marker> markers = new ArrayList<>();
    private String confirmStatus = "NA";
    private ArrayList<com.google.android.m4b.maps.model.q> routePolylines = new ArrayList<>();
    private ArrayList<Marker> categoryMarkers = new ArrayList<>();
    /**
     * The tracking event is chosen when the dialog is dismissed, so useAlternateDismissEvent is
     * read at that moment, not when the listener is built.
     */
    private DialogInterface.OnDismissListener dismissTrackingListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (ConfirmationFragment.this.useAlternateDismissEvent) {
                DismissTracker.trackAlternateDismiss();
            } else {
                DismissTracker.trackDismiss();
            }
        }
    };
    DialogInterface.OnDismissListener sheetDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ConfirmationFragment.this.sheetDismissed = true;
        }
    };

    /**
     * Returns consent data for the first insurance package that has a non-null packageId and
     * matching sheet data. The type match ignores case, and null is returned when nothing matches.
     */
    private ConsentActionSheetData getInsuranceConsentData() {
        ArrayList<ConfirmationResponse.AddOnPackage> list = getAddOnPackages2();
        if (list != null) {
            for (ConfirmationResponse.AddOnPackage addOnPackage : list) {
                if (addOnPackage.packageId != null && "insurance".equalsIgnoreCase(addOnPackage.type)) {
                    ConsentActionSheetData data = findConsentSheetData(addOnPackage.packageId.intValue());
                    if (data != null) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true only for a non-null dropLocation whose LatLng is non-null with both coordinates
     * non-zero. dropLocationSet on its own never makes it true.
     */
    private boolean isDropLocationValid() {
        if (dropLocation != null || dropLocationSet) {
            if (dropLocation != null) {
                LatLng latLng = dropLocation.getLatLng();
                return latLng != null && latLng.j0 != 0.0 && latLng.k0 != 0.0;
            }
            return false;
        }
        return false;
    }

    private String getAddOnDisplayText2() {
        ConfirmationResponse.AddOnData addon = getAddOnData(confirmationResponse);
        if (addon != null && TextUtil.isNotEmpty(addon.addOnDisplayText)) {
            return addon.addOnDisplayText;
        }
        return "";
    }

    /**
     * Order matters: the coupon-sheet case wins, then an existing nearby booking suppresses the
     * tooltip, and only then is the distance to pickup measured. It sets tooltipText and
     * locationDeviation as side effects.
     */
    private boolean shouldShowConfirmationTooltip() {
        if (couponSheetShown) {
            if (appConfig.isLowGpsTooltipShown()) {
                return false;
            }
            tooltipText = getString(R.string.low_gps_tooltip_text);
            return true;
        }
        if (bookingFragment.findNearbyBooking(pickupLocation.getLatLng()) != null) {
            return false;
        }

        // Requires the parent fragment to be a BookingFragment; any other parent throws
        // ClassCastException.
        Location location = ((BookingFragment) getParentFragment()).getCurrentLocation();
        if (location == null) {
            return false;
        }
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        locationDeviation = LocationUtils.distanceBetween(currentLatLng, pickupLocation.getLatLng());

        ConfirmationTooltip configResponse = customerProfile.getConfirmationTooltip();
        if (configResponse == null) {
            return false;
        }
        if (configResponse.isValid() && locationDeviation > configResponse.threshold) {
            tooltipText = configResponse.text;
            return true;
        }
        // When no tooltip is shown, the measured distance is replaced by the configured deviation.
        // If the tooltip config is null, the measured value is kept.
        locationDeviation = appConfig.getLocationDeviation();
        return false;
    }

    private ArrayList<ConfirmationResponse.AddOnPackage> getAddOnPackages2() {
        // An empty package list is reported as null, so callers only need a null check.
        if (confirmationResponse != null && confirmationResponse.addOnsData != null && confirmationResponse.addOnsData.get(selectedCategory) != null
                && confirmationResponse.addOnsData.get(selectedCategory).addOnPackages != null && confirmationResponse.addOnsData.get(selectedCategory).addOnPackages.size() > 0) {
            return confirmationResponse.addOnsData.get(selectedCategory).addOnPackages;
        }
        return null;
    }

    private boolean shouldShowSnackBar() {
        // Shows the snack bar when none is visible, or when the visible one belongs to a different
        // ride-later rule.
        return !snackBar.isShowing() || !isSameRule(rideLaterModel);
    }

    private String getSelectedText() {
        // The coupon sheet state chooses the source, and a null or empty value becomes "".
        String text = couponSheetShown ? fareBreakdownTag : estimateHash;
        if (!TextUtil.isNotEmpty(text)) {
            text = "";
        }
        return text;
    }

    private boolean isWayPointEnabled() {
        CategoryData data = getCategoryBooking(selectedCategory);
        if (data != null) {
            CategoryResponse response = data.getResponse();
            if (response != null) {
                CategoryConfig config = response.getConfig();
                if (config != null) {
                    return config.isWayPointEnabled;
                }
            }
        }
        return false;
    }

    private String getActualSurchargeAmount() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.actualSurchargeAmount : null;
    }

    private void refreshFareRequest() {
        updateFareAndMessages();
        resetFareAndCheckLocation();
    }

    /**
     * Reads the city and country from dataManager rather than the cached profile and config
     * fields.
     */
    private HashMap<String, String> buildCityParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("city", dataManager.getCustomerProfile().getCurrentCity());
        params.put("country_code", dataManager.getAppConfig().getCountryCode());

        return params;
    }

    private void subscribeFareUpdates() {
        this.progressDialog.show();
        DataManager.getInstance(getActivity()).getPaymentsManager().requestPaymentStatus(pendingPaymentCallback, getOlaCreditParams());
    }

    private String getCartId2() {
        ConfirmationResponse.AddOnData addOnData = getAddOnData(confirmationResponse);
        if (addOnData != null && TextUtil.isNotEmpty(addOnData.cartId)) {
            return addOnData.cartId;
        }
        return "";
    }

    private void refreshConfirmationView() {
        onFareUpdated(getCategoryBooking(selectedCategory));
        rideEstimatePanel.animateThenUpdate(confirmationResponse, categoryBookingParams, selectedCategory, hasInitialLocation());
        updateDisclaimer();
        String passText = getPassText();
        // Pass text takes priority over the toast message, and no message is shown when both are
        // empty.
        String pickUpMessage = TextUtils.isEmpty(passText) ? getToastMessage() : passText;
        if (TextUtil.isNotEmpty(pickUpMessage)) {
            showMessage(pickUpMessage);
        }
        applyCoupon();
    }

    private String getFareId() {
        CityBaseCarModelDetailsResponse data = appConfig.getCityBaseCarModelDetails(selectedCategory);
        return data != null ? data.mFareId : "";
    }

    private void trackPeakRejected() {
        RideAnalytics.trackFareEvent("peak rejected", selectedCategory,
                dataManager.getCustomerProfile(), pickupLocation, dropLocation,
                dataManager.getAppConfig().getCityBaseCarModelDetails(selectedCategory),
                getSelectedCategoryDetails(),
                null,
                CommonUtils.getNetworkInfo(mainActivity));
    }

    private RideCategory getCurrentFareEstimate() {
        return getCategoryInfo(selectedCategory);
    }

    private void updateFareAndMessages() {
        String pickUpMessage = TextUtil.isNotEmpty(pickLocationUpdatedMessage)
                ? pickLocationUpdatedMessage : getString(R.string.pick_location_updated);
        String dropMessage = TextUtil.isNotEmpty(fareChangeMessage)
                ? fareChangeMessage : getString(R.string.total_fare_change);
        setTitleTexts(pickUpMessage, dropMessage);
    }

    private HashMap<String, String> buildFareAnalyticsParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Category selected", selectedCategory);
        params.put("drop_available", String.valueOf(hasInitialLocation()));
        params.put("Peak on selected", CommonUtils.toAnalyticsValue(getSurchargeText(selectedCategory)));
        params.put("Category requested", defaultCategory);
        params.put("Peak on requested", CommonUtils.toAnalyticsValue(getSurchargeText(defaultCategory)));
        // Requires getSelectedCategoryDetails() to be non-null.
        params.put("Upfront type", getSelectedCategoryDetails().isUpFrontFare() ?
                "Upfront" : "Non-Upfront");
        return params;
    }

    private void requestFareForPeak() {
        // Clearing estimateHash makes getSelectedText return "" until a new estimate arrives while
        // no coupon sheet is shown.
        estimateHash = null;

        RideAnalytics.trackFareEvent("Fare request", selectedCategory, dataManager.getCustomerProfile(), pickupLocation, dropLocation,
                appConfig.getCityBaseCarModelDetails(selectedCategory), getSelectedCategoryDetails(), "peak sheet",
                CommonUtils.getNetworkInfo(getContext()));
        // Unlike the other estimate fetches, the share ride type is sent as an empty string here,
        // and the result goes to peakSheetCallback.
        dataManager.fetchRideEstimate(new WeakReference<ResponseCallback>(peakSheetCallback), getCategoryDetails(defaultCategory), pickupLocation,
                CommonUtils.getDeviceInfo(getContext(), isWayPointEnabled()), getCurrentFareEstimate(),
                selectedCategory, "",
                getSelectedCategoryDetails().isNewExpressFlow(), getSelectedCategoryDetails().isPriceEnabled(), isPoolRide(),
                extraParams, isSharedOrFixed(), corpReason, corpExpenseCode, "pre_book_tag");
    }

    private String getAverageFareRange() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.getCost() : "";
    }

    private void clearFareExpiryAndRefresh() {
        clearFareExpirySheet();
        // The sheet state is cleared before child fragments are popped.
        bookingFragment.popChildFragments();
    }

    private String getBookingTypeTag() {
        if (bookingRequest != null) {
            // The flags are checked in order, so bookAny wins over bookAndNotify and tryAgain.
            // Returns null when there is no request or no flag is set.
            if (bookingRequest.getBookingType().bookAny) {
                return "bookany";
            }
            if (bookingRequest.getBookingType().bookAndNotify) {
                return "booknotify";
            }
            if (bookingRequest.getBookingType().tryAgain) {
                return "tryagain";
            }
        }
        return null;
    }

    private void updateCouponButton() {
        applyCouponButton.setText(getString(R.string.text_apply_coupon));
        // Two raw drawable ids are used; the second applies when the selected category cannot take
        // a coupon. The stored coupon code is cleared every time.
        int id = 2131231782;
        if (!getSelectedCategoryDetails().isCanApplyCoupon()) {
            id = 2131231783;
        }
        applyCouponButton.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        couponCode = null;
    }

    private String getCustomCode() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.customCode : "";
    }

    private void clearMarkers() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }

    private String getCouponDisplayText() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.couponDisplayText : "";
    }

    /**
     * Removes route lines, category markers and generic markers, forgets the encoded route and
     * stops the countdown. The fragment can be called on again after this.
     */
    private void clearRouteOverlays() {
        for (com.google.android.m4b.maps.model.q routeLine : routePolylines) {
            routeLine.b();
        }
        routePolylines.clear();

        for (Marker marker : categoryMarkers) {
            marker.remove();
        }
        categoryMarkers.clear();

        clearMarkers();

        encodedPolyline = null;

        stopCountdownTimer();
    }

    /**
     * Returns the coupon as read, which may be null or empty; only a non-empty coupon triggers the
     * reset.
     */
    private String consumeCoupon() {
        String couponCode = dataManager.getCouponManager().getCoupon();
        if (TextUtil.isNotEmpty(couponCode)) {
            // the stored coupon is cleared once it has been read
            dataManager.getCouponManager().setCoupon("");
        }
        return couponCode;
    }

    private void stopCountdownTimer() {
        // Cancel comes before clear, and a timer that was never created is skipped.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.clear();
        }
    }

    private String getDistance() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.distance : "";
    }

    private void trackBookingConfirmed() {
        // The "No fare" event name is used only for an upfront fare that was not confirmed with a
        // delay.
        String event = !confirmDelayed && getSelectedCategoryDetails().isUpFrontFare()
                ? "No fare Booking confirmed" : "Booking Confirmed";
        LinkedHashMap estimates = null;
        if (confirmationResponse != null) {
            estimates = confirmationResponse.estimates;
        }
        RideAnalytics.trackBookingEvent(event, defaultCategory,
                customerProfile, bookingFragment.getPickupInfo(), bookingFragment.getDropInfo(), bookingRequest, estimates,
                getProfileType(), CommonUtils.getNetworkInfo(getContext()));
    }

    private LocationData getWalkToShareDropLocation() {
        WalkToShareDetail walkToShareDetail = getSelectedCategoryDetails().getWalkToShareData();
        LocationData walkToShareDropLocation = walkToShareDetail != null
                ? toLocationData(walkToShareDetail.walkToShareDrop) : null;
        // The walk-to-share drop takes priority. The plain drop is used when there is no
        // walk-to-share data or it converts to null.
        return walkToShareDropLocation == null ? dropLocation : walkToShareDropLocation;
    }

    private void trackBookingIntent() {
        LinkedHashMap estimates = null;
        if (confirmationResponse != null) {
            estimates = confirmationResponse.estimates;
        }

        RideAnalytics.trackBookingIntent("Booking Intent", customerProfile, bookingFragment.getPickupInfo(),
                bookingFragment.getDropInfo(), estimates,
                dataManager.getAppConfig().getCityBaseCarModelDetails(selectedCategory),
                getSelectedCategoryDetails(), getProfileType(),
                defaultCategory, CommonUtils.getNetworkInfo(getContext()));
    }

    /**
     * Here a drop counts as unset only when both coordinates are 0.0, whereas isDropLocationValid
     * rejects either one at zero. Requires getLatLng() to be non-null whenever a type is present.
     */
    private int getDropLocationTypeOrdinal() {
        if (dropLocation != null && dropLocation.getType() != null) {
            if (dropLocation.getLatLng().j0 == 0.0 && dropLocation.getLatLng().k0 == 0.0) {
                return -1;
            }
            return dropLocation.getType().ordinal();
        }
        return -1;
    }

    private void updateConfirmButtonText() {

        CityTextConfig cityTextConfig = appConfig.getCityTextConfig();
        // The "local" category always shows the continue text. Otherwise an empty city button text
        // falls back to the request string, and a missing city config falls back to the confirm
        // string.
        if ("local".equalsIgnoreCase(selectedCategory)) {
            confirmButton.setText(getString(R.string.continue_text));
        } else {
            if (cityTextConfig != null) {
                String buttonText = TextUtil.isNotEmpty(cityTextConfig.confirmButtonText) ? cityTextConfig.confirmButtonText :
                        getString(R.string.text_request_booking_caps);
                confirmButton.setText(buttonText);
            } else {
                confirmButton.setText(getString(R.string.text_confirm_caps));
            }
        }
    }

    private HashMap<String, String> getEtas2() {
        CategoryData data = getCategoryBooking(selectedCategory);
        if (data != null) {
            // Unlike isWayPointEnabled, this assumes the category response and its config are
            // non-null.
            CategoryConfig config = data.getResponse().getConfig();
            return config.getEtas();
        }
        return null;
    }

    private void updateDisclaimer() {
        OlaShareRideCost data = getRideCost();
        confirmScreenNote = data != null ? data.disclaimerText : "";
        if (TextUtil.isNotEmpty(confirmScreenNote)) {
            disclaimerText.setText(confirmScreenNote);
            // The slide-up runs only when the note is not already visible: it starts 200 px low,
            // takes 300 ms, and becomes VISIBLE only when the animation ends.
            if (disclaimerText.getVisibility() != View.VISIBLE) {
                disclaimerText.setTranslationY(200);
                disclaimerText.animate().translationY(0)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                disclaimerText.setVisibility(View.VISIBLE);
                            }
                        })
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        } else {
            disclaimerText.setVisibility(View.GONE);
        }

    }

    private String resolveFareId() {
        // couponSheetShown chooses which response the fare id comes from. A non-empty id is stored
        // in cachedFareId and returned; otherwise the last stored id is returned, which may be
        // null.
        OlaShareRideCost rideCost = getCostFor(couponSheetShown
                ? confirmationStatus : confirmationResponse, selectedCategory);

        if (rideCost != null && !TextUtils.isEmpty(rideCost.fareId)) {
            AppLogger.log("prebook fareId = " + rideCost.fareId);
            return cachedFareId = rideCost.fareId;
        }
        AppLogger.log("citywise fareId = " + cachedFareId);
        return cachedFareId;

    }

    private void showFareUpdateFailed() {
        // Nothing happens unless both views exist; cityText is assumed non-null when they do.
        if (errorTextView != null && noCabsView != null) {
            errorTextView.setVisibility(View.INVISIBLE);
            noCabsView.showError();
            cityText.setText(getResources().getString(R.string.update_failed));
        }
    }

    private String getFareRange() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.fareText : "";
    }

    private void clearFareExpirySheet() {
        CategoryData categoryBooking = getCategoryBooking(selectedCategory);
        if (categoryBooking != null) {
            // The cast selects the setFareExpirySheet overload for the null argument.
            categoryBooking.setFareExpirySheet((HttpsErrorCodes.FareExpirySheet) null);
        }
    }

    private String getFareDisplayText() {
        // Falls back to the category title when the category has no fare text.
        String fareText = getFareText(selectedCategory, confirmationStatus);
        if (TextUtil.isNotEmpty(fareText)) {
            return fareText;
        } else {
            return getCategoryTitle(selectedCategory);
        }
    }

    private void drawRoutePolyline() {
        // Only fits the camera to polylinePoints, and only when there is at least one point.
        if (polylinePoints != null && polylinePoints.size() > 0) {
            MapController mapController = bookingFragment.getMapController();
            CameraUpdateBuilder routeLatLngBounds = new CameraUpdateBuilder();
            routeLatLngBounds.include(polylinePoints);
            mapController.moveCamera(routeLatLngBounds.build());
        }
    }

    @Override
    public void onEstimateClicked() {
        // A missing drop opens drop search instead of fetching. The click is tracked in both
        // cases.
        if (dropLocation == null) {
            openDropSearch("ride_estimate_request_code");
        } else {
            requestFareEstimate();
        }
        trackTotalFareClick("confirmation panel");
    }

    protected void drawWalkEtaMarker() {
        if (getSelectedCategoryDetails().getZoneData() != null) {
            Location location = dataManager.getLastKnownLocation();

            String walkTime = (String) n2.a.b.c(getSelectedCategoryDetails())
                    .a(CategoryDetails::getZoneData)
                    .a(ZoneData::getWalkingEta)
                    .a("");
            boolean drawPolyline = false;

            try {
                // The walking line is drawn only for an integer ETA above 2, so "3" draws and "2"
                // does not. A non-numeric ETA is logged and leaves the flag false.
                drawPolyline = TextUtil.isNotEmpty(walkTime) && Integer.parseInt(walkTime) > 2;
            } catch (NumberFormatException ex) {
                AppLogger.logException(ex, "walkTime is not integer");
            }

            if (location != null && drawPolyline) {
                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                LatLng pickUpLatLng = pickupLocation.getLatLng();
                com.google.android.m4b.maps.model.q walkingLine = MapUtils.drawWalkingPath(bookingFragment.getMapController(),
                        currentLatLng, pickUpLatLng, getContext());
                if (walkingLine != null) {
                    routePolylines.add(walkingLine);
                }

                // The label sits at the plain average of the two points, so values of 12.0 and
                // 12.2 give 12.1 for that coordinate.
                double centerLat = (currentLatLng.j0 + pickUpLatLng.j0) / 2;
                double centerLng = (currentLatLng.k0 + pickUpLatLng.k0) / 2;
                LatLng centerPoint = new LatLng(centerLat, centerLng);

                MarkerOptions markerOptions = new MarkerOptions().a(centerPoint)
                        .a(com.google.android.m4b.maps.model.b.a(CommonUtils.createTextBitmap(mainActivity.getApplicationContext(),
                                walkTime + mainActivity.getString(R.string.eta_min))));
                addMarker(bookingFragment.getMapController(), markerOptions);

                addIconMarker(bookingFragment.getMapController(), currentLatLng, 2131233794);
            }
        }
    }

    protected void requestFareEstimate() {
        estimateHash = null;
        cachedFareId = null;
        // The response is replaced with an empty instance rather than null, so readers such as
        // getAddOnPackages2 see null inner fields until a new response arrives.
        confirmationResponse = new ConfirmationResponse();
        hideCmsImage();

        messageContainer.setVisibility(View.GONE);
        ProfileDetails profileDetails = appConfig.mSelectedProfileDetails;
        // With neither the profile nor the payment changed, a drop that is missing or has either
        // coordinate at 0.0 skips the fetch, enables the button and shows a null estimate.
        if (!profileDetails.isProfileChanged && !profileDetails.isPaymentChanged) {
            if (dropLocation == null || dropLocation.getLatLng().j0 == 0.0
                    || dropLocation.getLatLng().k0 == 0.0) {
                confirmButton.setEnabled(true);
                rideEstimatePanel.updateEstimate(null, categoryBookingParams, selectedCategory, hasInitialLocation());
                return;
            }
        }
        // Only the profile flag is cleared here; isPaymentChanged keeps its value.
        appConfig.mSelectedProfileDetails.isProfileChanged = false;
        // the first upfront pre-book keeps the confirm button disabled for a delay
        if (getCategoryDetails(selectedCategory).isUpFrontFare() && !isFirstPreBookDelayed) {
            AppLogger.log("Confirm delay : first pre book");
            confirmButton.setEnabled(false);
            // The configured delay is in seconds and the handler takes milliseconds; a configured
            // value of 3 posts the message 3000 ms later.
            int delay = getConfirmEnableDelay(selectedCategory) * 1000;
            // Any pending enable message is removed before a new one is posted, so repeated
            // requests never leave two timers that could enable the button at different moments.
            delayHandler.removeMessages(1000);
            Message msg = delayHandler.obtainMessage(1000);
            delayHandler.sendMessageDelayed(msg, delay);
            fareRequestStartTime = System.currentTimeMillis();
            // Once set, later fare requests skip the disabled-button delay, so the delay is
            // applied at most once for this fragment.
            isFirstPreBookDelayed = true;
        }
        rideEstimatePanel.showEstimateLoading();
        // A negative fare is set on the payment panel while the estimate loads.
        paymentPanel.setFare(-1.0);
        fareDisplayText = null;

        // The fetch below uses the same "pre_book_tag", so earlier requests under that tag are
        // cancelled before it is sent.
        dataManager.cancelRequests("pre_book_tag");
        RideAnalytics.trackFareRequest("Fare request", getSelectedCategoryDetails().getCategoryId(), customerProfile, pickupLocation, dropLocation,
                dataManager.getAppConfig().getCityBaseCarModelDetails(getSelectedCategoryDetails().getCategoryId()), getSelectedCategoryDetails(),
                "confirmation panel", CommonUtils.getNetworkInfo(getContext()), getProfileType());
        rideEstimatePanel.hidePeakView();
        // confirmStatus starts as "NA" and is set to "loading" for each new request.
        confirmStatus = "loading";
        rideEstimatePanel.fareUpdated = false;
        // Only a WeakReference to the callback is passed, so the callback fields on this fragment
        // must keep a strong reference for the response to be delivered.
        dataManager.fetchRideEstimate(new WeakReference<ResponseCallback>(fareEstimateCallback), getCategoryDetails(defaultCategory),
                pickupLocation, CommonUtils.getDeviceInfo(getContext(), isWayPointEnabled()),
                getCurrentFareEstimate(), selectedCategory,
                getShareRideType(), getSelectedCategoryDetails().isNewExpressFlow(),
                getSelectedCategoryDetails().isPriceEnabled(), isPoolRide(),
                extraParams, isSharedOrFixed(),
                corpReason, corpExpenseCode, "pre_book_tag");
    }

    /**
     * Clears cachedFareId first, so resolveFareId returns null until a response carries a fareId.
     * The fetch runs only when the drop has non-zero coordinates and confirmDelayed is set;
     * otherwise the button is enabled and the messages refreshed.
     */
    public void resetFareAndCheckLocation() {
        cachedFareId = null;
        if (dropLocation == null || dropLocation.getLatLng().j0 == 0.0
                || dropLocation.getLatLng().k0 == 0.0) {
            bookButton.setEnabled(true);
            updateFareAndMessages();
        } else {
            if (confirmDelayed) {
                // Both values are cleared before the fetch, so getSelectedText and resolveFareId
                // cannot read the previous estimate while this one loads.
                fareBreakdownTag = null;
                confirmationStatus = null;
                showFetchingEstimate();
                dataManager.cancelRequests("pre_book_tag");
                dataManager.fetchRideEstimate(new WeakReference<ResponseCallback>(statusCallback), getCategoryDetails(defaultCategory),
                        pickupLocation, CommonUtils.getDeviceInfo(getContext(), isWayPointEnabled()),
                        getCurrentFareEstimate(), selectedCategory,
                        getShareRideType(),
                        getSelectedCategoryDetails().isNewExpressFlow(),
                        getSelectedCategoryDetails().isPriceEnabled(),
                        isPoolRide(),
                        extraParams,
                        isSharedOrFixed(),
                        corpReason, corpExpenseCode, "pre_book_tag");
            } else {
                bookButton.setEnabled(true);
                updateFareAndMessages();
            }
        }
    }
}
