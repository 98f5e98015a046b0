package com.lorvinor.customer.confirmation.ui;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.category.info.CategoryInfo;
import com.lorvinor.customer.category.meta.CategoryMeta;
import com.lorvinor.customer.common.listeners.ConfirmActionListener;
import com.lorvinor.customer.common.listeners.PanelToggleListener;
import com.lorvinor.customer.common.listeners.WalletListener;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.confirmation.model.ConfirmationItem;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.widget.CrossSellWidget;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.helpers.ui.AccessibilityHelper;
import com.lorvinor.customer.insurance.api.AddOnService;
import com.lorvinor.customer.insurance.ui.InsuranceWidget;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.DriverTipData;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ImageLoadListener;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.booking.CategoryDetails;
import com.lorvinor.customer.model.booking.CrossSellRequest;
import com.lorvinor.customer.model.booking.RideCategory;
import com.lorvinor.customer.model.insurance.ConsentActionSheetData;
import com.lorvinor.customer.payments.models.InstrumentWrapper;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.share.models.LocationPoint;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.tracking.EventTracker;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.FragmentCallbacks;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.PanelStateListener;
import com.lorvinor.customer.ui.SearchFragment;
import com.lorvinor.customer.ui.SearchResultListener;
import com.lorvinor.customer.ui.profile.SelectedProfileDetails;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.ui.widgets.estimate.EstimatePresenter;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.utils.FareUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.text.format.MessageFormatter;

import v2.analytics.AnalyticsTracker;
import v2.network.api.ApiRequest;
import v2.payment.PaymentRequest;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.rearch.payment.PaymentInstrumentManager;
import yoda.utils.StringUtils;

public class ConfirmationFragment extends Fragment implements BackPressHandler, View.OnClickListener,
        WalletListener, FragmentCallbacks, SearchResultListener, AbstractRetryFragment.RetryListener,
        RideEstimatePanel.RideEstimateListener, PanelToggleListener, ConfirmActionListener,
        EstimatePresenter.Listener, RideLaterView.RideLaterTimeChangeListener, FixedRouteWidget.RouteClickListener, PanelStateListener, BookingProfileSelectionFragment.ProfileSelectionListener,
        InsuranceWidget.InsuranceListener, ApiRequest.Callback, BookingBlockerSheet.Listener {

    public static final String TAG = ConfirmationFragment.class.getSimpleName();

    protected MainActivity mainActivity;

    private ConfirmationResponse confirmationResponse;

    private ArrayList<LatLng> routePoints;
    private ArrayList<LatLng> pickUpWalkPoints;
    private ArrayList<LatLng> actualRoutePoints;

    protected PaymentPanelWidget paymentPanel;

    protected RideEstimatePanel rideEstimatePanel;

    protected LocationButton locationButton;

    private HashMap<String, CategoryDetails> carModelsByCategory = new HashMap<>();

    private HashMap<String, RideCategory> categoryBookingParams = new HashMap<>();

    protected BookingFragment bookingFragment;

    protected String selectedCategory;

    private String defaultCategory;

    private LocationData pickupLocation;

    protected AppConfig appConfig;

    private BookingRequest bookingRequest;

    protected String couponCode;

    private boolean rideNow;
    private boolean isShareExpressFlow;
    protected EstimatePresenter estimatePresenter;
    private boolean consentGiven;
    private List<LatLng> polylinePoints = new ArrayList<>();

    private LinearLayout bottomLayout;

    private FrameLayout bottomContainer2;

    private TextView errorTextView;

    private TextView cityText;

    private NoCabsView noCabsView2;

    private BookingProfileSelectionFragment profileSelectionFragment;

    private InsuranceWidget consentSheet;

    private String corpReason;

    private String corpRideComment;

    private String corpExpenseCode;

    private AddOnService addOnService;

    private EventTracker analytics;

    private BottomSheetDialog bottomSheetDialog;

    private ArrayList<Marker> categoryMarkers = new ArrayList<>();

    private String estimateHash;

    private boolean higherFareAccepted;

    private String fareBreakdownTag;

    private String crossSellTitle;

    private FixedRouteWidget fixedRouteWidget;

    private CrossSellWidget crossSellWidget;

    private Animation hintAnimation;

    private ObjectAnimator panelAnimator;

    private double locationDeviation;

    private PaymentStatusResponse.PaymentStatus paymentStatus;

    private SingleLineSnackBar snackBar;

    protected AbstractRetryFragment retryFragment;

    private HttpsErrorCodes.FareExpirySheet fareExpirySheet;

    private AppComponent serviceLocator;

    private AbstractRetryFragment.Actions retryAction;

    private void openDropSearch(final String hint) {
        SearchFragment.SearchArgsBuilder searchArgsBuilder = new SearchFragment.SearchArgsBuilder();
        searchArgsBuilder.setLatitude(pickupLocation.getLatLng().latitude);
        searchArgsBuilder.setLongitude(pickupLocation.getLatLng().longitude);
        byte[] bytes = {2};
        searchArgsBuilder.setSearchTypes(bytes);
        searchArgsBuilder.setLocationType("DROP");
        searchArgsBuilder.setEditMode(true);
        searchArgsBuilder.setHint(hint);
        SearchFragment searchFragment = searchArgsBuilder.build();
        mainActivity.showFragment(searchFragment);
    }

    public static ConfirmationFragment newInstance(String categoryId, ConfirmationResponse response) {
        ConfirmationFragment confirmFragment = new ConfirmationFragment();
        Bundle args = new Bundle();
        args.putString("category_id", categoryId);

        // The response is stored as Gson JSON in the arguments, so it is restored along with them
        // when the fragment is recreated.
        String resp = new Gson().toJson(response);
        args.putString("pre_booking_response", resp);
        confirmFragment.setArguments(args);
        return confirmFragment;
    }

    private InstrumentWrapper findMatchingPaymentInstrument(InstrumentWrapper instrumentWrapper) {
        InstrumentWrapper wrapper = null;

        // Returns the manager's own instance with the same instrumentId, taking the first match.
        // It returns null when the input, its instrument or the instrument list is null, or when
        // nothing matches.
        if (instrumentWrapper != null && instrumentWrapper.mInstrument != null) {
            PaymentRequest request = PaymentRequest.builder().flowType(PaymentFlowType.all).build();
            List<InstrumentWrapper> wrappers = PaymentInstrumentManager.getInstance(mainActivity).getInstruments(request, null);

            if (wrappers != null) {
                for (InstrumentWrapper item : wrappers) {
                    if (item.mInstrument != null && item.mInstrument.instrumentId != null
                            && item.mInstrument.instrumentId.equals(instrumentWrapper.mInstrument.instrumentId)) {
                        wrapper = item;
                        break;
                    }
                }
            }
        }
        return wrapper;
    }

    private void trackCategoryEvent(String eventName, String currentCount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", selectedCategory);
        params.put("currentCount", currentCount);
        AnalyticsTracker.track(eventName, params);
    }

    @Override
    public void trackEvent(String eventName, String booking_type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", defaultCategory);
        // This uses defaultCategory for the "category" value while reading the upfront flag from
        // the selected category. getSelectedCategory() must not return null.
        params.put("upfront", String.valueOf(getSelectedCategory().isUpFrontFare()));
        params.put("source", booking_type);
        AnalyticsTracker.track(eventName, params);
    }

    protected void onCategoryBookingLoaded(CategoryInfo category) {
        final CategoryMeta categoryMeta = category.getCategoryMeta();
        bookingFragment.updateEta(categoryMeta.getEtaInfo());
    }

    @Override
    public void onCrossSellIdSelected(String cashLessCategory) {
        // selectedCategory is assigned first because the offer fetch, the payment panel and the
        // lookups below all read it.
        selectedCategory = cashLessCategory;
        fetchRelatedOffers();
        if (paymentPanel != null) {
            paymentPanel.setCabCategory(selectedCategory, null);
        }
        final CategoryInfo category = getCategoryBooking(selectedCategory);
        if (category != null) {
            carModelsByCategory.put(selectedCategory, category.getCategoryDetails());
            ConsentActionSheetData consentData = getInsuranceConsentData();
            if (consentData != null) {
                showConsentSheet(consentData);
            }
            estimateHash = getCartId2();
            onCategorySelected(category);
        }

        final String currentCategoryPassText = getPassText();
        // Pass text, when present, takes precedence over the generic toast message. Nothing is
        // shown if both are empty.
        String message = StringUtils.isNotEmpty(currentCategoryPassText) ? currentCategoryPassText : getToastMessage();
        if (StringUtils.isNotEmpty(message)) {
            showToastForCategory(message);
        }

        // RideCategory params are built only the first time a category is chosen. Later switches
        // reuse the cached entry even if the app config has changed since.
        if (!categoryBookingParams.containsKey(cashLessCategory)) {
            RideCategory rideCategory = new RideCategory.RideCategoryBuilder(mainActivity)
                    .setCategoryId(selectedCategory)
                    .setUpFrontCity(getSelectedCategory().isUpFrontFare())
                    .setRideType(getSelectedCategory().getRideType())
                    .setIsShareExpressNewFlow(isShareExpressFlow)
                    .setIsShowAddOnText(getSelectedCategory().isShowAddOnDisplayText())
                    .setPaymentProfile(appConfig.getPaymentProfile())
                    .build();
            categoryBookingParams.put(cashLessCategory, rideCategory);
        }
        updateConfirmButtonText();
        if (category != null) {
            final CategoryMeta categoryMeta = category.getCategoryMeta();
            ((BookingFragment) getParentFragment()).updateEta(categoryMeta.getEtaInfo());
            if ("fixed_route".equals(selectedCategory)) {
                showFixedRoute();
                fixedRouteWidget.setVisibility(View.VISIBLE);
                // Drawing is posted so it runs after the widget made visible above has been laid
                // out.
                fixedRouteWidget.post(new Runnable() {
                    @Override
                    public void run() {
                        drawRoutePolyline();
                    }
                });
            } else {
                // Reset and camera refit happen only when leaving a visible fixed route. Other
                // category switches leave the camera alone.
                if (fixedRouteWidget.getVisibility() == View.VISIBLE) {
                    fixedRouteWidget.reset();
                    fixedRouteWidget.setVisibility(View.INVISIBLE);
                    updateMapCamera(true);
                }
            }
            updateRoutePreview();
            estimatePresenter.bind(buildSearchWidget());

            requestWayPointDirections();
            logEvent("Cross sell switched");
        }

        // defaultCategory must be non-null here. The hint cleanup applies only when the user moves
        // away from the default category.
        if (!defaultCategory.equalsIgnoreCase(selectedCategory)) {

            // Only a hint animation that has already ended is cancelled and followed by a zoom
            // out. Otherwise the CMS image is simply hidden.
            if (hintAnimation != null && hintAnimation.hasEnded()) {
                hintAnimation.cancel();
                hintAnimation = null;
                zoomOutFragment();
            } else {
                hideCmsImage();
            }
        }
    }

    @Override
    public void onTipChanged(int packageId, boolean isChecked) {
        // The add-on service is looked up lazily, once, and then reused for later toggles.
        if (addOnService == null) {
            addOnService = serviceLocator.getService(AddOnService.class);
        }
        // The consent flag is updated before the request is sent, so it reflects the user's choice
        // whatever the server later answers.
        consentGiven = isChecked;
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", packageId);
        params.put("user_consent", isChecked);
        addOnService.updateConsent(params).execute("v1/add_on/update_consent", consentUpdateCallback);
    }

    private void showToastForCategory(String messageText) {
        if (canShowDialog()) {
            makeToast(messageText, getResources().getDimensionPixelSize(R.dimen.margin_68));
        }
    }

    private String formatEtaText(int eta) {
        // The plural form is chosen by eta and then the "eta" placeholder is filled. For example,
        // 1 picks the singular "minute" pattern and 5 the plural one.
        String pluralPattern = getResources().getQuantityString(R.plurals.eta_minutes, eta);
        MessageFormatter messageFormatter = MessageFormatter.from(pluralPattern);
        messageFormatter.put("eta", eta);

        return messageFormatter.format().toString();
    }

    @Override
    public void onCrossSellToggled(boolean isEnabled) {
        if (isEnabled) {
            ((BookingFragment) getParentFragment()).refreshConfirmation();
            updateCategoryViews();
            estimatePresenter.bind(buildSearchWidget());
            drawWayPoints();
            requestWayPointDirections();
            requestFareEstimate();
        } else {
            resetConfirmPanel();
            toggleCrossSell(false);
        }
    }

    private void logCategoryEvent(String eventName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", selectedCategory);
        analytics.trackEvent(eventName, params);
    }

    private void loadUpsellImage(String imageUrl) {
        int imageSize = getResources().getDimensionPixelSize(R.dimen.upsell_image_size);
        // The listener is passed through a WeakReference, so a pending load does not keep the
        // callback alive. RGB_565 drops alpha and halves memory per pixel against ARGB_8888.
        serviceLocator.loadImage(new WeakReference<ImageLoadListener>(csmImageCallback), imageUrl,
                imageSize, imageSize, Bitmap.Config.RGB_565, "cms_image");
    }

    public void showTooltip(String tag, String msg) {
        showTooltipWithAction(tag, msg, null);
    }

    private void onBookingDataLoaded(ConfirmationResponse confirmationResponse) {
        applyShareRidePeakPrice();

        updateDisclaimer();

        String addOnText = getAddOnDisplayText2();

        if (StringUtils.isNotEmpty(addOnText)) {
            rideEstimatePanel.setVisibility(View.VISIBLE);
            rideEstimatePanel.setRideEstimateSubText(addOnText);
        }
        // Without a valid upsell card, any snack bar already on screen is dismissed so it does not
        // outlive the previous response.
        if (null != confirmationResponse.upsellCard && confirmationResponse.upsellCard.isValid()) {
            showUpSell(confirmationResponse.upsellCard);
        } else {
            snackBar.dismiss();
        }
    }

    @Override
    public void onEstimateRequested(boolean isRetry) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", defaultCategory);
        params.put("upfront", String.valueOf(getSelectedCategory().isUpFrontFare()));
        params.put("retry", String.valueOf(isRetry));
        AnalyticsTracker.track("Get Ride Estimate Clicked", params);
    }

    private void showConsentSheet(ConsentActionSheetData consentData) {
        Fragment fragment = retryFragment;
        // The consent sheet is suppressed while the retry screen is visible, so the two do not
        // stack.
        if (fragment == null || !fragment.isVisible()) {
            consentSheet = new InsuranceWidget(getContext(), consentData, selectedCategory, this);
            consentSheet.bind();
            showContentSheet(consentSheet.getContentView(), true, null);
            AccessibilityHelper.focus(consentSheet.getContentView());
        }
    }

    @Override
    public ObjectAnimator getPanelAnimator(boolean show) {
        if (show) {
            // The height is read on every call, so before layout it is 0 and the animation does
            // nothing. With a height of 300 the panel slides from -300 to 0 to show and from 0 to
            // -300 to hide. The same animator instance is reconfigured and returned each time.
            panelAnimator.setFloatValues(-bottomContainer2.getHeight(), 0.0F);
        } else {
            panelAnimator.setFloatValues(0.0F, -bottomContainer2.getHeight());
        }
        return panelAnimator;
    }

    /**
     * Builds the price range text ("min - max", or a single price) of the given categories.
     */
    private String getPriceRange(ArrayList<String> categories, ConfirmationResponse response) {
        ArrayList<Float> prices = new ArrayList<>(categories.size());
        StringBuilder builder = new StringBuilder();
        HashMap<String, Float> priceEstimates = response.mCategoryPriceEstimates;
        if (priceEstimates != null && !priceEstimates.isEmpty()) {
            for (String category : categories) {
                Float price = priceEstimates.get(category);
                if (price != null) {
                    prices.add(price);
                }
            }
        }
        if (!prices.isEmpty()) {
            // Sorting ascending makes the first and last entries the min and max. Prices are
            // truncated to int, so 99.0 and 120.5 with currency "Rs" give "Rs99 - Rs120". If no
            // category has an estimate, the result is an empty string.
            Collections.sort(prices);
            float minPrice = prices.get(0);
            float maxPrice = prices.get(prices.size() - 1);
            String currency = response.mCurrencyString;
            // A missing currency string becomes empty, so prices are appended without a prefix
            // instead of the text "null".
            if (currency == null) {
                currency = "";
            }
            // Equal min and max, including a single priced category, collapse to one price such as
            // "Rs99" instead of "Rs99 - Rs99".
            if (maxPrice == minPrice) {
                builder.append(currency);
                builder.append((int) maxPrice);
            } else {
                builder.append(currency);
                builder.append((int) minPrice);
                builder.append(" - ");
                builder.append(currency);
                builder.append((int) maxPrice);
            }
        }
        return builder.toString();
    }

    private Marker addCategoryMarker(MapController mapController, LatLng point, int marker) {
        Marker markerAdded = MapUtils.addMarker(mapController, point, marker);
        if (markerAdded != null) {
            categoryMarkers.add(markerAdded);
        }
        return markerAdded;
    }

    /**
     * Show custom bottom sheet
     */
    public void showContentSheet(View view, boolean preventDismissOnTouchOutSide,
            DialogInterface.OnDismissListener dismissListener) {
        // Returns silently when the fragment is not attached, because the dialog cannot be shown
        // without a host.
        if ((view == null) || !isAdded()) {
            return;
        }

        // A view can have only one parent, so it is detached from any earlier container first.
        // Otherwise setContentView would throw IllegalStateException when a reused sheet view is
        // shown again.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        bottomSheetDialog.setOnDismissListener(dismissListener);
        bottomSheetDialog.setContentView(view);
        // One flag drives both settings. When dismissal is prevented, neither a tap outside nor
        // the back key closes the sheet, and only the sheet's own buttons can dismiss it.
        bottomSheetDialog.setCanceledOnTouchOutside(!preventDismissOnTouchOutSide);
        bottomSheetDialog.setCancelable(!preventDismissOnTouchOutSide);
        bottomSheetDialog.show();
    }

    @Override
    public void logEvent(String event) {
        final HashMap<String, String> params = buildFareAnalyticsParams();
        switch (event) {
            case "Cross sell not Shown":
                // Event names are matched exactly and case-sensitively, so "Cross sell not Shown"
                // must keep this spelling.
                if (confirmationResponse != null && confirmationResponse.estimates != null && !confirmationResponse.estimates.isEmpty()
                        && StringUtils.hasItems(confirmationResponse.estimates.get(selectedCategory).mCrossSellRules)) {
                    params.put("Reason for not shown", confirmationResponse.estimates.get(selectedCategory).mCrossSellRules.toString());
                }
                break;
            case "Cross sell shown":
            case "Cross sell switched":
                addRuleId(params);
                break;
            default:
                break;
        }
        JSONArray crossSellItems = new JSONArray();
        if (confirmationResponse != null && confirmationResponse.estimates != null && !confirmationResponse.estimates.isEmpty()) {
            for (Map.Entry<String, CategoryEstimate> estimateEntry : confirmationResponse.estimates.entrySet()
                    ) {
                JSONObject jsonObject = new JSONObject();
                String categoryName = estimateEntry.getKey();
                try {
                    jsonObject.put("categories", categoryName);
                    CategoryInfo category = getCategoryBooking(categoryName);
                    // A category without booking meta is logged with eta "NA" instead of being
                    // skipped.
                    if (category != null && category.getCategoryMeta() != null) {
                        jsonObject.put("eta", category.getCategoryMeta().getEtaInfo().getEta());
                    } else {
                        jsonObject.put("eta", "NA");
                    }
                    jsonObject.put("peak", FareUtils.getPeakFlag(getSurchargeText(categoryName)));
                    if (getCategoryTitle(categoryName) != null) {
                        jsonObject.put("fares", getCategoryTitle(categoryName));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                crossSellItems.put(jsonObject);
            }
        }
        params.put("shown", crossSellItems.toString());
        AnalyticsTracker.track(event, params);
    }

    private CrossSellRequest buildCrossSellRequest(OlaShareRideCost fareDetails) {
        CategoryInfo categoryInfo;
        CrossSellRequest.CrossSellRequestBuilder builder = new CrossSellRequest.CrossSellRequestBuilder();
        // Name and eta default to empty strings, so the request is complete even when the selected
        // category has no booking info.
        builder.categoryName("").displayEta("");
        if ((categoryInfo = getCategoryBooking(selectedCategory)) != null) {
            final CategoryMeta categoryMeta = categoryInfo.getCategoryMeta();
            final String categoryDisplayName = categoryMeta != null ? categoryMeta.getDisplayName() : "";
            final String eta = categoryInfo.getDisplayEta();
            builder.categoryName(categoryDisplayName).displayEta(eta);
            final ZoneController zoneController = categoryInfo.getZone();
            // Zone and pickup ids are attached only for zone-based categories whose zone contains
            // the pickup point.
            if ((categoryMeta != null && categoryMeta.isZoneBased()) && zoneController != null && zoneController.contains(pickupLocation.getLatLng())) {
                builder.zoneId(zoneController.getZoneId()).pickupId(zoneController.getPickupId());
            }
        }
        // The pickup time comes from the default category, not the selected one. Missing fare
        // details give empty package and sub-category ids.
        builder.city(bookingFragment.getCityName()).pickupLocation(pickupLocation).etas(getEtas2())
                .rideNow(rideNow).isCrossSell(true).packageName(fareDetails != null ? fareDetails.packageName : "").response(null)
                .couponCode(couponCode).pickupTime(getCategoryDetails(defaultCategory).getPickupTime())
                .subCategoryId(fareDetails != null ? fareDetails.subCategoryId : "");
        return builder.build();
    }

    @Override
    public void onProfileSelected(SelectedProfileDetails selectedProfileDetails) {
        appConfig.mSelectedProfileDetails = selectedProfileDetails;
        // Unlike onWalletUpdated, this does not check paymentPanel for null, so the panel must
        // already exist when a profile is picked.
        paymentPanel.setSelectedProfile(selectedProfileDetails.profileType);
    }

    /**
     * Draws the part of the fixed route that was tapped on the map.
     */
    @Override
    public void onRouteSelected(FixedRouteWidget.RouteType type) {
        AnalyticsTracker.trackAction("EV2_Confirm page map click");
        switch (type) {
            case PICK_UP_WALK:
                // The list is assigned by reference, not copied. DROP_WALK draws routePoints, and
                // an unknown type keeps the previous polyline.
                polylinePoints = pickUpWalkPoints;
                break;
            case ACTUAL_ROUTE:
                polylinePoints = actualRoutePoints;
                break;
            case DROP_WALK:
                polylinePoints = routePoints;
                break;
            default:
                break;
        }
        drawRoutePolyline();
    }

    private LocationData toLocationData(LocationPoint locationPoint) {
        LocationData locationData = null;
        if (locationPoint != null) {
            locationData = new LocationData(locationPoint.address, new LatLng(locationPoint.lat, locationPoint.lng));
        }
        return locationData;
    }

    @Override
    public <T> void onFareExpirySheetReceived(T response) {
        // The generic response is cast without a check, so any type other than FareExpirySheet
        // throws ClassCastException here.
        fareExpirySheet = (HttpsErrorCodes.FareExpirySheet) response;
        // A fresh estimate is requested before the sheet is built. The sheet's fare views start
        // with a loader that the new estimate is expected to replace.
        requestFareEstimate();
        // Both bottom panels are hidden while the expiry sheet is up, so only its buttons can
        // continue the booking.
        bottomContainer2.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        View confirmation = mainActivity.getLayoutInflater().inflate(R.layout.price_expired_bottom_sheet, null, false);
        final TextView acceptButton = (TextView) confirmation.findViewById(R.id.txtAcceptAndBook);
        final View cancelButton = confirmation.findViewById(R.id.txtCancel);

        acceptButton.setOnClickListener(new AnalyticsTracker.TrackedClickListener("Price Expiry Accepted", getAnalyticsParams()) {
            @Override
            public void onTrackedClick(View v) {
                ConfirmationFragment.this.retryAction = null;
                // For book-and-notify bookings the sheet stays open with both buttons disabled and
                // the intermediate text showing. Other bookings close the sheet first.
                if (ConfirmationFragment.this.bookingRequest != null
                        && ConfirmationFragment.this.bookingRequest.getBookingType().bookAndNotify) {
                    acceptButton.setText(R.string.book_notify_intermediate_string);
                    acceptButton.setEnabled(false);
                    cancelButton.setEnabled(false);
                } else {
                    ConfirmationFragment.this.dismissConfirmSheet();
                }
                // The stored expiry sheet is cleared before confirmBooking, so the booking is
                // retried without the expired-fare state.
                ConfirmationFragment.this.clearFareExpirySheet();
                ConfirmationFragment fragment = ConfirmationFragment.this;
                // bookingRequest was null-checked above only for the book-and-notify test. Here it
                // must be non-null, or this line throws.
                fragment.confirmBooking(fragment.bookingRequest.getBookingType());
            }
        });
        cancelButton.setOnClickListener(new FareExpiredDismissListener(this));

        TextView expirySheetTitle = (TextView) confirmation.findViewById(R.id.txtFareExpired);
        TextView fareExpirySubTitle = (TextView) confirmation.findViewById(R.id.txtFareExpiredDesc);
        errorTextView = (TextView) confirmation.findViewById(R.id.txtFare);
        cityText = (TextView) confirmation.findViewById(R.id.txtFareDesc);
        noCabsView2 = (NoCabsView) confirmation.findViewById(R.id.nocabsFareExpiry);
        expirySheetTitle.setText(fareExpirySheet.text);
        fareExpirySubTitle.setText(fareExpirySheet.subtext);
        acceptButton.setText(fareExpirySheet.ctaText);
        noCabsView2.showLoader();
        showContentSheet(confirmation, true, null);

        logPriceExpirySheetShown();
        MapController mapController = bookingFragment.getMapController();
        if (mapController != null) {
            addPickupMarker(mapController, pickupLocation.getLatLng(), R.drawable.pin_pick);
            drawWayPoints();
            // The camera is fitted to the pickup plus every waypoint, so all stops stay visible
            // behind the expiry sheet.
            List<LatLng> locationsList = new ArrayList<>();
            locationsList.add(pickupLocation.getLatLng());
            if (appConfig.getWayPointsData() != null) {
                for (LocationData locationData : appConfig.getWayPointsData()) {
                    locationsList.add(locationData.getLatLng());
                }
            }
            RouteBounds.CameraUpdateBuilder cameraUpdateBuilder = new RouteBounds.CameraUpdateBuilder();
            cameraUpdateBuilder.includeAll(locationsList);
            mapController.moveCamera(cameraUpdateBuilder.build());
        }
        locationButton.setVisibility(View.GONE);
    }

    private Toast makeToast(String message, int dimension) {
        View view = mainActivity.getLayoutInflater().inflate(R.layout.custom_toast, null, false);
        TextView text = (TextView) view.findViewById(R.id.toastText);
        text.setText(message);
        Toast toast = new Toast(mainActivity.getApplicationContext());
        // The toast spans the full width at the bottom, raised by the given offset so it sits
        // above the confirm panel. The application context is used so the toast does not hold on
        // to the activity.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, dimension);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
        return toast;
    }

    private List<ConfirmationItem> toTipItems(List<DriverTipData> disposalTips) {
        List<ConfirmationItem> tipItems = new ArrayList<>();
        // An empty tip list gives an empty item list. A null list throws.
        for (DriverTipData driverTipData : disposalTips) {
            ConfirmationItem item = new ConfirmationItem();
            item.mLeftText = driverTipData.mTipText;
            item.mValue = driverTipData.mTipValue;
            tipItems.add(item);
        }
        return tipItems;
    }

    @Override
    public void onWalletUpdated(String profileName, String corpRideComment, String corpExpenseCode) {
        this.corpReason = profileName;
        this.corpRideComment = corpRideComment;
        this.corpExpenseCode = corpExpenseCode;
        // The profile screen is updated only if it is currently open. The payment panel is
        // refreshed so it reflects the new corporate details.
        BookingProfileSelectionFragment profileSelectionFragment = this.profileSelectionFragment;
        if (profileSelectionFragment != null) {
            profileSelectionFragment.updateCorpDetails(profileName, corpRideComment, corpExpenseCode);
        }
        if (paymentPanel != null) {
            paymentPanel.refresh();
        }
    }
}
