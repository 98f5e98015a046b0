package com.lorvinor.customer.confirmation.ui;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.EventTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.bookingflow.listener.BookingActionListener;
import com.lorvinor.customer.bookingflow.listener.CategorySelectionListener;
import com.lorvinor.customer.bookingflow.listener.CouponApplyListener;
import com.lorvinor.customer.bookingflow.tracker.ConfirmationTracker;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.confirmation.model.ConfirmationItem;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.widget.ExpandableItemView;
import com.lorvinor.customer.confirmation.widget.MerchandisingView;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.font.StrikeTextView;
import com.lorvinor.customer.insurance.widget.InsuranceWidget;
import com.lorvinor.customer.map.OlaMap;
import com.lorvinor.customer.map.utils.CameraUpdateRequest;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.TooltipParams;
import com.lorvinor.customer.model.category.CategoryConfig;
import com.lorvinor.customer.model.category.RideCategory;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.rides.model.CategoryAvailability;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.LocationChangeListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.MapInteractionListener;
import com.lorvinor.customer.ui.ProfileChangeListener;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.ui.widgets.titlebar.TitleBarController;
import com.lorvinor.customer.utils.NetworkUtils;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.lorvinor.customer.utils.TooltipHelper;
import com.lorvinor.customer.widgets.CtaButton;
import com.squareup.phrase.Phrase;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import u.h.p.x;

import v2.analytics.AnalyticsTracker;
import v2.config.model.CityTextConfig;
import v2.route.RouteDrawer;
import v2.widget.sheet.ActionSheet;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.utils.StringUtils;

public class ConfirmationFragment extends Fragment implements BackPressHandler,
        View.OnClickListener, BookingActionListener,
        MapInteractionListener, LocationChangeListener,
        AbstractRetryFragment.RetryListener, RideEstimatePanel.RideEstimateListener, CouponApplyListener,
        CategorySelectionListener, TitleBarController.Listener,
        RideLaterView.RideLaterTimeChangeListener, FixedRouteWidget.RouteClickListener,
        ProfileChangeListener, BookingProfileSelectionFragment.ProfileSelectionListener,
        InsuranceWidget.InsuranceListener, ActionSheet.ActionListener,
        BookingBlockerSheet.BlockerListener {

    public static final String TAG = ConfirmationFragment.class.getSimpleName();
    private static final String ARG_CATEGORY = "category";

    private static final int LOW_GPS_TOOLTIP = 103;

    public enum ExpandableType {
        TIP, SEAT, AUTO_KP
    }

    private boolean rideNow;
    private RouteDrawer routeDrawer;
    private String defaultCategory;
    private boolean crossSellShown;
    private ConfirmationTracker confirmationTracker;
    private String bookingNote;
    protected TextView applyCouponBadge;
    private LinearLayout lowGpsLayout;
    private String encodedPolyline;
    private PaymentStatusResponse.PaymentStatus paymentStatus;
    private Button proceedBookingButton;
    private StrikeTextView lowGpsMajorText;
    private TextView lowGpsMinorText;
    private boolean isPickupCorrecting;
    private Runnable merchandisingHideTask;
    private boolean isLowGps;
    private SingleLineSnackBar snackBar;
    private ExpandableItemView autoTipPanel;
    private ExpandableItemView seatsPanel;
    private ExpandableItemView categoryPanel;
    private View seatDivider;
    private TextView disclaimerText;
    private TextView lowGpsLoadingText;
    private TextView rentalPackageText;
    private NoCabsView noCabsView;
    private LinearLayout rentalPackageLayout;
    private boolean lowGpsTooltipShown;
    private BottomSheetDialog bottomSheetDialog;
    private AppComponent appComponent;
    private TextView infoText;
    private EventTracker eventTracker;
    private LocationData pickupLocation;
    private boolean isShareExpressFlow;
    private LocationData dropLocation;
    private FixedRouteWidget fixedRouteWidget;
    protected String selectedCategory;
    protected RideEstimatePanel rideEstimatePanel;
    protected TextView applyCouponButton;
    protected FrameLayout hintContainer;
    private FrameLayout titleBarContainer;
    protected MainActivity mainActivity;
    private String merchandisingText;
    protected CustomerProfile customerProfile;
    private String merchandisingId;
    protected BookingFragment bookingFragment;
    private String crossSellCategory;
    protected PaymentPanelWidget paymentPanel;
    private int dropMarkerHeight;
    private boolean crossSellDisabled;
    protected String couponCode;
    private LinearLayout bottomLayout;
    protected LocationButton locationButton;
    private double locationDeviation;
    private MerchandisingView merchandisingView;
    protected TitleBarController titleBarController;
    private String tooltipText;
    private String confirmScreenNote;
    private Tooltip.e_2 tooltip;
    private RideLaterView rideLaterView;
    private View contentView;
    protected CtaButton confirmButton;
    private View tipSeparator;
    protected AppConfig bookingState;
    private View rideLaterSeparator;
    private ConfirmationResponse confirmationResponse;
    private HashMap<String, RideCategory> categoryBookingParams = new HashMap<>();
    private List<Marker> markers = new ArrayList<>();
    private ArrayList<Marker> categoryMarkers = new ArrayList<>();

    // Fits the camera to the pickup and the drop or way points; after an animated move the route is drawn.
    protected void fitMapToRoute(boolean animateRoute) {
        // With no map yet, nothing moves and no route is drawn, even when an animated fit was
        // asked for.
        OlaMap map = bookingFragment.getMap();
        if (map != null) {
            ArrayList<LocationData> wayPointsData = bookingState.getWayPointsData();
            List<LatLng> points = new ArrayList<>();
            // The pickup is always the first bounds point, so pickupLocation must be set before
            // this is called.
            points.add(pickupLocation.getLatLng());
            // A null or empty way point list leaves the pickup as the only point.
            if (wayPointsData != null && wayPointsData.size() > 0) {
                if (isWayPointEnabled()) {
                    for (LocationData data : wayPointsData) {
                        // A null LatLng, or one with exactly 0.0 on either axis, is treated as
                        // unset and left out of the bounds.
                        if (data.getLatLng() != null && data.getLatLng().latitude != 0.0 && data.getLatLng().longitude != 0.0) {
                            points.add(data.getLatLng());
                        }
                    }
                    // The decoded route is added so the camera covers the whole path and not only
                    // the stops.
                    if (StringUtils.isNotEmpty(encodedPolyline)) {
                        points.addAll(PolylineDecoder.decode(encodedPolyline, 10));
                    }
                } else {
                    // Without way point support only the last entry counts, as the drop; earlier
                    // entries are ignored.
                    LocationData data = wayPointsData.get(wayPointsData.size() - 1);
                    if (data.getLatLng() != null && data.getLatLng().latitude != 0.0 && data.getLatLng().longitude != 0.0) {
                        points.add(data.getLatLng());
                    }
                    // This forces the branch that has no camera listener, so no route is drawn
                    // here even if the caller asked for an animated fit.
                    animateRoute = false;
                }
            }
            if (animateRoute) {
                CameraUpdateRequest.Builder builder = new CameraUpdateRequest.Builder();
                // The route is drawn only after the camera move ends. The isAdded check stops
                // drawing on a fragment that was detached while the camera moved.
                builder.setListener((state, lng) -> {
                    if (!isAdded()) {
                        return;
                    }
                    // The server's encoded polyline wins; the default route is only a fallback
                    // when it is empty.
                    if (StringUtils.isNotEmpty(encodedPolyline)) {
                        routeDrawer.drawPolyline(encodedPolyline);
                    } else {
                        drawDefaultRoute();
                    }
                });
                builder.setDuration(300);
                builder.setPoints(points);
                builder.setPadding(10);
                map.moveCamera(builder.build());
            } else {
                // This move has a longer duration and no listener, so it only fits the camera and
                // draws nothing.
                CameraUpdateRequest.Builder builder = new CameraUpdateRequest.Builder();
                builder.setDuration(800);
                builder.setPoints(points);
                builder.setPadding(10);
                map.moveCamera(builder.build());
            }
        }
    }

    /**
     * Shows at most one low GPS tooltip at a time, and only while the fragment is attached and
     * shouldShowConfirmationTooltip() allows it.
     */
    private void showLowGpsTooltip(View anchorView) {
        if (isAdded() && shouldShowConfirmationTooltip()) {
            Tooltip.e_2 tooltip = this.tooltip;
            // A tooltip that is still visible is kept rather than stacked; this.tooltip always
            // holds the last one created.
            if (tooltip == null || !tooltip.isShown()) {
                int tooltipPadding = getResources().getDimensionPixelSize(R.dimen.tooltip_margin);
                TooltipParams tooltipParams = new TooltipParams();
                tooltipParams.id = LOW_GPS_TOOLTIP;
                tooltipParams.layoutExtraMargin =
                        new int[]{tooltipPadding, 0, tooltipPadding, tooltipPadding};
                tooltipParams.anchorView = anchorView;
                tooltipParams.text = tooltipText;
                Tooltip.c callback = new Tooltip.c() {
                    @Override
                    public void c(Tooltip.e_2 tooltipView) {
                        if (isLowGps) {
                            bookingState.setLowGpsTooltipShown(true);
                        } else {
                            bookingState.setLocationDeviation(locationDeviation);
                        }
                        lowGpsTooltipShown = true;
                    }

                    @Override
                    public void a() {
                    }

                    @Override
                    public void a(Tooltip.e_2 tooltipView) {
                    }

                    @Override
                    public void a(Tooltip.e_2 tooltipView, boolean byUser, boolean fromBottom) {
                    }

                    @Override
                    public void b(Tooltip.e_2 tooltipView) {
                    }
                };
                this.tooltip = new TooltipHelper().show(mainActivity,
                        tooltipParams, callback);
                // The toast is cancelled only when a new tooltip is requested, not when one is
                // already showing.
                cancelToast();
            }
        }
    }

    public void onProceedBookingClick(View view) {
        // Pending requests tagged "pre_book_tag" are cancelled first, so their late results do not
        // land during pickup correction.
        appComponent.cancelRequestsByTag("pre_book_tag");
        hideCmsImage();
        // The flag is set before showTooltip runs, so that call already sees the correcting state.
        isPickupCorrecting = true;
        showTooltip(getSurchargeType(), getCategorySurcharge());
    }

    public void onDismissClick(View view) {
        // The sheet is created in setupViews, so this needs the views to be set up. The fare
        // expiry is cleared and refreshed whether or not the sheet was showing.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        clearFareExpiryAndRefresh();
    }

    protected void maybeShowTooltip(View view) {
        // Every condition must hold: device type not 0, zone data present and not zonal, a
        // non-favourite pickup, no tooltip shown yet, and canShowDialog(). A null zone data means
        // no tooltip at all.
        if (DeviceInfo.getInstance(mainActivity).getDeviceType() != 0
                && getSelectedCategory().getZoneData() != null
                && !getSelectedCategory().getZoneData().isZonal()
                && !pickupLocation.isFavourite() && !lowGpsTooltipShown && canShowDialog()) {
            showLowGpsTooltip(view);
        }
    }

    private void trackCategoryEvent(String event) {
        HashMap<String, String> eventMeta = buildFareAnalyticsParams();
        eventMeta.put("Category bought", selectedCategory);
        // eta is only added when availability for the selected category exists; the rule id is
        // added after the category fields.
        CategoryAvailability availability = getCategoryBooking(selectedCategory);
        if (availability != null) {
            eventMeta.put("eta", availability.getEta());
        }
        addRuleId(eventMeta);
        AnalyticsTracker.trackEvent(event, eventMeta);
    }

    private void applyCouponResponse(String couponCode, String couponText) {
        applyCouponBadge.setVisibility(View.GONE);
        HashMap<String, String> tracking = new HashMap<>();
        tracking.put("cab_category", selectedCategory);
        // Both tracking fields read the estimate's coupon code before it is overwritten further
        // down, so they report the state from before this apply. A null code is sent as "false"
        // and an empty string.
        tracking.put("applied_state", String.valueOf(getCurrentFareEstimate().mCouponCode != null));
        tracking.put("coupon_code", getCurrentFareEstimate().mCouponCode != null ? getCurrentFareEstimate().mCouponCode : "");
        tracking.put("source", "confirmation");

        AnalyticsTracker.trackEvent("Apply_offer_response", tracking);
        // Server text is used as it comes; only the fallback text uses the truncated code.
        if (StringUtils.isNotEmpty(couponText)) {
            applyCouponButton.setText(couponText);
        } else {
            Phrase phrase = Phrase.from(getString(R.string.coupon_applied_with_code));
            phrase.put("coupon_code", truncateText(couponCode));
            applyCouponButton.setText(phrase.format().toString());
        }
        applyCouponButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bf_applied_tick, 0, 0, 0);
        this.couponCode = couponCode;

        // Clearing every stored category first means only the current category carries the coupon
        // afterwards. The clear must run before the assignment below, or it would wipe the new
        // code if the current estimate is one of these map values.
        for (Map.Entry<String, RideCategory> entry : categoryBookingParams.entrySet()) {
            entry.getValue().mCouponCode = null;
        }

        RideCategory fareEstimate = getCurrentFareEstimate();
        fareEstimate.mCouponCode = couponCode;
        storeCategoryDetails(fareEstimate);
    }

    /**
     * Picks the seat fare list by ride type and profile type; any profile type other than
     * "personal" gets the corporate fares. An unknown ride type or a missing estimate gives an
     * empty list, never null. confirmationResponse must be non-null here.
     */
    private List<ConfirmationItem> buildFareItems(String profileType, String rideType) {
        List<ConfirmationItem> fareItemsList = new ArrayList<>();
        String categoryName = getSelectedCategory().getCategoryId();
        CategoryEstimate categoryEstimate = confirmationResponse.estimates.get(categoryName);
        if (categoryEstimate != null) {

            ArrayList<OlaShareRideCost> fareList = null;
            switch (rideType) {
                case "normal":
                    if ("personal".equals(profileType)) {
                        fareList = categoryEstimate.fares;
                    } else {
                        fareList = categoryEstimate.faresCorp;
                    }
                    break;
                case "fixed":
                    if ("personal".equals(profileType)) {
                        // Fixed-route fares are chosen when the share express flow is active or
                        // the category id is "fixed_route".
                        fareList = categoryEstimate.getFares(isShareExpressFlow || "fixed_route".equals(categoryName));
                    } else {
                        fareList = categoryEstimate.getFaresCorp(isShareExpressFlow || "fixed_route".equals(categoryName));
                    }
                    break;
                case "walk_to_share":
                    if ("personal".equals(profileType)) {
                        fareList = categoryEstimate.faresWAlkToShareRoute;
                    } else {
                        fareList = categoryEstimate.faresWAlkToShareRouteCorp;
                    }
                    break;
            }
            if (fareList != null) {
                for (OlaShareRideCost olaRideCost : fareList) {
                    ConfirmationItem item = new ConfirmationItem();
                    item.mLeftText = getSeatsLabel(olaRideCost.seats);
                    item.mRightText = getStrikedPriceText(olaRideCost);
                    // mValue carries the seat count as a string, e.g. 2 seats become "2".
                    item.mValue = String.valueOf(olaRideCost.seats);
                    fareItemsList.add(item);
                }
            }
        }
        return fareItemsList;
    }

    @Override
    public void onEstimateSelected(int position) {
        onCreditUpsellDismissed();
    }

    protected void removeMarker(Marker marker) {
        // A null marker is ignored. Only categoryMarkers is updated here; the markers list used by
        // hasMarkerAt is left unchanged.
        if (marker != null) {
            marker.remove();
            categoryMarkers.remove(marker);
        }
    }

    @Override
    public void onCouponApplied(String couponCode, String couponText) {
        x.i(contentView, 1);
        applyCouponResponse(couponCode, couponText);
        // A new fare is requested only for categories that show the fare panel; other categories
        // just show the applied coupon.
        if (getSelectedCategory().shouldShowFarePanel()) {
            requestFareEstimate();
        }
    }

    protected void setupViews(View view) {
        titleBarContainer = (FrameLayout) view.findViewById(R.id.confirmation_title_bar);
        // The title bar is built before the other views. When createView returns null,
        // fixedRouteWidget stays null and nothing in this block runs.
        titleBarController = new TitleBarController(new WeakReference<>(locationChangeListener), bookingFragment, this);
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, selectedCategory);
        View title = titleBarController.createView(mainActivity, buildSearchWidget(), bundle);
        if (title != null) {
            titleBarContainer.addView(title);
            fixedRouteWidget = (FixedRouteWidget) title.findViewById(R.id.fixed_route_widget);
            fixedRouteWidget.setOnRouteClickListener(this);
            // In the share express flow the fixed route is shown and the first category index
            // becomes active right away.
            if (isShareExpressFlow) {
                AnalyticsTracker.trackEvent("EV2_Confirm Page shown");
                showFixedRoute();
                setActiveCategoryIndex(0);
            } else {
                fixedRouteWidget.setVisibility(View.GONE);
            }
        }
        View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        lowGpsLayout = (LinearLayout) view.findViewById(R.id.low_gps_layout);
        lowGpsLoadingText = (TextView) view.findViewById(R.id.low_gps_loading_text);
        noCabsView = (NoCabsView) view.findViewById(R.id.low_gps_no_cabs_view);
        lowGpsMajorText = (StrikeTextView) view.findViewById(R.id.low_gps_major_text);
        lowGpsMinorText = (TextView) view.findViewById(R.id.low_gps_minor_text);
        proceedBookingButton = (Button) view.findViewById(R.id.button_proceed_booking);
        rideEstimatePanel = (RideEstimatePanel) view.findViewById(R.id.ride_estimate_panel);
        rideEstimatePanel.setClickListener(this);

        snackBar = (SingleLineSnackBar) view.findViewById(R.id.up_seller_card_layout);
        snackBar.setPanelClickListener(snackBarListener);
        autoTipPanel = (ExpandableItemView) view.findViewById(R.id.auto_tip_panel);
        autoTipPanel.setSelectionListener(tipSelectionListener, ExpandableType.TIP.name());
        autoTipPanel.setLeftDrawable(R.drawable.c_9_tip);
        rentalPackageLayout = (LinearLayout) view.findViewById(R.id.rental_package_layout);
        rentalPackageText = (TextView) view.findViewById(R.id.rental_package_text);
        hintContainer = (FrameLayout) view.findViewById(R.id.merchandising_view_container);
        tipSeparator = view.findViewById(R.id.separator_1);
        seatsPanel = (ExpandableItemView) view.findViewById(R.id.no_of_seats);
        seatDivider = view.findViewById(R.id.divider_seat);
        categoryPanel = (ExpandableItemView) view.findViewById(R.id.choose_category);
        seatsPanel.setSelectionListener(tipSelectionListener, ExpandableType.SEAT.name());
        seatsPanel.setUpdateLeftFieldOnSelection(true);
        seatsPanel.setLeftDrawable(R.drawable.seats_icon);
        // The bottom sheet exists only after this method runs; onDismissClick depends on that.
        bottomSheetDialog = new BottomSheetDialog(mainActivity);

        disclaimerText = (TextView) view.findViewById(R.id.disclaimer_txt);
        // Seats start hidden; onFareUpdated shows them only for categories with seats enabled.
        seatsPanel.setVisibility(View.GONE);

        paymentPanel = (PaymentPanelWidget) view.findViewById(R.id.payment_widget);

        applyCouponBadge = (TextView) view.findViewById(R.id.apply_coupon_badge);
        applyCouponButton = (TextView) view.findViewById(R.id.apply_coupon);
        applyCouponButton.setOnClickListener(this);
        locationButton = (LocationButton) view.findViewById(R.id.button_move_to_user_location);
        locationButton.setOnClickListener(this);
        confirmButton = (CtaButton) view.findViewById(R.id.button_ride_confirm);
        confirmButton.setOnClickListener(this);
        // The bottom layout and the title bar share one layout listener, so a size change in
        // either one triggers it.
        bottomLayout.addOnLayoutChangeListener(layoutChangeListener);
        titleBarContainer.addOnLayoutChangeListener(layoutChangeListener);
        dropMarkerHeight = getResources().getDimensionPixelSize(R.dimen.drop_marker_height);
        rideLaterView = (RideLaterView) view.findViewById(R.id.ride_later_view);
        rideLaterSeparator = view.findViewById(R.id.ride_later_separator);

        // Device type 0 hides the location button; maybeShowTooltip checks the same value to block
        // the low GPS tooltip.
        if (DeviceInfo.getInstance(mainActivity).getDeviceType() == 0) {
            locationButton.setVisibility(View.GONE);
        }
        // With no city config the confirm text from the layout is kept. An empty configured text
        // falls back to the default string.
        CityTextConfig cityTextConfig = AppConfig.getInstance(OlaApp.instance).getCityTextConfig();
        if (cityTextConfig != null) {
            String confirmText = StringUtils.isNotEmpty(cityTextConfig.confirmButtonText) ? cityTextConfig.confirmButtonText
                    : getString(R.string.text_request_booking_caps);
            confirmButton.setText(confirmText);
        }
    }

    @Override
    public void onCategorySelected(String category) {
        // When cross sell is disabled, nothing happens here at all, not even onEstimateReady().
        if (!crossSellDisabled) {
            // A null or empty category, or the default category, goes straight to
            // onEstimateReady(). defaultCategory must be non-null.
            if (StringUtils.isNotEmpty(category) && !defaultCategory.equals(category)) {
                ConfirmationResponse response = this.confirmationResponse;
                if (response != null) {
                    LinkedHashMap<String, CategoryEstimate> estimates = response.estimates;
                    if (estimates != null) {
                        CategoryEstimate estimate = estimates.get(category);
                        if (estimate != null) {
                            this.crossSellCategory = category;
                            merchandisingText = estimate.mMerchandisingText;
                            merchandisingId = estimate.mMerchandisingId;
                            // Any pending hide task is dropped so an earlier one cannot hide
                            // content for this category.
                            bottomLayout.removeCallbacks(merchandisingHideTask);
                            String imageUrl = estimate.mMerchandisingImageUrl;
                            // Merchandising needs both text and an image, and no snack bar panel
                            // on screen. In that case this returns before onEstimateReady() and
                            // leaves the rest to loadUpsellImage.
                            if (StringUtils.isNotEmpty(merchandisingText) && StringUtils.isNotEmpty(imageUrl)
                                    && !snackBar.isPanelShown()) {
                                merchandisingView = new MerchandisingView(getContext());
                                merchandisingView.prepare();
                                loadUpsellImage(imageUrl);
                                return;
                            }
                            onEstimateReady();
                        }
                        // When estimates exist but none is found for this category, the method
                        // returns without calling onEstimateReady(). A null response or estimates
                        // map falls through to the call below.
                        return;
                    }
                }
            }
            onEstimateReady();
        }
    }

    private boolean hasMarkerAt(LatLng latLng) {
        List<Marker> markers = this.markers;
        if (markers != null) {
            for (Marker marker : markers) {
                // Matches only on exact LatLng equality, and only against markers, not
                // categoryMarkers.
                if (marker.getPosition().equals(latLng)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void trackCrossSell(String crossSellCategoryId, String crossSellId) {
        HashMap<String, String> crossSellParams = new HashMap<>();
        crossSellParams.put("cross_sell_category", NetworkUtils.orEmpty(crossSellCategoryId));
        crossSellParams.put("category_id", NetworkUtils.orEmpty(defaultCategory));
        crossSellParams.put("csm_id", NetworkUtils.orEmpty(crossSellId));
        AnalyticsTracker.trackEvent("csm shown", crossSellParams);
    }

    public void markCrossSellShown(boolean status) {
        crossSellShown = true;
    }

    protected void onFareUpdated(CategoryAvailability availability) {
        String categoryName = availability.getCategoryData().getCategoryInfo().getDisplayName();
        if (categoryName != null) {
            // The ETA is put in the title only for ride now, and only when the ETA text is not the
            // no-cabs string (compared ignoring case). A null display name leaves the title
            // unchanged.
            if (rideNow && !getString(R.string.no_cabs_text).equalsIgnoreCase(availability.getEtaText())) {
                Phrase phrase = Phrase.from(getString(R.string.confirmation_title_text));
                phrase.put("category_name", categoryName);
                phrase.put("eta", availability.getEtaText());
                String title = phrase.format().toString();
                titleBarController.setTitle(title);
            } else {
                titleBarController.setTitle(categoryName);
            }
        }

        CategoryConfig rideCategory = getSelectedCategory();

        if (rideNow) {
            // The screen note is refreshed only for ride now, and before updateDisclaimer reads
            // it; ride later keeps the previous note.
            confirmScreenNote = availability.getCategoryData().getCategoryInfo().confirmScreenNote;
        }
        updateDisclaimer();

        if (paymentPanel != null) {
            // The payment panel shows only when payment details exist and the category allows
            // payment. Drop action is marked as needed when there is no drop location.
            if (bookingState.getPaymentDetails() != null && getSelectedCategory().isPaymentAllowed()) {
                paymentPanel.setVisibility(View.VISIBLE);
                paymentPanel.setDropActionNeeded(dropLocation == null);
                paymentPanel.setRideLater(!rideNow);
                paymentPanel.setCategory(selectedCategory, (String) null);
                paymentPanel.refresh();
            } else {
                paymentPanel.setVisibility(View.GONE);
            }
        }

        // "Auto Tip Shown" is tracked on every fare update that has a non-empty tip list, not once
        // per screen.
        if (rideCategory.getTipList() != null && rideCategory.getTipList().size() > 0) {
            tipSeparator.setVisibility(View.VISIBLE);
            autoTipPanel.setVisibility(View.VISIBLE);
            confirmationTracker.trackEvent("Auto Tip Shown", "", customerProfile, pickupLocation);
        } else {
            tipSeparator.setVisibility(View.GONE);
            autoTipPanel.setVisibility(View.GONE);
        }

        if (confirmationResponse != null && confirmationResponse.estimates != null
                && confirmationResponse.estimates.size() > 0) {
            List<ConfirmationItem> fareItems = buildFareItems(getProfileType(), getSelectedCategory().getRideType());
            seatsPanel.setDataSource(fareItems);
            // The first fare item, usually the lowest seat count, is bound as the default seat
            // choice; an empty list leaves the panel unbound.
            if (fareItems.size() > 0) {
                bindExpandableItem(fareItems.get(0), seatsPanel);
            }
        }

        OlaShareRideCost cost = getRideCost();
        if (cost != null && StringUtils.isNotEmpty(cost.packageText)) {
            rentalPackageLayout.setVisibility(View.VISIBLE);
            rentalPackageText.setText(cost.packageText);
        } else {
            rentalPackageLayout.setVisibility(View.GONE);
        }

        if (rideCategory.isCanApplyCoupon()) {
            applyCouponButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_applycoupon, 0, 0, 0);
            applyCouponButton.setEnabled(true);
        } else {
            applyCouponButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_applycoupon_disabled, 0, 0, 0);
            applyCouponButton.setEnabled(false);
        }

        if (rideCategory.isSeatsEnabled()) {
            seatsPanel.setVisibility(View.VISIBLE);
            seatDivider.setVisibility(View.VISIBLE);
        } else {
            seatsPanel.setVisibility(View.GONE);
            seatDivider.setVisibility(View.GONE);
        }

        // The fare panel is hidden for drop mode none even when the category asks for it.
        if (rideCategory.shouldShowFarePanel() && !isDropModeNone()) {
            rideEstimatePanel.setVisibility(View.VISIBLE);
            rideEstimatePanel.bindEstimates(confirmationResponse, categoryBookingParams,
                    selectedCategory, hasInitialLocation());
        } else {
            rideEstimatePanel.setVisibility(View.GONE);
        }

        // The estimate's own coupon code takes precedence over the custom code; the coupon button
        // is reset only when both are empty.
        if (TextUtils.isEmpty(getCurrentFareEstimate().mCouponCode) && TextUtils.isEmpty(getCustomCode())) {
            updateCouponButton();
        } else {
            applyCouponResponse(TextUtils.isEmpty(getCurrentFareEstimate().mCouponCode) ? getCustomCode() : getCurrentFareEstimate().mCouponCode, getCouponDisplayText());
        }
    }
}
