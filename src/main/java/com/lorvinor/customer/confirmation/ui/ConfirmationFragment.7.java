package com.lorvinor.customer.confirmation.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.booking.analytics.CategoryEventTracker;
import com.lorvinor.customer.booking.analytics.FareEvents;
import com.lorvinor.customer.booking.listeners.CategoryFareListener;
import com.lorvinor.customer.booking.listeners.CategoryListener;
import com.lorvinor.customer.booking.listeners.FareListener;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.model.UpsellCard;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.consent.widget.InsuranceWidget;
import com.lorvinor.customer.font.StrikeTextView;
import com.lorvinor.customer.model.ApiCallback;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ConnectivityEvent;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.category.BookingOptions;
import com.lorvinor.customer.model.category.CategoryDetails;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.product.data.CategoryBooking;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.models.WalkToShareDetail;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.tracking.ActivityTracker;
import com.lorvinor.customer.tracking.TrackerComponent;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.ConfirmationPanelListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.PaymentPanelListener;
import com.lorvinor.customer.ui.UpsellListener;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.ui.widgets.sheet.SheetPresenter;
import com.lorvinor.customer.utils.DialogHelper;
import com.lorvinor.customer.utils.NetworkUtils;
import com.lorvinor.customer.utils.ProgressDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import v2.analytics.AnalyticsTracker;
import v2.location.listener.LocationUpdateListener;
import v2.timer.CountdownTimer;
import v2.widget.OverlayHelper;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.search.widget.SearchAddressState;
import yoda.utils.ValidationUtils;

import com.google.gson.Gson;
import de.greenrobot.event.EventBus;
import campaigns.ratings.api.CampaignRatings;

public class ConfirmationFragment extends Fragment implements BackPressHandler,
        View.OnClickListener, CategoryListener, ConfirmationPanelListener, PaymentPanelListener,
        AbstractRetryFragment.RetryListener, RideEstimatePanel.RideEstimateListener,
        CategoryFareListener, FareListener,
        SheetPresenter.Callback, RideLaterView.RideLaterTimeChangeListener,
        FixedRouteWidget.RouteClickListener, UpsellListener,
        BookingProfileSelectionFragment.ProfileSelectionListener,
        InsuranceWidget.InsuranceListener, LocationUpdateListener.Callback, BookingBlockerSheet.Listener {

    private LocationData pickupLocation;
    private LocationData dropLocation;
    protected String selectedCategory;
    protected AbstractRetryFragment retryFragment;
    protected CustomerProfile bookingInfo;
    protected BookingFragment bookingFragment;

    private LinearLayout bottomLayout;
    protected LocationButton locationButton;
    protected RideEstimatePanel rideEstimatePanel;

    protected AppConfig bookingState;
    protected PaymentPanelWidget paymentPanel;

    protected Animation slideAnimation;
    protected Animation slideDownAnimation;
    protected MainActivity mainActivity;

    private boolean dropLocationSet;
    private boolean rideNow;
    protected SheetPresenter estimatePresenter;

    private UpsellCard currentUpsellCard;

    private String defaultCategory;
    private boolean mapLayerEnabled;
    private Handler delayHandler;
    private boolean isFirstPreBookDelayed;

    private PaymentStatusResponse.PaymentStatus paymentStatus;
    private EtaHandler etaHandler;
    private FixedRouteWidget fixedRouteWidget;

    private FrameLayout topContainer;
    private LinearLayout bottomContainer;

    private Runnable merchandisingHideTask;

    private HashMap<String, CategoryDetails> carModelsByCategory = new HashMap<>();
    private String estimateHash;
    private CategoryEventTracker analyticsTracker;
    private boolean confirmDelayed;

    private AppComponent serviceLocator;
    private String confirmStatus = "NA";
    private CountdownTimer countdownTimer;
    private ArrayList<com.google.android.m4b.maps.model.q> routePolylines = new ArrayList<>();
    private ArrayList<Marker> categoryMarkers = new ArrayList<>();

    private ProgressDialogHelper progressDialog;
    private TextView estimateStatusText;
    private boolean isShareExpressFlow;

    // Snackbar Items
    private SingleLineSnackBar snackBar;

    private NoCabsView noCabsView;
    private boolean crossSellShown;
    private boolean wasPaused;
    private TextView fareText;
    private double locationDeviation;
    private TextView cityText;
    private String couponCode;

    private StrikeTextView lowGpsMajorText;
    private String lowGpsMajorMessage;
    private String lowGpsMinorMessage;
    private String fareChangeMessage;
    private String pickLocationUpdatedMessage;
    private TrackerComponent trackerComponent;
    private ActivityTracker analytics;

    private String corpReason;
    private String corpRideComment;
    private String corpExpenseCode;

    private JSONObject extraParams;
    private View contentView;
    private boolean couponSheetShown;
    private HttpsErrorCodes.FareExpirySheet fareExpirySheet;

    private DialogHelper dialogHelper;
    private ConfigurationResponse configurationResponse;
    private boolean bookingBlockerDismissed;

    private BottomSheetDialog bottomSheetDialog;
    private BookingProfileSelectionFragment profileSelectionFragment;

    private InsuranceWidget consentSheet;

    private ConfirmationResponse confirmationResponse;
    private ConfirmationResponse confirmationStatus;
    private String fareBreakdownTag;
    private String pickupSource;
    private boolean isFareRefreshPending;
    private boolean isDropChanged;
    private String offerText;
    private OverlayHelper overlayHelper;

    // Animation Listener for the slide-in animation
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            resetPanelPosition();
        }
    };

    /**
     * Clears the stored estimate hash before a new pre-booking request goes out, so a hash from an
     * earlier fare is never sent with this one. The callback is passed through a WeakReference, so
     * the request does not keep the callback alive by itself; isFirstPreBookDelayed is set only
     * after the request has been issued.
     */
    protected void requestFare() {
        estimateHash = null;
        FareEvents.trackFareRequest("Fare request",
                getSelectedCategory().getCategoryId(),
                bookingInfo,
                pickupLocation,
                null, serviceLocator.getAppConfig().getCityBaseCarModelDetails(getSelectedCategory().getCategoryId()),
                getSelectedCategory(), "confirmation panel",
                NetworkUtils.getNetworkType(getContext()), getProfileType());
        serviceLocator.requestPreBooking(new WeakReference<ApiCallback>(confirmRetryCallback),
                getSelectedCategory(),
                pickupLocation, NetworkUtils.getNetworkParams(getContext(), isWayPointEnabled()),
                getCurrentFareEstimate(),
                getSelectedCategory().getCategoryId(), getShareRideType(), getSelectedCategory().isNewExpressFlow(),
                getSelectedCategory().isPriceEnabled(), isPoolRide(), extraParams, isSharedOrFixed(), corpReason,
                corpExpenseCode, "pre_book_tag");
        isFirstPreBookDelayed = true;
    }

    protected CategoryDetails getSelectedCategory() {
        return getCategoryDetails(null);
    }

    public SearchAddressState buildSearchWidget() {

        LocationData pickup = getPickupLocation();

        LocationData drop = getWalkToShareDropLocation();

        String dropValue = null;

        // Drop state is "not available" when drop mode is none, otherwise "editing" if the
        // category config allows editing the drop on confirmation, else "fixed".
        if (isDropModeNone()) {
            dropValue = "not available";
        } else {
            dropValue = dropLocationSet ? "editing" : "fixed";
        }

        // Fixed-route locations take precedence over the regular pickup and drop.
        LocationData fixedRoutePickup  = getFixedRouteLocation(true);
        LocationData fixedRouteDrop = getFixedRouteLocation(false);
        ArrayList<LocationData> wayPoints = bookingState.getWayPointsData();
        int wayPointCount = 0;

        boolean showPlus = (configurationResponse != null && configurationResponse.isShowPlusOnEmptyDrop);

        // Falls back to 2 stops without configuration. For example, with a limit of 2: no stops
        // shows add-stop only if isShowPlusOnEmptyDrop is set, one stop shows it, two stops hide
        // it.
        int maxAllowedValue = (configurationResponse != null) ? configurationResponse.getMaxWayPoints() : 2;

        if (wayPoints != null && wayPoints.size() > 0) {
            wayPointCount = wayPoints.size();
        }

        SearchAddressState.Builder builder = new SearchAddressState.Builder();
        builder.setPickup(fixedRoutePickup != null ? fixedRoutePickup : pickup);
        builder.setDrop(fixedRouteDrop != null ? fixedRouteDrop : drop);
        builder.setPickupState("fixed");
        builder.setDropState(dropValue);
        builder.setWayPointCount(wayPointCount);
        builder.setWayPointEnabled(isWayPointEnabled());
        // Add-stop shows on an empty list only when configured, otherwise while below the limit
        builder.setShowAddStop((wayPointCount == 0 && showPlus) || (wayPointCount > 0 && wayPointCount < maxAllowedValue));

        return builder.build();
    }

    /**
     * A walk-to-share pickup, when present, takes precedence over the user's pickup.
     */
    protected LocationData getPickupLocation() {
        WalkToShareDetail walkToShare = getSelectedCategory().getWalkToShareData();
        LocationData walkToPickup = walkToShare != null ? toLocationData(walkToShare.walkToSharePickup) : null;
        return walkToPickup != null ? walkToPickup : pickupLocation;
    }

    public boolean hasFareExpirySheet() {
        return fareExpirySheet != null;
    }

    /**
     * Marks the blocker as dismissed and re-enables the map layer. The dismiss listener is cleared
     * after dismissing, so later dismissals of this shared dialog no longer report here.
     */
    @Override
    public void onRideSelectionDismissed() {
        bookingBlockerDismissed = true;
        mapLayerEnabled = true;
        dismissConfirmSheet();
        bottomSheetDialog.setOnDismissListener(null);
        showTooltip(getSurchargeType(), getCategorySurcharge());
    }

    @Override
    public void onSheetExpanded() {
        updateSheetState(true);
    }

    /**
     * A visibility of 0 is View.VISIBLE.
     */
    public void resetPanelPosition() {
        estimatePresenter.setPanelVisibility(0);
    }

    /**
     * Correction is skipped only for a corporate category whose corporate details are missing.
     */
    protected boolean needsPickupCorrection() {
        return !isCorporateCategory() || !isCorpDetailsMissing();
    }

    public void showFetchingEstimate() {
        estimateStatusText.setText(getString(R.string.fetching_ride_estimate));
        lowGpsMajorText.setVisibility(View.GONE);
        fareText.setVisibility(View.GONE);
        estimateStatusText.setVisibility(View.VISIBLE);
        noCabsView.setVisibility(View.VISIBLE);
        noCabsView.show();

    }

    /**
     * Applies only to ride-now categories with city base details; a total-fare category shows the
     * strip only when shouldShowPeakStrip allows it.
     */
    protected void applyCityPeakPrice() {

        if (bookingState.getCityBaseCarModelDetails(selectedCategory) != null && getSelectedCategory().isRideNow()) {

            if (isTotalFareCategory(selectedCategory)) {
                if (!shouldShowPeakStrip(selectedCategory))
                    return;
            }

            rideEstimatePanel.setPeakPriceText(bookingState.getCityBaseCarModelDetails(selectedCategory).formattedSurchargeText);

        }
    }

    /**
     * Applies only when not riding now and the surcharge text is non-empty.
     */
    protected void applyShareRidePeakPrice() {

        OlaShareRideCost rideCost = getRideCost();

        if (!rideNow && rideCost != null && ValidationUtils.isNotEmpty(rideCost.formattedSurchargeText)) {
            rideEstimatePanel.setPeakPriceText(rideCost.formattedSurchargeText);
        }
    }

    @Override
    public void onPaymentPanelShown() {
        if (paymentPanel != null) {
            paymentPanel.fetchJioBalance(true);
        }
    }

    /**
     * Top container slides up by its own height and both bottom containers slide down by theirs,
     * all together; heights are read now, so an unmeasured view does not move. Only bottomLayout
     * is set to GONE at the end; the others stay translated off-screen.
     */
    protected void animateOutPanels() {
        ObjectAnimator topTranslationAnim =
                ObjectAnimator.ofFloat(topContainer, "translationY", 0f, -topContainer.getHeight());
        ObjectAnimator bottomTranslationAnim =
                ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f, bottomLayout.getHeight());
        ObjectAnimator upSellTranslationAnim =
                ObjectAnimator.ofFloat(bottomContainer, "translationY", 0f, bottomContainer.getHeight());
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(topTranslationAnim, bottomTranslationAnim, upSellTranslationAnim);
        animSet.start();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // add the retry category
        CategoryBooking categoryBooking = getCategoryBooking(selectedCategory);

        // The retry fragment is shown only when both the booking and the created fragment are
        // non-null.
        if (categoryBooking != null) {
            retryFragment = createRetryFragment(categoryBooking);
            if (retryFragment != null) {
                bookingFragment.showRetryFragment(retryFragment);

            }
        }
    }

    /**
     * Needs confirmationResponse to be set, since its estimates are read.
     */
    public void sendFareIntentEvent()
    {
        FareEvents.trackFareIntent("Fare Intent",
                bookingInfo,
                bookingFragment.getPickupLocationData(),
                bookingFragment.getDropLocationData(),
                confirmationResponse.estimates, serviceLocator.getAppConfig().getCityBaseCarModelDetails(selectedCategory),
                getSelectedCategory(),getProfileType(),defaultCategory,NetworkUtils.getNetworkType(getContext()));
    }

    @Override
    public void trackLocationSearchLoad() {
        // No event is tracked when the selected category has no booking.
        CategoryBooking booking = getCategoryBooking(selectedCategory);
        if(booking == null){
            return;
        }
        String carTypeName = booking.getProductInfo().getCarType();
        HashMap<String,String> values=new HashMap<>();
        values.put("entry_point","Confirmation");
        values.put("category name", NetworkUtils.toEventValue(carTypeName));
        values.put("Search Type", "Drop");
        AnalyticsTracker.trackEvent("Location Search Load", values);
    }

    /**
     * The snackbar is dismissed only when the current upsell card is the credit upsell (rule id
     * compared case-insensitively); the payment state is set up again in every case.
     */
    @Override
    public void onCreditUpsellDismissed() {
        if (currentUpsellCard != null && getString(R.string.ola_credit_upsell).equalsIgnoreCase(currentUpsellCard.ruleId)) {
            snackBar.dismiss();
        }
        paymentPanel.setupPaymentState();
    }

    @Override
    public void onEstimatesRefresh() {
        refreshPickupLocation();
        updateFareAndMessages();
        resetFareAndCheckLocation();
    }

    /**
     * Ignored once the fragment is detached. An invalid or absent upsell card dismisses any
     * snackbar already shown.
     */
    @Override
    public void onEstimateReady() {
        if(isAdded()) {
            if(confirmationResponse.upsellCard!=null && confirmationResponse.upsellCard.isValid()) {
                showUpSell(confirmationResponse.upsellCard);
            }else{
                snackBar.dismiss();
            }
        }
    }

    @Override
    public void onPaymentProfileChanged() {
        // The profile is treated as mandatory if either the reason mode or the expense-code mode
        // is mandatory.
        if ("mandatory".equalsIgnoreCase(bookingInfo.getCorpReasonMode()) || "mandatory".equalsIgnoreCase(bookingInfo.getCorpExpenseCodeMode())) {
            paymentPanel.onProfileModeChanged("mandatory");
        } else {
            paymentPanel.onProfileModeChanged("optional");
        }
        if (profileSelectionFragment != null) {
            profileSelectionFragment.onPaymentProfileChanged();
        }
    }

    @Override
    public void onPaymentPanelHidden() {
        if (paymentPanel != null) {
            paymentPanel.requestBalanceUpdate();
        }
    }

    /**
     * While a cross-sell is shown, closing only clears that flag and skips reloading payment
     * options.
     */
    @Override
    public void onPaymentPanelClosed() {
        if (crossSellShown) {
            markCrossSellShown(false);
        } else {
            if (paymentPanel != null) {
                paymentPanel.reloadPaymentOptions();
            }
        }
    }

    /**
     * This fragment must live inside MainActivity as a child of BookingFragment; the casts throw
     * otherwise. With no parent the activity is finished.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        mainActivity = (MainActivity) context;
        if (parentFragment != null) {
            bookingFragment = (BookingFragment) parentFragment;
        } else {
            mainActivity.finish();
        }
    }

    /**
     * Checked in priority order. An open fare-expiry sheet always consumes the press. If the
     * confirm sheet is open it is dismissed; with no etaHandler that alone consumes the press,
     * otherwise a peak rejection is tracked and handling continues. Returning false lets the
     * activity handle the press.
     */
    @Override
    public boolean onBackPressed() {
        if (hasFareExpirySheet()) {
            clearFareExpiryAndRefresh();
            return true;
        }

        if (bottomSheetDialog.isShowing()) {
            dismissConfirmSheet();
            if (etaHandler != null) {
                trackPeakRejected();
            } else {
                return true;
            }
            if (couponSheetShown && bottomContainer.isShown()) {
                couponSheetShown = false;
                bottomContainer.setVisibility(View.GONE);
            }
        }

        // Leave pickup correction and restore the booking state
        if (couponSheetShown && bottomContainer.isShown()) {
            setActiveCategoryIndex(0);
            couponSheetShown = false;
            locationButton.setVisibility(View.VISIBLE);
            confirmationStatus = null;
            fareBreakdownTag = null;
            refreshPickupLocation();
            pickupLocation = ((BookingFragment) getParentFragment()).currentLocation;
            updateRoutePreview();
            drawWayPoints();
            updateMapCamera(true);
            ((BookingFragment) getParentFragment()).showBookingState();
            AnalyticsTracker.trackEvent("Pickup correction back clicked", buildLocationParams());
            showWithAnimation(bottomLayout);
            hideWithAnimation(bottomContainer);
            onFareUpdated(getCategoryBooking(selectedCategory));
            estimatePresenter.setPickupLocation(pickupLocation);
            estimatePresenter.refresh();
            dismissTooltip2();
            requestFareEstimate();
            return true;
        }
        dismissTooltip();
        cancelToast();
        return false;
    }

    @Override
    public void onClick(View view) {
        cancelToast();
        dismissTooltip2();
        switch (view.getId()) {
            case R.id.back_button:
                mainActivity.onBackPressed();
                break;
            case R.id.button_move_to_user_location:
                hideCmsImage();
                // During pickup correction, the pickup moves to the current GPS fix with an empty
                // address and the fare is refreshed; nothing happens without a fix. Otherwise the
                // camera frames, in order: way points, a fixed or walk-to-share route, the zone
                // when inside it, else the default view.
                if (couponSheetShown) {
                    Location position = bookingFragment.getCurrentLocation();
                    if (position == null)
                        return;
                    LatLng location = new LatLng(position.getLatitude(), position.getLongitude());
                    pickupLocation = new LocationData("", location);
                    refreshFareRequest();
                    adjustMapCamera(true, bottomContainer);
                } else if (isWayPointEnabled() && ValidationUtils.hasItems(bookingState.getWayPointsData())) {
                    fitRouteToMap(false);
                } else {
                    if ("fixed".equalsIgnoreCase(getSelectedCategory().getRideType()) || "walk_to_share".equalsIgnoreCase(getSelectedCategory().getRideType())) {
                        drawRoutePolyline();
                    } else if (getSelectedCategory().getZoneData() != null && getSelectedCategory().getZoneData().isZonal() && getSelectedCategory().getZoneData().isInsideZone()) {
                        zoomToZone();
                    } else {
                        updateMapCamera(true);
                    }
                }
                break;
            case R.id.button_ride_confirm:
                trackCategoryEvent("Confirm Booking Clicked");

                trackBookingEvent("prebook_response_debug", rideNow, getCurrentFareEstimate().mRideType);
                trackEvent2("confirm_booking_click");
                logConfirmBookingClick();
                trackEvent("confirm_booking_click");

                // The confirm sheet is closed before the booking starts.
                if (bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                confirmBooking((BookingOptions) null);
                break;
            case R.id.apply_coupon:
                analyticsTracker.trackApplyCouponClick();
                showApplyCouponFragment();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedCategory = getArguments().getString("category_id");
            defaultCategory = selectedCategory;
            // Gson returns null for a null JSON string, so a missing pre-booking response leaves
            // confirmationResponse null and isFirstPreBookDelayed false.
            confirmationResponse = new Gson()
                    .fromJson(getArguments().getString("pre_booking_response"), ConfirmationResponse.class);
            isFirstPreBookDelayed = confirmationResponse != null;
            CategoryBooking categoryBooking = getCategoryBooking(selectedCategory);
            if(categoryBooking!=null) {
                carModelsByCategory.put(selectedCategory, categoryBooking.getCategoryDetails());
                dropLocationSet = categoryBooking.getProductInfo().getConfig().isConfirmationDropEditable;
            }
        }

        CategoryBooking categoryBooking = getCategoryBooking(selectedCategory);
        if (categoryBooking != null) {
            isShareExpressFlow = categoryBooking.getProductInfo().getConfig().mIsExpressV2;
        }

        OlaApp olaApp = (OlaApp) getActivity().getApplication();
        serviceLocator = olaApp.getAppComponent();
        bookingState = serviceLocator.getAppConfig();

        serviceLocator.getSessionInfo().setCouponApplied(false);
        bookingInfo = CustomerProfile.getInstance(getContext());
        analyticsTracker = new CategoryEventTracker(selectedCategory, serviceLocator.getSessionInfo().getUserId());
        serviceLocator.initBookingSession();
        trackerComponent = olaApp.getTrackerComponent();
        countdownTimer = new CountdownTimer(mainActivity, bookingFragment.getMapHost());
        analytics = trackerComponent.createActivityTracker(mainActivity);
        configurationResponse = serviceLocator.getAppConfig().getConfigurationResponse();
        if (configurationResponse != null) {
            lowGpsMajorMessage = configurationResponse.mLowGpsMajortext;
            lowGpsMinorMessage = configurationResponse.mLowGpsMinortext;
            pickLocationUpdatedMessage = configurationResponse.mLocationUpdatedMajor;
            fareChangeMessage = configurationResponse.mLocationUpdatedMinor;
        }
        progressDialog = new ProgressDialogHelper(getContext());
        // confirmDelayed is set only for a status equal to SUCCESS, compared case-insensitively.
        if (confirmationResponse != null && ValidationUtils.isNotEmpty(confirmationResponse.status)
                && "SUCCESS".equalsIgnoreCase(confirmationResponse.status)) {
            confirmDelayed = true;
        }

        // Must run before the parent's currentLocation is assigned, so the parent receives the
        // refreshed pickup.
        refreshPickupLocation();
        bookingFragment.currentLocation = pickupLocation;
        bookingFragment.setToolbarVisibility(View.GONE);

        CorpReasons corpReasons = bookingState.getCorpReasons();
        if (corpReasons != null) {
            corpReason = corpReasons.reason;
            corpRideComment = corpReasons.comment;
            corpExpenseCode = corpReasons.expenseCode;
        }

        extraParams = NetworkUtils.toJson(((BookingFragment) getParentFragment()).getBookingParams());
        serviceLocator.getPaymentManager().registerPaymentListener(paymentCallback2, bookingState.isGpayAvailable());
        // Created last; onPause clears this handler, so it must exist before the fragment can be
        // paused.
        createDelayHandler();
    }

    /**
     * Only runs custom slide animations when a booking exists for the category. The enter
     * animation resets the panel position when it ends; on exit the estimate panel is hidden
     * before sliding down. Without a booking, slideAnimation is returned as it stands and may be
     * null.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (getCategoryBooking(selectedCategory) != null) {
            if (enter) {
                slideAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.slideup);
                slideAnimation.setAnimationListener(animationListener);
                return slideAnimation;
            } else {
                slideDownAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.slidedown);
                estimatePresenter.setPanelVisibility(View.GONE);
                return slideDownAnimation;
            }
        }
        return slideAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_confirmation_panel, container, false);
        CategoryBooking categoryBooking = getCategoryBooking(selectedCategory);

        setupViews(contentView);

        if (categoryBooking != null) {
            bookingState.setCurrentBFSEProfile(bookingInfo.isBFSEValidCategory(selectedCategory));
            bookingState.setPaymentProfile(bookingState.mSelectedProfileDetails.paymentProfile);
            dialogHelper = new DialogHelper(getContext());
            analyticsTracker = new CategoryEventTracker(selectedCategory, bookingInfo.getUserId());
            bookingFragment.getMapHost().reset();
            onBookingDataLoaded(categoryBooking);
            fareExpirySheet = categoryBooking.getFareExpirySheet();
            setupConfirmationViews();
            initAnimations();
            // A fare is requested here only when no drop has been chosen; with a drop, a fare
            // request comes from the drop-change paths.
            if (dropLocation == null) {
                requestFare();
            }
        } else {

            // Posted to the looper instead of run directly, so the child fragments are popped
            // after this view creation finishes rather than from inside the fragment manager's
            // current transaction.
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bookingFragment.popChildFragments();
                }
            });
        }

        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Route overlays are removed before the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        clearRouteOverlays();
        super.onDestroyView();
        dismissTooltip2();
        if (dialogHelper != null && dialogHelper.isShowing()) {
            dialogHelper.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        // Dismissed here so the sheet does not stay on screen after the fragment leaves its
        // activity.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        super.onDetach();
    }

    /**
     * Handles the result of the location search screen. An empty bundle is ignored. The keys are
     * read exactly as written, so the search screen must put them under identical strings,
     * including the leading spaces in some of them. Every caller tag stores the new drop location
     * and refreshes the payment sheet, but only the two request-code tags below go on to request a
     * fare.
     */
    public void onEvent(SearchExitResult exitStatus) {
        Bundle bundle = exitStatus.getBundle();
        if (isAdded()) {
            if (!bundle.isEmpty()) {
                double lat = bundle.getDouble("search_exit_latitude");
                double lng = bundle.getDouble("search_exit_longitude");
                String address = bundle.getString("search_exit_address");
                String famousName = bundle.getString("search_exit_fav_name");
                boolean isFav = bundle.getBoolean(" search_exit_fav_location");
                SearchLocationType origin = (SearchLocationType) bundle.getSerializable("search_exit_location_origin_type");
                String recentType = bundle.getString("search_exit_recent_type");
                String uid = bundle.getString("search_exit_uid");
                String score = bundle.getString("search_exit_score");
                String searchVersion = bundle.getString("search_exit_api_version");
                String placeId = bundle.getString(" search_exit_place_id");
                String mappid = bundle.getString(" search_exit_id");
                String placeType = bundle.getString("search_exit_place_type");
                dropLocation = new LocationData(address, new LatLng(lat, lng),famousName, isFav, origin,
                        recentType,uid,score,searchVersion, placeId, mappid, placeType);
                boolean isOpenSearchFromBottomSheet = "open_search_from_bottom_sheet".equalsIgnoreCase(exitStatus.getCallerTag());
                paymentPanel.setDropActionNeeded(false);
                paymentPanel.refreshPaymentSheet();
                if(isOpenSearchFromBottomSheet) {
                    paymentPanel.resetPendingInstrument();
                }
                // The ride-estimate request and the bottom-sheet search both rebuild the route
                // preview and camera before requesting a new estimate; the config update and route
                // preview happen only when a booking exists for the selected category.
                if (exitStatus.getCallerTag().equalsIgnoreCase("ride_estimate_request_code") || isOpenSearchFromBottomSheet) {
                    estimatePresenter.setDropLocation(dropLocation);
                    clearMarkers();

                    CategoryBooking booking = getCategoryBooking(selectedCategory);
                    if (booking != null) {
                        ((BookingFragment) getParentFragment()).updateCategoryConfig(booking.getProductInfo().getConfig());
                        updateRoutePreview();
                    }
                    updateMapCamera(true);
                    requestFareEstimate();
                } else if (exitStatus.getCallerTag().equalsIgnoreCase("ride_fare_estimate_request_code")) {
                    estimatePresenter.setDropLocation(dropLocation);
                    requestFareForPeak();
                    if(etaHandler != null) {
                        etaHandler.refresh();
                    }
                }
            }
        }
    }

    /**
     * The MainThread suffix makes EventBus deliver this on the main thread, so UI updates are
     * allowed.
     */
    public void onEventMainThread(ConnectivityEvent connectivityEvent) {
        handleBookingState(connectivityEvent.isConnected());
    }

    @Override
    public void onPause() {
        EventBus.getDefault().g(this);
        wasPaused = true;
        super.onPause();
        CampaignRatings.unregister(fareEstimateCallback);
        // A null token removes every pending callback and message, so no delayed task runs while
        // paused.
        delayHandler.removeCallbacksAndMessages(null);
    }

}
