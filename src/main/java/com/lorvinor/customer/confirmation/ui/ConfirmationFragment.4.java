package com.lorvinor.customer.confirmation.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.EventLogger;
import com.lorvinor.customer.analytics.EventReporter;
import com.lorvinor.customer.analytics.EventTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.booking.listeners.BookingResponseListener;
import com.lorvinor.customer.booking.listeners.EstimateResponseListener;
import com.lorvinor.customer.booking.listeners.FareResponseListener;
import com.lorvinor.customer.booking.tracking.BookingTracker;
import com.lorvinor.customer.category.config.CategoryConfigHolder;
import com.lorvinor.customer.category.provider.CategoryProvider;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.font.StrikeTextView;
import com.lorvinor.customer.insurance.widget.InsuranceWidget;
import com.lorvinor.customer.logging.DebugLog;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.network.errors.ErrorMapper;
import com.lorvinor.customer.payments.models.PendingPaymentResponse;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.share.models.FixedRouteDetails;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.CategoryChangeListener;
import com.lorvinor.customer.ui.LocationUpdateListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.PanelVisibilityListener;
import com.lorvinor.customer.ui.SearchFragment;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.ui.widgets.dialogs.InfoDialog;
import com.lorvinor.customer.utils.DialogHelper;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.NetworkUtils;
import com.lorvinor.customer.utils.ProgressDialogHelper;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.squareup.phrase.Phrase;

import it.sephiroth.android.library.tooltip.Tooltip;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.analytics.AnalyticsTracker;
import platform.location.LocationApi;
import platform.location.model.WayPoint;
import platform.location.model.WayPointDirectionsRequest;
import platform.ui.sheet.ActionSheet;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.utils.StringUtils;

/**
 * Confirmation screen hosted inside BookingFragment. Several methods cast getParentFragment() to
 * BookingFragment, so placing it under any other parent fails with a ClassCastException.
 */
public class ConfirmationFragment extends Fragment implements
        BackPressHandler, View.OnClickListener, BookingResponseListener, CategoryChangeListener,
        LocationUpdateListener, AbstractRetryFragment.RetryListener, RideEstimatePanel.RideEstimateListener,
        FareResponseListener, EstimateResponseListener, InfoDialog.Listener,
        RideLaterView.RideLaterTimeChangeListener, FixedRouteWidget.RouteClickListener, PanelVisibilityListener,
        BookingProfileSelectionFragment.ProfileListener, InsuranceWidget.Listener, ActionSheet.Listener,
        BookingBlockerSheet.Listener {
    private boolean rideNow;
    private String defaultCategory;
    protected String selectedCategory;

    private BookingProfileSelectionFragment profileSelectionFragment;
    private ConfirmationResponse confirmationStatus;
    private ConfirmationResponse confirmationResponse;

    protected FrameLayout hintContainer;
    protected PaymentPanelWidget paymentPanel;
    protected TextView applyCouponButton;
    protected BookingFragment bookingFragment;
    protected MainActivity mainActivity;
    protected CustomerProfile bookingInfo;
    protected AppConfig appConfig;
    private EventTracker analytics;
    private DialogHelper dialogHelper;
    private AbstractRetryFragment.Actions retryAction;
    private LinearLayout bottomLayout;
    private TextView fareText;
    private TextView estimateStatusText;
    private NoCabsView noCabsView;
    private StrikeTextView lowGpsMajorText;
    private ProgressDialogHelper progressDialog;
    private Toast networkToast;
    private double locationDeviation;

    private String encodedPolyline;
    private BookingTracker analyticsTracker;
    private AppComponent serviceLocator;
    private int bottomOffset;

    private View contentView;

    private LocationData pickupLocation;
    private LocationData dropLocation;
    private boolean couponSheetShown;
    private Tooltip.TooltipView tooltip;
    private boolean hintHidden;
    private Animation hintAnimation;
    private FrameLayout bottomContainer2;

    private LocationApi directionsApi;
    private FixedRouteWidget fixedRouteWidget;

    private boolean hasRouteDrawn;

    private String corpExpenseCode;

    private ArrayList<com.google.android.m4b.maps.model.LatLng> routePoints;

    // Opens the Ola Money postpaid screen when pending dues are returned.
    private ResponseCallback pendingPaymentCallback = new ResponseCallback() {
        // The response may arrive after the fragment is detached, when getActivity() and resources
        // are unavailable, so work stops there.
        @Override
        public void onFailure(Throwable error) {
            if (!isAdded()) {
                return;
            }
            progressDialog.hide();
            HttpsErrorCodes httpsErrorCode = ErrorMapper.fromThrowable(error);
            String errorResponse = NetworkUtils.getErrorMessage(error);
            DebugLog.log(
                getActivity(),
                "Pending payment fetch failed",
                ErrorMapper.toDisplayMessage(errorResponse, httpsErrorCode)
            );
            // No error dialog is shown while hasPaymentError() reports true.
            if (!hasPaymentError()) {
                ErrorMapper.showError(httpsErrorCode, dialogHelper, getActivity(), false);
            }
        }

        // A null response is only logged and starts no activity. The activity is started through
        // mainActivity, so the result goes to the activity, not this fragment.
        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            DebugLog.log(getActivity(), "Pending payment fetch success");
            progressDialog.hide();
            if (response != null) {
                if (((PendingPaymentResponse) response) != null) {
                    Intent intent = new Intent(getActivity(), OMPostpaidActivity.class);
                    intent.putExtra("launch_state", 3);
                    intent.putExtra("source", "soft_block");
                    mainActivity.startActivityForResult(intent, 105);
                }
            } else {
                DebugLog.log(getActivity(), "Pending payment fetch empty");
            }
        }
    };

    /**
     * Pickup time is truncated to int for both the plural choice and the {eta} value; 4.8 becomes
     * "4". Phrase rejects a key missing from the pattern, so every eta_minutes plural must contain
     * {eta}.
     */
    private String getEtaText() {
        Phrase formatter = Phrase.from(getResources()
                .getQuantityString(R.plurals.eta_minutes, (int) getSelectedCategory().getPickupTime()));
        formatter.put("eta", (int) getSelectedCategory().getPickupTime());
        return formatter.format().toString();
    }

    /**
     * Fits the camera to the pickup pin and the current location. Without a last known location it
     * falls back to updateMapCamera(true).
     */
    private void hasWayPoints() {
        Location lastLocation = serviceLocator.getLastLocation();
        if (lastLocation != null) {
            List<com.google.android.m4b.maps.model.LatLng> points = new ArrayList<>();

            // Bounds cover the pickup pin and the user's current location.
            points.add(pickupLocation.getLatLng());
            points.add(new com.google.android.m4b.maps.model.LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));

            MapController mapController = bookingFragment.getMapController();
            RouteBounds.CameraUpdateBuilder cameraBuilder = new RouteBounds.CameraUpdateBuilder();
            cameraBuilder.addPoints(points);
            mapController.fitBounds(cameraBuilder.build());
        } else {
            updateMapCamera(true);
        }
    }

    /**
     * Never null; returns "" when there is no add-on data or the cart id is empty.
     */
    private String getCartId() {
        ConfirmationResponse.AddOnData addOn = getAddOnData(confirmationStatus);
        return addOn != null && StringUtils.isNotEmpty(addOn.cartId) ? addOn.cartId : "";
    }

    /**
     * Reads measured heights, so it must run after layout; before measurement both heights are 0.
     * Second argument: container height plus margin_86 minus bottomOffset, e.g. 200 + 258 - 40 =
     * 418 px. Fourth argument: bottomLayout height plus margin_5.
     */
    private void setMapPadding() {
        bookingFragment.getMapController().setPadding(
            getResources().getDimensionPixelSize(R.dimen.margin_10),
            bottomContainer2.getMeasuredHeight() + getResources()
                .getDimensionPixelSize(R.dimen.margin_86) - bottomOffset,
            getResources().getDimensionPixelSize(R.dimen.margin_10),
            bottomLayout.getMeasuredHeight() + getResources()
                .getDimensionPixelSize(R.dimen.margin_5)
        );
    }

    /**
     * Returns null when there is no cost or its toast is empty.
     */
    private String getToastMessage() {
        OlaShareRideCost cost = getRideCost();
        if (cost != null && StringUtils.isNotEmpty((cost.toast))) {
            return cost.toast;
        }
        return null;
    }

    /**
     * Skipped while an earlier instance is still added, so only one selection sheet exists.
     * defaultCategory must be non-null for the cross-sell flag.
     */
    private void showBookingProfileSelection() {
        if (profileSelectionFragment == null || !profileSelectionFragment.isAdded()) {
            Bundle bookingParams = new Bundle();
            bookingParams.putString("category", selectedCategory);
            bookingParams.putBoolean("is_from_confirm", true);
            // bfse_source is 1 for ride now and 2 otherwise.
            bookingParams.putInt("bfse_source", rideNow ? 1 : 2);
            bookingParams.putBoolean("is_ride_now", rideNow);
            bookingParams.putDouble("lat", pickupLocation.getLatLng().latitude);
            bookingParams.putDouble("lng", pickupLocation.getLatLng().longitude);
            bookingParams.putBoolean("is_cross_selled", !defaultCategory.equalsIgnoreCase(selectedCategory));
            Location location = serviceLocator.getLastLocation();
            // ulgp is sent only when a last location is known.
            if (location != null) {
                bookingParams.putDouble("ulgp", GeoUtils.distanceBetween(location, pickupLocation.getLatLng()));
            }
            profileSelectionFragment = new BookingProfileSelectionFragment();
            profileSelectionFragment.setArguments(bookingParams);
            profileSelectionFragment.setProfileListener(this);
            mainActivity.addFragment(profileSelectionFragment, getChildFragmentManager(), null);
        }
    }

    /**
     * Returns null before the payment panel exists; getProfileType maps that to "".
     */
    private Map<String, String> getPaymentInstrument() {
        if (paymentPanel != null) {
            return paymentPanel.getPaymentInstrument();
        }
        return null;
    }

    /**
     * Confirming goes on to the surcharge tooltip; BACK only closes the dialog.
     */
    private void showCancellationFeeDialog() {
        String message = confirmationResponse.outStandingAmountText;
        dialogHelper.show("Cancellation Fee Pending", message, "Continue booking", "BACK");
        dialogHelper.setListener(new DialogHelper.DialogListener() {
            @Override
            public void onConfirm() {
                showTooltip(getSurchargeType(), getCategorySurcharge());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * currency_code is left out when the config has none. getUser() must return a profile.
     */
    private Map<String, String> getOlaCreditParams() {
        CustomerProfile userProfile = serviceLocator.getUser();
        Map<String, String> instrumentParams = new HashMap<>();
        instrumentParams.put("user_id", userProfile.getUserId());
        instrumentParams.put("instrument_type", "ola_credit");
        String string = appConfig.getCurrencyCode();
        if (StringUtils.isNotEmpty(string)) {
            instrumentParams.put("currency_code", string);
        }
        return instrumentParams;
    }

    /**
     * Uses the parent's child fragment manager, so the sheet lands in the parent's auxiliary
     * container. The tag lookup keeps a second sheet from being added. Drop fields are sent only
     * when the drop has coordinates.
     */
    private void showApplyCouponFragment() {
        FragmentManager fragmentManager = ((BookingFragment) getParentFragment()).getChildFragmentManager();
        LocationData pickupAddress = pickupLocation;
        Bundle applyCouponFragmentArgs = new Bundle();
        applyCouponFragmentArgs.putString("confirmation_address", pickupAddress.getAddress());
        applyCouponFragmentArgs.putDouble("confirmation_latitude", pickupAddress.getLatLng().latitude);
        applyCouponFragmentArgs.putDouble("confirmation_longitude", pickupAddress.getLatLng().longitude);
        LocationData dropLocation = this.dropLocation;
        if (dropLocation != null && dropLocation.getLatLng() != null) {
            applyCouponFragmentArgs.putString("confirmation_drop_address", this.dropLocation.getAddress());
            applyCouponFragmentArgs.putDouble("confirmation_drop_latitude", this.dropLocation.getLatLng().latitude);
            applyCouponFragmentArgs.putDouble("confirmation_drop_longitude", this.dropLocation.getLatLng().longitude);
        }
        CategoryProvider provider = getCategoryBooking(selectedCategory);
        if (fragmentManager.findFragmentByTag(
                    "apply_coupon_fragment") == null && provider != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            mainActivity.addFragment(transaction, R.id.auxiliary_fragment_container,
                    createCouponFragment(provider, applyCouponFragmentArgs), "apply_coupon_fragment");
            // Hides this screen and its children from accessibility services so focus stays on the
            // coupon sheet. The flag remains in force until it is reset.
            ViewCompat.setImportantForAccessibility(contentView,
                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Keys for an unknown current location or pickup are left out rather than sent empty.
     */
    private HashMap<String, String> buildLocationParams() {
        HashMap<String, String> map = new HashMap<>();
        Location loc = ((BookingFragment) getParentFragment()).getCurrentLocation();
        if (loc != null) {
            map.put("curr_lat", String.valueOf(loc.getLatitude()));
            map.put("curr_lng", String.valueOf(loc.getLongitude()));
            map.put("accuracy", String.valueOf(loc.getAccuracy()));
        }
        if (pickupLocation != null && pickupLocation.getLatLng() != null) {
            map.put("green_pin_lat", String.valueOf(pickupLocation.getLatLng().latitude));
            map.put("green_pin_lng", String.valueOf(pickupLocation.getLatLng().longitude));
        }
        return map;
    }

    /**
     * Auto-opens at most one panel per call, and the payment panel wins over the profile panel.
     * The logged value is the count minus one; a count of 3 logs "2". The shown flag stays false
     * when both counts are 0, so the check runs again on the next call.
     */
    private void autoShowPanels() {
        if (!appConfig.isAutoPanelShown()) {
            int instrumentPanelCount = appConfig.getShowInstrumentPanelCount();
            int profilePanelCount = appConfig.getShowProfilePanelCount();
            boolean showedAnyPanel = true;
            if (instrumentPanelCount > 0) {
                paymentPanel.performPaymentClick();
                appConfig.updateAutoShowInstrumentCount();
                trackCategoryEvent("Payments Panel Auto Shown", String.valueOf(instrumentPanelCount - 1));
            } else if (profilePanelCount > 0) {
                paymentPanel.clickProfile();
                appConfig.updateAutoShowProfileCount();
                trackCategoryEvent("Profile Panel Auto Shown", String.valueOf(profilePanelCount - 1));
            } else {
                showedAnyPanel = false;
            }
            appConfig.setAutoPanelShown(showedAnyPanel);
        }
    }

    private OlaShareRideCost getRideCost() {
        return getCostFor(confirmationResponse, selectedCategory);
    }

    /**
     * Reuses the running animation and builds a new one only when none exists or the last one
     * ended. A duration of 400 ms with repeat count 11 gives 12 passes; REVERSE pairs them into 6
     * down-and-back pulses, about 4.8 s in all.
     */
    private void startPulseAnimation() {
        if (hintAnimation == null || hintAnimation.hasEnded()) {
            hintAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.f,
                    Animation.RELATIVE_TO_SELF, 0.1f
            );
            hintAnimation.setDuration(400);
            hintAnimation.setRepeatCount(11);
            hintAnimation.setRepeatMode(Animation.REVERSE);
            Interpolator interpolator = PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f);
            hintAnimation.setInterpolator(interpolator);
            hintAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (hintHidden) {
                        hintContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The animation object is still built when the hint is hidden, but it is never
            // started.
            if (!hintHidden) {
                hintContainer.startAnimation(hintAnimation);
            }
        }
    }

    private String getProfileType() {
        Map<String, String> paymentInstrument = getPaymentInstrument();
        return paymentInstrument != null ? paymentInstrument.get("profile") : "";
    }

    private void logBookingCreate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("booking_type", rideNow ? "Ride now" : "Ride later");
        params.put("cab_category", getSelectedCategory().getCategoryName());
        Location loc = bookingInfo.getUserLocation();
        if (loc != null) {
            params.put("user_lat", String.valueOf(loc.getLatitude()));
            params.put("user_lng", String.valueOf(loc.getLongitude()));
            params.put("acc", String.valueOf(loc.getAccuracy()));
        }
        params.put("nw_type", NetworkUtils.getNetworkType(mainActivity));
        params.put("App Path", NetworkUtils.getAppPath(mainActivity));
        params.put("PriceComparisonFlowEnabled", String.valueOf(getSelectedCategory().isPriceEnabled()));
        params.put("CategoryPanelFlattened", String.valueOf(getSelectedCategory().isCategoriesFlattened()));
        boolean hasInsurance = hasAddOnConsent("insurance");
        params.put("with_insurance", hasInsurance ? "yes" : "no");
        // Without insurance, consent_state is "NA" rather than "no".
        params.put("consent_state", hasInsurance ? "yes" : "NA");
        params.put("with_donations", hasAddOnConsent("donation") ? "yes" : "no");
        params.put("profile", getProfileType());
        params.put("booking_for", appConfig != null ? appConfig.getBookingProfile() : "myself");
        params.put("booking_with_way_points", hasMultipleWayPoints() ? "yes" : "no");
        AnalyticsTracker.trackEvent("Booking_create", params);
    }

    /**
     * Empty unless pass details exist and their status is not "notapplied", compared ignoring
     * case. A null status is treated as applied, so its id is returned.
     */
    private String getPassId() {
        String passId = "";
        OlaShareRideCost cost = getRideCost();
        if (cost != null && cost.mOSPassConfirmationDetails != null && !"notapplied".equalsIgnoreCase(cost.mOSPassConfirmationDetails.status)) {
            passId = cost.mOSPassConfirmationDetails.id;
        }
        return passId;
    }

    /**
     * sub_category is added only for the "local" category, and only when a cost exists.
     */
    private void logPriceExpirySheetShown() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Sheet shown", "true");
        params.put("category", selectedCategory);
        if ("local".equalsIgnoreCase(selectedCategory)) {
            OlaShareRideCost rc = getCostFor(confirmationResponse, selectedCategory);
            if (rc != null) {
                params.put("sub_category", NetworkUtils.orEmpty(rc.subCategoryId));
            }
        }
        params.put("cta", NetworkUtils.orEmpty(getBookingTypeTag()));
        AnalyticsTracker.trackEvent("Price Expiry Sheet Shown", params);
    }

    /**
     * After the coupon sheet has been shown, the type comes from confirmationStatus instead of
     * confirmationResponse.
     */
    private String getShareRideType() {
        String shareRideType = "";
        OlaShareRideCost rc = getCostFor(couponSheetShown ? confirmationStatus : confirmationResponse,
                selectedCategory);
        if (rc != null && rc.mShareRideType != null) {
            shareRideType = rc.mShareRideType;
        }
        return shareRideType;
    }

    private void logConfirmBookingClick() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("category", selectedCategory);
        EventLogger.trackEvent("confirm_booking_click", properties);
        EventReporter.trackEvent("confirm_booking_click", properties);
    }

    /**
     * Returns "NA" when there is no provider, config holder or drop mode. getCategoryConfig() must
     * return a config once a holder exists.
     */
    private String getDropModeName() {
        String name = "NA";
        CategoryProvider provider = getCategoryBooking(selectedCategory);
        if (provider != null) {
            CategoryConfigHolder holder = provider.getConfigHolder();
            if (holder != null) {
                CategoryConfig config = holder.getCategoryConfig();
                String dropMode = config.getDropMode();
                if (StringUtils.isNotEmpty(dropMode)) {
                    return SearchFragment.resolveSkipMode(dropMode, config.getDropModeSkip()).name();
                }
            }
        }
        return name;
    }

    private void logCityLimitPopup() {
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", selectedCategory);
        AnalyticsTracker.trackEvent("city limit popup", params);
    }

    private String getCategorySurcharge() {
        return getSurchargeText(selectedCategory);
    }

    /**
     * Logs only when both the previous and the selected profile are set.
     */
    private void logProfileOptionClicked() {
        if (paymentPanel.previousProfile != null && paymentPanel.selectedProfile != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("initial value", paymentPanel.previousProfile.profile);
            params.put("final value", paymentPanel.selectedProfile.profile);
            params.put("type", appConfig.getCorpReasonMode());
            AnalyticsTracker.trackEvent("profile option clicked", params);
        }
    }

    /**
     * Ride now prefers the cost's surcharge type and falls back to car model details. Ride later
     * uses only the cost. Empty when neither source exists.
     */
    private String getSurchargeType() {
        CityBaseCarModelDetailsResponse carDetails = getCarModelDetails(selectedCategory);
        OlaShareRideCost costObj = getRideCost();
        String type = "";
        if (rideNow) {
            if (costObj == null) {
                if (carDetails != null) {
                    type = carDetails.surchargeType;
                }
            } else {
                type = costObj.surchargeType;
            }
        } else if (costObj != null) {
            type = costObj.surchargeType;
        }
        return type;
    }

    private void logRequestBookingShown() {
        CategoryProvider provider = getCategoryBooking(selectedCategory);
        if (provider != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", provider.getRequestType());
            params.put("category", selectedCategory);
            AnalyticsTracker.trackEvent("request booking screen shown", params);
        }
    }

    private String getPassText() {
        OlaShareRideCost cost = getRideCost();
        if (cost != null && cost.mOSPassConfirmationDetails != null
            && StringUtils.isNotEmpty(cost.mOSPassConfirmationDetails.text)) {
            return cost.mOSPassConfirmationDetails.text;
        }
        return null;
    }

    private void logSelectCardGotIt() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("User State", NetworkUtils.getUserState(bookingInfo.getSelectData()));
        AnalyticsTracker.trackEvent("Select Card Offer Pop-up Gotit Clicked", properties);
    }

    private String getTravelTime() {
        OlaShareRideCost cost = getRideCost();
        return cost == null ? "" : cost.travelTime;
    }

    private void logSelectCardKnowMore() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("User State", NetworkUtils.getUserState(bookingInfo.getSelectData()));
        AnalyticsTracker.trackEvent("Select Card Offer Pop-up Know More Clicked", properties);
    }

    private void showEstimatePanel() {
        estimateStatusText.setVisibility(View.GONE);
        noCabsView.setVisibility(View.GONE);
        lowGpsMajorText.setVisibility(View.VISIBLE);
        fareText.setVisibility(View.VISIBLE);
    }

    private void logRechargeHintClicked() {
        Map<String, String> recharge = new HashMap<>();
        recharge.put("Recharge screen type", "Ride Confirmation");
        AnalyticsTracker.trackEvent("Recharge hint clicked", recharge);
    }

    /**
     * Cancelling a running animation fires onAnimationEnd above, which hides the container only if
     * hintHidden was set here. The container is then hidden anyway.
     */
    private void hideCmsImage() {
        serviceLocator.markDismissed("cms_image");
        // hintHidden is set only once a route is drawn, so before that a later startPulseAnimation
        // can still show the hint.
        if (hasRouteDrawn) {
            hintHidden = true;
        }
        if (hintContainer != null) {
            Animation animation = hintContainer.getAnimation();
            if (animation != null) {
                animation.cancel();
                hintContainer.clearAnimation();
            }
            hintContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when estimates, the category's estimate or its route details are absent.
     */
    private void showFixedRoute() {
        if (confirmationResponse != null && confirmationResponse.estimates != null) {
            CategoryEstimate estimate = confirmationResponse.estimates.get(selectedCategory);
            if (estimate != null) {
                FixedRouteDetails routeDetails = estimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                if (routeDetails != null) {
                    fixedRouteWidget.bindRoute(routeDetails.fixedRoute);
                }
            }
        }
    }

    private void cancelToast() {
        if (networkToast != null) {
            networkToast.cancel();
        }
    }

    /**
     * Re-resolves the current pickup before the drop is read back from the parent.
     */
    private void refreshPickupLocation() {
        onLocationResolved(pickupLocation);
        dropLocation = ((BookingFragment) getParentFragment()).getDropLocation();
    }

    /**
     * The reference is cleared only when the tooltip was showing. A tooltip that is not shown
     * stays referenced.
     */
    private void dismissTooltip() {
        if (tooltip != null && tooltip.isShown()) {
            tooltip.hide();
            tooltip = null;
        }
    }

    /**
     * Drops stored waypoints that are null, lack coordinates, or have a latitude or longitude of
     * exactly 0. Directions are fetched only when more than one valid waypoint remains. For
     * example, three stored points with one at latitude 0 leave two, so the request is sent.
     */
    private void requestWayPointDirections() {
        if (directionsApi == null) {
            directionsApi = serviceLocator.get(LocationApi.class);
        }

        ArrayList<LocationData> waypoints = appConfig.getWayPointsData();
        List<WayPoint> gWayPoints = new ArrayList<>();
        if (waypoints != null && waypoints.size() > 0) {
            for (LocationData point : waypoints) {
                if (point != null && point.getLatLng() != null && point.getLatLng().longitude != 0 && point.getLatLng().latitude != 0) {
                    WayPoint gPoint = new WayPoint();
                    gPoint.lat = point.getLatLng().latitude;
                    gPoint.lng = point.getLatLng().longitude;
                    gPoint.placeId = point.getPlaceId();
                    gWayPoints.add(gPoint);
                }
            }
        }
        WayPoint pickUpPoint = new WayPoint();
        pickUpPoint.lat = pickupLocation.getLatLng().latitude;
        pickUpPoint.lng = pickupLocation.getLatLng().longitude;

        // Clears the previous route and stops the countdown before anything new is drawn, so a
        // stale polyline is never reused while the new one is pending.
        encodedPolyline = null;
        stopCountdownTimer();

        if (gWayPoints.size() > 1) {
            directionsApi.getWayPointDirections(new WayPointDirectionsRequest(pickUpPoint, gWayPoints))
                    .enqueue("v3/location/waypoint_directions", wayPointDirectionsCallback);
        } else {
            fitRouteToMap(false);
            analyticsTracker.setEnabled(false);
        }
    }
}
