package com.lorvinor.customer.confirmation.ui;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.addons.widget.InsuranceWidget;
import com.lorvinor.customer.analytics.AnalyticsParams;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.booking.category.CategoryBookingData;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.model.CrossSellRule;
import com.lorvinor.customer.confirmation.widget.CrossSellView;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.confirmpanel.analytics.SheetAnalyticsTracker;
import com.lorvinor.customer.confirmpanel.crosssell.CrossSellEvaluator;
import com.lorvinor.customer.confirmpanel.listeners.ConfirmationListener;
import com.lorvinor.customer.confirmpanel.listeners.EstimateListener;
import com.lorvinor.customer.confirmpanel.listeners.SheetListener;
import com.lorvinor.customer.font.StrikeTextView;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.category.BookingRequest;
import com.lorvinor.customer.model.category.CategoryDetails;
import com.lorvinor.customer.model.category.RideCategory;
import com.lorvinor.customer.model.insurance.ConsentActionSheetData;
import com.lorvinor.customer.payment.flow.PaymentFlow;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.share.models.FixedRouteDetails;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.tracking.ScreenEventTracker;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.CrossSellCallback;
import com.lorvinor.customer.ui.FareCallback;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.PanelCallback;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.ui.widgets.sheet.SheetDialog;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.TextHelper;
import com.lorvinor.customer.widgets.CtaButton;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import v2.analytics.AnalyticsTracker;
import v2.analytics.EventLogger;
import v2.ui.dialog.ActionSheet;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.utils.StringUtils;

/**
 * Confirmation panel for a selected ride category. It shows the fare, cross-sell and coupon hints,
 * and handles the payment and consent sheets. It tracks analytics for each and gates the confirm
 * button behind a per-category delay.
 */
public class ConfirmationFragment extends Fragment implements BackPressHandler,
        View.OnClickListener, ConfirmationListener,
        PanelCallback, FareCallback, AbstractRetryFragment.RetryListener,
        RideEstimatePanel.RideEstimateListener, EstimateListener,
        SheetListener, SheetDialog.OnActionListener,
        RideLaterView.RideLaterTimeChangeListener, FixedRouteWidget.RouteClickListener,
        CrossSellCallback,
        BookingProfileSelectionFragment.ProfileSelectionListener, InsuranceWidget.ConsentListener,
        ActionSheet.Listener, BookingBlockerSheet.ActionListener {

    private static final String EVENT_NETWORK_NOT_FOUND = "network_not_found";

    protected FrameLayout hintContainer;
    protected CtaButton confirmButton;
    protected LocationButton locationButton;
    protected TextView applyCouponBadge;
    protected String selectedCategory;
    protected MainActivity mainActivity;
    protected String couponCode;
    protected PaymentPanelWidget paymentPanel;
    protected AppConfig bookingState;
    protected BookingFragment bookingFragment;
    private BookingRequest bookingRequest;
    private BottomSheetDialog bottomSheetDialog;
    private LinearLayout bottomContainer;
    private FrameLayout bottomContainer2;
    protected CustomerProfile bookingInfo;
    private String fareBreakdownTag;
    private NoCabsView noCabsView2;
    private HashMap<String, RideCategory> categoryBookingParams = new HashMap<>();
    private TextView errorTextView;
    private TextView cityText;
    private FixedRouteWidget fixedRouteWidget;
    private LinearLayout bottomLayout;
    private AppComponent serviceLocator;
    private HashMap<String, CategoryDetails> carModelsByCategory = new HashMap<>();
    private ObjectAnimator bottomAnimator;
    private String crossSellCategoryId;
    private String crossSellTitle;
    private String crossSellText;
    private String lastCategoryId;
    private Runnable merchandisingHideTask;
    private Tooltip.e_2 tooltip;
    private CrossSellView crossSellWidget;
    private boolean hasRouteDrawn;
    private String defaultCategory;
    private ConfirmationResponse confirmationResponse;
    private StrikeTextView lowGpsMajorText;
    private TextView fareText;
    private CrossSellEvaluator crossSellHelper;
    private Animation hideAnimation, showAnimation;
    private ArrayList<LatLng> routePoints;
    private Toast networkToast;
    private boolean couponSheetShown;
    private boolean isShareExpressFlow;
    private String corpExpenseCode;
    private boolean isInForeground;
    private long fareRequestStartTime;
    private Handler delayHandler;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    private DialogHelper2 dialogHelper;

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = false;
        bookingFragment.setInBackground(false);
        EventBus.getDefault().d(this);
        fetchRelatedOffers();
        paymentPanel.dismissPaymentSheet();
        long currentTime = System.currentTimeMillis();
        // The config delay is in seconds, so it is turned into milliseconds. For example, a 3 s
        // delay gives 3000 ms.
        int initialDelayMillis = getConfirmEnableDelay(selectedCategory) * 1000;
        ConfirmationResponse response = confirmationResponse;
        // Without a fare status the confirm button stays disabled until the category's delay has passed.
        if (response != null && !TextUtils.isEmpty(response.status)) {
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
        } else if (currentTime - fareRequestStartTime < initialDelayMillis) {
            // Only one enable message may be pending, so an earlier one is removed before a new
            // one is queued.
            delayHandler.removeMessages(1000);
            Message message = delayHandler.obtainMessage(1000);
            // The message fires only for the rest of the delay. For example, with 3000 ms of delay
            // and a fare request started 1200 ms ago, it fires after 1800 ms.
            delayHandler.sendMessageDelayed(message, initialDelayMillis - (currentTime - fareRequestStartTime));
            // The button is left as it is here; the queued message handles it later.
            return;
        } else {
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any merchandising toast so it does not stay on screen after the fragment stops.
        cancelToast();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without booking data for the selected category, nothing is measured, tracked or
        // announced.
        if (getCategoryBooking(selectedCategory) == null)
            return;
        // Measuring with UNSPECIFIED gives measured sizes before layout. Later height reads, such
        // as the toast offset, depend on this.
        view.measure(
                View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", selectedCategory);
        if (pickupLocation != null) {
            params.put("pickup_lat", String.valueOf(pickupLocation.getLatLng().latitude));
            params.put("pickup_lng", String.valueOf(pickupLocation.getLatLng().longitude));
        } else {
            // "NA" marks a missing pickup location so the analytics keys are always present.
            params.put("pickup_lat", "NA");
            params.put("pickup_lng", "NA");
        }
        if (bookingInfo != null && bookingInfo.getUserLocation() != null) {
            params.put("user_lat", String.valueOf(bookingInfo.getUserLocation().getLatitude()));
            params.put("user_lng", String.valueOf(bookingInfo.getUserLocation().getLongitude()));
        } else {
            params.put("user_lat", "NA");
            params.put("user_lng", "NA");
        }
        params.put("drop_mode_skip", getDropModeName());
        if (bookingState.getCityBaseCarModelDetails(selectedCategory) != null)
            params.put("display_text", bookingState.getCityBaseCarModelDetails(selectedCategory).formattedSurchargeText);
        // A missing surcharge is reported as a multiplier of "1.0".
        params.put("peak_multiplier", TextHelper.valueOrDefault(getCategorySurcharge(), "1.0"));
        if (bookingState.getPaymentDetails() != null && getSelectedCategory().isPaymentAllowed()) {
            autoShowPanels();
        }
        if (paymentPanel != null) {
            params.put("payment option visible", TextHelper.safeValue(paymentPanel.getSelectedPaymentMode()));
        }
        trackBookingIntent();
        AnalyticsTracker.track("Confirmation Panel Shown", params);
        AccessibilityUtils.announceTitle(bottomContainer2, R.string.accessibility_confirmation_title);
    }

    public void dismissConfirmSheet() {
        // Profile selection is logged only when an open sheet is actually dismissed and the
        // payment widget is in PROFILE mode.
        if(bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
            if (paymentPanel.widgetType == PaymentPanelWidget.WidgetType.PROFILE) {
                logProfileOptionClicked();
            }
        }
    }

    @Override
    public void onFareRefreshRequested() {
        // This runs only while hasRouteDrawn and couponSheetShown are both false.
        if (!hasRouteDrawn && !couponSheetShown) {
            // Cross-sell needs a title, a category id and a widget, and no retry fragment on
            // screen. Otherwise the plain estimate path runs.
            if (StringUtils.isNotEmpty(crossSellTitle) && StringUtils.isNotEmpty(crossSellCategoryId)
                    && crossSellWidget != null && bookingFragment.isRetryFragmentAbsent()) {
                crossSellWidget.bind(crossSellCategoryId);
                hintContainer.addView(crossSellWidget.getView());
                hintContainer.setVisibility(View.VISIBLE);
                // Setting this flag stops the cross-sell view from being added to hintContainer
                // again on a later refresh.
                hasRouteDrawn = true;
                zoomInFragment();
                trackCrossSell(crossSellTitle, crossSellText);
            } else {
                onEstimateReady();
            }
        }
    }

    @Override
    public void refreshEstimates() {
        dismissConfirmSheet();
        showTooltip(getSurchargeType(), getCategorySurcharge());
    }

    /**
     * Returns null unless the selected category type is "fixed_route" and the estimate has a route
     * endpoint with a non-empty address.
     */
    private LocationData getFixedRouteLocation(boolean isSource) {
        if ("fixed_route".equalsIgnoreCase(getSelectedCategory().getCategoryType())) {
            ConfirmationResponse response = confirmationResponse;
            if (response != null && response.estimates != null) {
                CategoryEstimate estimate = response.estimates.get(selectedCategory);
                if ((estimate != null)) {
                    FixedRouteDetails routeDetails = estimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                    if (routeDetails != null && routeDetails.fixedRoute != null) {
                        // When isSource is true but the source has no address, the destination is
                        // returned if it has one.
                        if (isSource
                                && routeDetails.fixedRoute.route.source != null
                                && StringUtils.isNotEmpty(routeDetails.fixedRoute.route.source.address)) {
                            return toLocationData(routeDetails.fixedRoute.route.source);
                        } else if (routeDetails.fixedRoute.route.destination != null
                                && StringUtils.isNotEmpty(routeDetails.fixedRoute.route.destination.address)) {
                            return toLocationData(routeDetails.fixedRoute.route.destination);
                        }
                    }
                }
            }
        }
        return null;
    }

    private CityBaseCarModelDetailsResponse getCarModelDetails(String category) {
        return bookingState.getCityBaseCarModelDetails(category);
    }

    /**
     * Returns the delay, in seconds, before the user is allowed to confirm the booking.
     */
    private int getConfirmEnableDelay(String category) {
        // Missing booking data gives a delay of 0, so the button is not held back.
        CategoryBookingData categoryBooking = getCategoryBooking(category);
        int duration = 0;
        if (categoryBooking != null) {
            duration = categoryBooking.getCategoryData().getCategoryConfig().confirmEnableDelay;
            AppLogger.log("Confirm delay, delay : " + duration);
        }
        return duration;
    }

    private CategoryDetails getCategoryDetails(String categoryId) {
        // A null or empty id falls back to the selected category.
        String catId = StringUtils.isNotEmpty(categoryId) ? categoryId : selectedCategory;
        CategoryDetails category = carModelsByCategory.get(catId);
        // This method never returns null; an unknown category gets empty details from the builder.
        if (category == null) {
            category = new CategoryDetails.Builder().build();
        }
        return category;
    }

    private RideCategory getCategoryInfo(String categoryId) {
        // Built entries are not stored in categoryBookingParams, so each miss builds a new
        // RideCategory.
        if (categoryBookingParams.get(categoryId) != null)
            return categoryBookingParams.get(categoryId);
        else {
            return new RideCategory.RideCategoryBuilder(mainActivity)
                    .setCategoryId(categoryId).setUpFrontCity(getSelectedCategory().isUpFrontFare())
                    .setRideType(getSelectedCategory().getRideType())
                    .setIsShareExpressNewFlow(isShareExpressFlow)
                    .setIsShowAddOnText(getSelectedCategory().isShowAddOnDisplayText())
                    .setPaymentProfile(bookingState.getPaymentProfile())
                    .build();
        }
    }

    private String getSurchargeAmount(String category) {
        CityBaseCarModelDetailsResponse info = getCarModelDetails(category);
        String surcharge = null;
        if (info != null) {
            surcharge = info.getSurchargeAmount();
        }
        return surcharge;
    }

    private String getCategoryTitle(String categoryId) {
        return getFareText(categoryId, confirmationResponse);
    }

    /**
     * The input must not be null. Text longer than 10 characters keeps its first 9 and gains
     * "...". For example, an 11-character string becomes 12 characters. A 10-character string is
     * returned unchanged.
     */
    private String truncateText(String in) {
        if (in.length() > 10) {
            return in.substring(0, 9).concat("...");
        }
        return in;
    }

    private boolean shouldShowPeakStrip(String category) {
        CityBaseCarModelDetailsResponse info = getCarModelDetails(category);
        return info != null && info.isShowPeakStrip;
    }

    private boolean isTotalFareCategory(String category) {
        CityBaseCarModelDetailsResponse info = getCarModelDetails(category);
        return info != null && info.isUpFront;
    }

    private CategoryBookingData getCategoryBooking(String category) {
        return ((BookingFragment) getParentFragment()).getCategoryBookingData(category);
    }

    private String getSurchargeText(String category) {
        OlaShareRideCost mRideCost = getCostFor(confirmationResponse, category);
        // The ride cost's surcharge from the fare response takes precedence. The city car-model
        // config is used only when no cost is found.
        return mRideCost != null ? mRideCost.surchargeAmount : getSurchargeAmount(category);
    }

    private void loadUpsellImage2(String url) {
        int size = getResources().getDimensionPixelSize(R.dimen.upsell_image_size);
        serviceLocator.loadImage(new WeakReference<>(upsellImageCallback), url,
                size, size,
                Bitmap.Config.RGB_565, "upsell_image_download_tag");
    }

    /**
     * A match needs a non-null packageId, a case-insensitive type match and the consent flag set.
     * The type must not be null.
     */
    private boolean hasAddOnConsent(String type) {
        ArrayList<ConfirmationResponse.AddOnPackage> packages = getAddOnPackages2();
        if (packages != null) {
            for (ConfirmationResponse.AddOnPackage aPackage : packages) {
                if (aPackage.packageId != null && type.equalsIgnoreCase(aPackage.type) && aPackage.isAddOnConsent) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showMerchandisingToast(final String text) {
        if (tooltip != null && tooltip.isShown()) {
            return;
        }

        // Nothing is scheduled when a tooltip is showing or a dialog cannot be shown.
        if (!canShowDialog()) return;

        merchandisingHideTask = new Runnable() {

            @Override
            public void run() {
                // The checks repeat because the tooltip or fragment state can change during the
                // 300 ms delay.
                if (tooltip != null && tooltip.isShown()) {
                    return;
                }

                if (!canShowDialog()) return;

                // The earlier toast is cancelled first, so at most one merchandising toast is
                // shown.
                cancelToast();
                // The bottom layout's measured height is passed to makeToast along with the text.
                int height = bottomLayout.getMeasuredHeight();
                networkToast = makeToast(text, height);
            }
        };
        // Runs 300 ms later on the bottom layout's handler.
        bottomLayout.postDelayed(merchandisingHideTask, 300);
    }

    /**
     * Returns the first consent entry whose packageId matches, or null if there is none.
     */
    private ConsentActionSheetData findConsentSheetData(int packageId) {
        ArrayList<ConsentActionSheetData> mConsentActionSheetData = confirmationResponse.mConsentActionSheetData;
        if (mConsentActionSheetData != null && mConsentActionSheetData.size() > 0) {
            for (ConsentActionSheetData consentData : confirmationResponse.mConsentActionSheetData) {
                if (consentData != null && consentData.packageId == packageId) {
                    return consentData;
                }
            }
        }
        return null;
    }

    private String formatSeatsText(int numSeats) {
        List<String> seats = Arrays.asList(getResources().getStringArray(R.array.no_of_seats));
        // 0 and negative counts use the singular entry, index 0. Any count above 1 uses index 1,
        // so the array needs at least two entries.
        int index = numSeats <= 1 ? 0 : 1;
        n1.t.a.a_2 formatter = n1.t.a.a_2.a(
                getString(R.string.seat_number_with_seats));
        formatter.a("seat_number", numSeats);
        formatter.a("seats", seats.get(index));
        return formatter.a().toString();
    }

    private void selectCategory(String tag) {
        CategoryConfig catConfig = getCityConfig("outstation");
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", selectedCategory);
        params.put("cta_outstaiton_click", tag);
        if (catConfig != null)
            params.put("zone_type", catConfig.isContinueEnabled() ? "NonASAP" : "ASAP");
        AnalyticsTracker.track("click on change location popup for drop", params);
    }

    private void setActiveCategoryIndex(int visibility) {
        // Visibility changes only in the share express flow when the selected category id is
        // "fixed_route".
        if (isShareExpressFlow && "fixed_route".equalsIgnoreCase(selectedCategory)) {
            fixedRouteWidget.setVisibility(visibility);
        }
    }

    private void updateCouponBadge(int noOptions) {
        // The badge shows only for a positive count with no coupon applied. Each time it shows, an
        // analytics event is sent.
        if (noOptions > 0 && TextUtils.isEmpty(couponCode)) {
            applyCouponBadge.setVisibility(View.VISIBLE);
            applyCouponBadge.setText(String.valueOf(noOptions));
            HashMap<String, String> params = new HashMap<>();
            params.put("badge_count", Integer.toString(noOptions));
            params.put("category_id", selectedCategory);
            AnalyticsTracker.track("apply_coupon_badge_shown", params);
        } else {
            applyCouponBadge.setVisibility(View.GONE);
        }
    }

    private void trackEvent2(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("osVer", DeviceInfo.getOsType());
        params.put("category", selectedCategory);
        AnalyticsParams.addDefaultParams(params);
        EventLogger.log(name, params);
    }

    private void trackNetworkError(String screen) {
        HashMap<String, String> params = new HashMap<>();
        params.put("screen_name", screen);
        AnalyticsTracker.track(EVENT_NETWORK_NOT_FOUND, params);
    }

    private void hideWithAnimation(final View v) {
        v.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only at the end, so the view stays visible while it animates out.
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void showWithAnimation(View v) {
        // The view must be visible before the animation starts, or nothing is drawn.
        v.setVisibility(View.VISIBLE);
        v.startAnimation(showAnimation);
    }

    private void showNoCabsMessage(String errorTitle, String errorSubtitle) {
        // Both views must exist; otherwise the call does nothing.
        if (errorTextView == null || noCabsView2 == null)
            return;
        errorTextView.setVisibility(View.VISIBLE);
        noCabsView2.hide();
        errorTextView.setText(errorTitle);
        // An empty subtitle falls back to the fare-expiry sheet's sub text.
        cityText.setText(!StringUtils.isNotEmpty(errorSubtitle)
                ? fareExpirySheet.fareSubText : errorSubtitle);
    }

    /**
     * Returns null if the booking, its category data or its config is missing.
     */
    private CategoryConfig getCityConfig(String categoryId) {
        CategoryBookingData booking = getCategoryBooking(categoryId);
        if (booking != null && booking.getCategoryData() != null && booking.getCategoryData().getCategoryConfig() != null)
            return booking.getCategoryData().getCategoryConfig();
        return null;
    }

    private void setTitleTexts(String majorText, String minorText) {
        lowGpsMajorText.setText(majorText);
        fareText.setText(minorText);
    }

    public void trackTotalFareClick(String viewType) {
        HashMap<String, String> param = new HashMap<>();
        param.put("screen", viewType);
        AnalyticsTracker.track("clicked get total fare", param);
    }

    @Override
    public void onPanelDismissed() {
        dismissConfirmSheet();
    }

    private HttpsErrorCodes.FareExpirySheet fareExpirySheet;

    @Override
    public ObjectAnimator getSlideAnimator(boolean goUp) {
        if (goUp) {
            // Sliding up animates from the container height to 0; for example, a 240 px container
            // goes from 240 to 0. Sliding down reverses this. The same animator is reused and
            // returned.
            bottomAnimator.setFloatValues(bottomContainer.getHeight(), 0);
        } else {
            bottomAnimator.setFloatValues(0, bottomContainer.getHeight());
        }
        return bottomAnimator;
    }

    @Override
    public void onPanelClosed() {
        dismissConfirmSheet();
        subscribeFareUpdates();
    }

    @Override
    public void onSheetAction(String actionType) {
        // Without a drop location only the fare is requested. With one, a fare estimate is
        // requested.
        if(dropLocation == null){
            requestFare();
        }else{
            requestFareEstimate();
        }
        if("insurance".equalsIgnoreCase(actionType)){
            // The insurance action is credited to the consent sheet when it is open, and to the
            // fare breakup otherwise.
            if(bottomSheetDialog.isShowing()) {
                analyticsTracker.trackSource("consent_sheet");
            } else {
                analyticsTracker.trackSource("fare_breakup");
            }
        }
    }

    private SheetAnalyticsTracker analyticsTracker;

    @Override
    public boolean isCrossSellAvailable(String category) {
        CategoryBookingData categoryBooking = getCategoryBooking(category);
        if (categoryBooking == null || categoryBooking.getCategoryData() == null
                || categoryBooking.getCategoryData().getCategoryConfig() == null)
            return false;
        String catEta = categoryBooking.getCategoryData().getCategoryConfig().getEta();
        CategoryBookingData defBooking = getCategoryBooking(defaultCategory);
        // With no default-category booking, the default ETA is an empty string.
        String defEta = (defBooking == null) ? "" : defBooking.getCategoryData().getCategoryConfig().getEta();

        // The evaluator is created lazily on first use and then reused.
        if (crossSellHelper == null)
            crossSellHelper = new CrossSellEvaluator();

        if (confirmationResponse.estimates != null && !confirmationResponse.estimates.isEmpty()) {
            // The cross-sell rules come from the estimate for the given category.
            List<Map<String, CrossSellRule>> rules = confirmationResponse.estimates.get(category).mCrossSellRules;
            return crossSellHelper.isEligible(rules, catEta, defEta);
        }
        return false;
    }

    protected void showCorpRideReason(boolean useOld) {
        // Nothing happens unless useOld is true.
        if (useOld) {
            ScreenEventTracker.track(mainActivity, "mandatory_ridereason_screenlaunch");
            Bundle params = new Bundle();
            CorpReasons reasons = null;
            if (null != bookingState.mSelectedProfileDetails) {
                reasons = bookingState.mSelectedProfileDetails.corpReasons;
            }
            if (reasons != null) {
                // Only non-empty reason, comment and expense code are passed to the payment flow.
                if (!TextUtils.isEmpty(reasons.reason))
                    params.putString("corp_ride_reasons", reasons.reason);
                if (!TextUtils.isEmpty(reasons.comment))
                    params.putString("corp_ride_comment", reasons.comment);
                if (!TextUtils.isEmpty(reasons.expenseCode))
                    params.putString("corp_expense_code", reasons.expenseCode);
            }
            params.putString("corp_current_category", getSelectedCategory().getCategoryName());
            new PaymentFlow(mainActivity).launch("CORP_RIDE_REASON_SHOW", params);
        }
    }

    protected void handleBookingState(boolean isSuccess) {
        if (!isSuccess) {
            // On failure, the screen is left through back navigation when offline booking is not
            // valid.
            if (!bookingInfo.isOfflineValid())
                mainActivity.onBackPressed();
            // The screen name depends on whether a retry fragment is showing.
            if (bookingFragment.isRetryFragmentAbsent())
                trackNetworkError("confirmation_panel_screen");
            else
                trackNetworkError("dq_screen");
        } else {
            // A successful result moves the app state to BEFORE_BOOKING.
            bookingState.setAppState(AppState.BEFORE_BOOKING);
        }
    }

    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Records that the sheet was dismissed, whether by the user or by code.
            sheetDismissed = true;
        }
    };

    public void updateSheetState(boolean isExpanded) {
        // Any open sheet is dismissed first. A fare is requested again only when the state is not
        // expanded.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        if (!isExpanded) {
            if(dropLocation == null){
                requestFare();
            }else{
                requestFareEstimate();
            }
        }
    }

    protected void updateMapCamera(boolean setCameraToRoute) {
        if (DeviceInfo.getInstance(mainActivity).getDeviceType() != 0
                && isDropLocationValid()) {
            if (bookingFragment.getMapController() != null) {
                List<LatLng> latLngs = new ArrayList<>();
                // Pickup is always included in the bounds.
                latLngs.add(pickupLocation.getLatLng());
                // The drop point is added only when both of its coordinates are non-zero.
                if (dropLocation != null && dropLocation.getLatLng().latitude != 0 && dropLocation.getLatLng().longitude != 0) {
                    latLngs.add(dropLocation.getLatLng());
                }
                RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                builder.setPoints(latLngs);
                bookingFragment.getMapController().moveCamera(builder.build());
            }
        } else if (setCameraToRoute) {
            RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
            // When not fitting a route, the camera centres on pickup at zoom level 17.
            builder.setTarget(pickupLocation.getLatLng());
            builder.setZoom(17);
            bookingFragment.getMapController().moveCamera(builder.build());
        } else {
            RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
            builder.setTarget(pickupLocation.getLatLng());
            builder.setZoom(17);
            bookingFragment.getMapController().moveCamera(builder.build());
        }
    }
}
