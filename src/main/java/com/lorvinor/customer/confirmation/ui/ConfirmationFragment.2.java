package com.lorvinor.customer.confirmation.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.addons.sheet.AddOnSheet;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.category.model.CategoryBooking;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.widget.CrossSellWidget;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.booking.RideCategory;
import com.lorvinor.customer.model.insurance.ConsentActionSheetData;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.network.errors.ErrorMapper;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.trip.analytics.ConfirmationAnalytics;
import com.lorvinor.customer.trip.listeners.CategoryListener;
import com.lorvinor.customer.trip.listeners.ConfirmationListener;
import com.lorvinor.customer.trip.listeners.FareListener;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.MapCameraListener;
import com.lorvinor.customer.ui.PanelListener;
import com.lorvinor.customer.ui.ProfileChangeListener;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.dropsearch.DropSearchPresenter;
import com.lorvinor.customer.ui.widgets.dropsearch.LocationChangeListener;
import com.lorvinor.customer.utils.DeepLinkLauncher;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.NetworkUtils;
import com.lorvinor.customer.widgets.CtaButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

import v2.k.a.d;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.utils.StringUtils;

public class ConfirmationFragment extends Fragment implements BackPressHandler, View.OnClickListener, ConfirmationListener, MapCameraListener, PanelListener, AbstractRetryFragment.RetryListener, RideEstimatePanel.RideEstimateListener, FareListener, CategoryListener, DropSearchPresenter.Listener, RideLaterView.RideLaterTimeChangeListener, FixedRouteWidget.RouteClickListener, ProfileChangeListener, BookingProfileSelectionFragment.ProfileSelectionListener, AddOnSheet.Listener, d.a_2, BookingBlockerSheet.Listener {

    protected MainActivity mainActivity;

    protected BookingFragment bookingFragment;
    protected LocationButton locationButton;
    protected RideEstimatePanel rideEstimatePanel;
    protected DropSearchPresenter estimatePresenter;
    private CrossSellWidget crossSellWidget;
    protected CtaButton confirmButton;
    private FixedRouteWidget fixedRouteWidget;

    private LocationData dropLocation;

    private ConfirmationResponse confirmationResponse;
    protected String selectedCategory;
    private String defaultCategory;
    protected PaymentPanelWidget paymentPanel;
    private JSONObject extraParams;
    /**
     * Per-category booking params keyed by category id; an entry is removed when the server
     * returns no estimate for it.
     */
    private HashMap<String, RideCategory> categoryBookingParams = new HashMap<>();
    private ConfirmationAnalytics analyticsTracker;
    private boolean confirmDelayed;
    private Handler delayHandler;
    private PeakFareSheet etaHandler;
    private PaymentStatusResponse.PaymentStatus paymentStatus;
    private String estimateHash;
    /**
     * Stays "NA" until the first confirm response, then becomes "success" or "failed".
     */
    private String confirmStatus = "NA";
    private String corpExpenseCode;
    private BookingRequest bookingRequest;
    private String fareBreakdownTag;
    private AppComponent serviceLocator;
    private AbstractRetryFragment.Actions retryAction;
    /**
     * True by default, so the first successful confirm also refreshes the fares.
     */
    private boolean fareRefreshNeeded = true;
    private DialogHelper2 dialogHelper;
    private boolean rideNow;
    private ArrayList<LatLng> routePoints;

    /**
     * Any dismissal, by CTA, back or outside touch, sets the flag.
     */
    DialogInterface.OnDismissListener dismissListener = dialogInterface -> sheetDismissed = true;

    private ResponseCallback peakSheetCallback = new ResponseCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // Network callbacks can arrive after the fragment is detached; getString and dialogs
            // need an attached fragment, so late responses are dropped here.
            if (!isAdded()) {
                return;
            }
            if (etaHandler != null) {
                etaHandler.onFareUnavailable();
            }
            HttpsErrorCodes errorCodes = ErrorMapper.parse(throwable);

            // Only HTTP 400 shows a dialog, with empty header and text if the error body cannot be
            // parsed; other failures just mark the peak sheet's fare unavailable.
            if ("400".equals(NetworkUtils.getStatusCode(throwable))) {
                dialogHelper.showDialog(errorCodes != null ? errorCodes.getHeader() : "", errorCodes != null ? errorCodes.getText() : "", getString(R.string.change_location_text));
                dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                    @Override
                    public void onCtaClicked() {
                        openDropSearch("ride_fare_estimate_request_code");
                        selectCategory("change drop");
                    }
                });
            }
        }

        @Override
        public void onSuccess(Object o) {
            ConfirmationResponse confirmationResponse = (ConfirmationResponse) o;
            // A non-SUCCESS response changes nothing: the stored response, the hash and the peak
            // sheet all stay as they were.
            if ("SUCCESS".equalsIgnoreCase(confirmationResponse.status)) {
                ConfirmationFragment.this.confirmationResponse = confirmationResponse;
                estimateHash = getCartId2();

                sendFareIntentEvent();

                applyShareRidePeakPrice();
                updateFareViews();
                if (etaHandler != null) {
                    // A fare is shown only when the selected category has an estimate whose first
                    // fare entry is non-null; any gap in that chain tells the sheet no fare is
                    // available.
                    if (ConfirmationFragment.this.confirmationResponse == null || ConfirmationFragment.this.confirmationResponse.estimates == null || ConfirmationFragment.this.confirmationResponse.estimates.isEmpty()
                            || ConfirmationFragment.this.confirmationResponse.estimates.get(selectedCategory) == null || ConfirmationFragment.this.confirmationResponse.estimates.get(selectedCategory).fares.isEmpty()
                            || ConfirmationFragment.this.confirmationResponse.estimates.get(selectedCategory).fares.get(0) == null) {
                        etaHandler.onFareUnavailable();
                    } else {
                        CategoryEstimate categoryEstimate = confirmationResponse.estimates.get(selectedCategory);
                        etaHandler.showFare(categoryEstimate.fares.get(0).fareText,
                                categoryEstimate.fares.get(0).fareDefaultSubText);
                        trackFareEvent("Fares Shown", "peak sheet");

                    }
                }
            }

        }
    };

    private ResponseCallback upsellImageCallback = new ResponseCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            AppLogger.log("Fetching upsell Image failed", throwable);
            // A failed image fetch counts as the upsell not shown, and the tooltip is offered
            // instead.
            trackUpSellEvent(UpSellEventType.NOT_SHOWN);
            maybeShowTooltip(locationButton);
        }

        @Override
        public void onSuccess(Object o) {
            if (!isAdded()) {
                return;
            }
            // The upsell is shown only while no retry screen is up; a late image is otherwise
            // discarded.
            if (bookingFragment != null && bookingFragment.isRetryFragmentAbsent()) {
                showUpSell((Bitmap) o);
            }
        }
    };

    // Upsell Image Event Types
    public enum UpSellEventType {
        SHOWN,
        CLICKED,
        DISMISSED,
        NOT_SHOWN
    }

    /**
     * Both outcomes re-enable the confirm button and clear every pending message on delayHandler,
     * so a queued delay step cannot run after the response has arrived.
     */
    private ResponseCallback confirmCallback = new ResponseCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            confirmDelayed = false;
            AppLogger.log("Confirm delay : confirm enabled by response");
            confirmButton.setEnabled(true);
            delayHandler.removeCallbacksAndMessages(null);
            confirmStatus = "failed";
            HttpsErrorCodes errorCodes = ErrorMapper.parse(throwable);

            // The failure path keeps the previous confirmationResponse, so the panel is redrawn
            // from the last good estimate.
            rideEstimatePanel.updateEstimate(confirmationResponse, categoryBookingParams, selectedCategory, hasInitialLocation());

            applyCityPeakPrice();

            // Errors other than 400, or 400s without a parsable body, show no dialog and only
            // reach the analytics call below.
            if ("400".equals(NetworkUtils.getStatusCode(throwable)) && errorCodes != null) {
                // Server-provided header and text win; the local strings are used only when those
                // are empty.
                if (errorCodes != null && "PICKUP_TIME_IN_PAST".equalsIgnoreCase(errorCodes.getReason())) {
                    dialogHelper.showDialog(StringUtils.isNotEmpty(errorCodes.getHeader()) ? errorCodes.getHeader() : getString(R.string.system_time_incorrect_header),
                            StringUtils.isNotEmpty(errorCodes.getText()) ? errorCodes.getText() : getString(R.string.system_time_incorrect_text),
                            getString(R.string.ok));
                }
                else if ("DIFFERENT_CITIES_COORDINATES".equalsIgnoreCase(errorCodes.getReason()) && getCategoryBooking("outstation") != null && isOutstationEnabled()) {
                    String header = StringUtils.isNotEmpty(errorCodes.headerOutstation) ? errorCodes.headerOutstation :
                        getString(R.string.outstation_cross_sell_header);
                    String text = StringUtils.isNotEmpty(errorCodes.textOutstation) ? errorCodes.textOutstation :
                        getString(R.string.outstation_cross_sell_text);
                    String ctaOutstation = StringUtils.isNotEmpty(errorCodes.ctaOutstation) ? errorCodes.ctaOutstation :
                        getString(R.string.book_now);
                    String ctaText = StringUtils.isNotEmpty(errorCodes.ctaText) ? errorCodes.ctaText :
                            getString(R.string.change_location_text);
                    logCityLimitPopup();
                    dialogHelper.showTwoCtaDialog(header, text, ctaOutstation, ctaText);
                    dialogHelper.setDialogListener(new DialogHelper2.DialogListener() {
                        @Override
                        public void onSecondaryCtaClicked() {
                            estimatePresenter.editDrop();
                            selectCategory("change drop");
                        }

                        @Override
                        public void onPrimaryCtaClicked() {
                            CategoryConfig outstationConfig = getCityConfig("outstation");
                            // Ride-now carries over only if the user chose it and the outstation
                            // config allows it; a missing config forces a scheduled ride.
                            boolean validRideNow = rideNow && outstationConfig != null && outstationConfig.isRideNowEnable() ;
                            // Zero is sent when riding now or when the selected category already
                            // has a pickup time. Otherwise it is now plus 45 minutes, e.g.
                            // 1,000,000 ms becomes 3,700,000 ms.
                            long pickupTime = 0L;
                            // Without an immediate ride, schedule the outstation pickup 45 minutes ahead
                            if (!validRideNow && getSelectedCategory().getPickupTime() == 0L) {
                                pickupTime =  System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(45);
                            }
                            Uri uri = Uri.parse(buildOutstationDeepLink("outstation",
                                    validRideNow,
                                    pickupTime));
                            DeepLinkLauncher.launch(mainActivity, uri, true);
                            selectCategory("continue");
                        }
                    });
                } else {
                    // The generic dialog shows the server header and text as given; only the CTA
                    // label has a local fallback.
                    dialogHelper.showDialog(errorCodes.getHeader(), errorCodes.getText(), StringUtils.isNotEmpty(errorCodes.ctaText) ? errorCodes.ctaText :
                            getString(R.string.change_location_text));
                    dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                        @Override
                        public void onCtaClicked() {
                            estimatePresenter.editDrop();
                            selectCategory("change drop");
                        }
                    });
                }
            }
            // Every failure that passes the attach check is reported, whether or not a dialog was
            // shown.
            analyticsTracker.trackConfirmResponse(false, "NA", "NA", rideNow);
            updateDisclaimer();
            maybeShowTooltip(locationButton);
        }

        @Override
        public void onSuccess(Object o) {
            if (!isAdded()) {
                return;
            }
            // The response is stored before its status is checked, so a FAILURE or null response
            // also replaces the previous one.
            confirmationResponse = (ConfirmationResponse) o;
            AppLogger.log("Confirm delay : confirm enabled by response");
            estimateHash = getCartId2();
            // The button is re-enabled for any response, including a null one, which skips both
            // branches below.
            confirmButton.setEnabled(true);
            delayHandler.removeCallbacksAndMessages(null);
            if (confirmationResponse != null && "SUCCESS".equalsIgnoreCase(confirmationResponse.status)) {
                confirmStatus = "success";
                // When a consent sheet is shown, insurance is reported as not accepted, since
                // consent is still pending.
                ConsentActionSheetData consentActionSheetData = getInsuranceConsentData();
                if (consentActionSheetData != null) {
                    showConsentSheet(consentActionSheetData);
                    analyticsTracker.trackConfirmResponse(true, "no", "no", rideNow);
                } else {
                    boolean isInsurance = hasAddOnConsent("insurance");
                    analyticsTracker.trackConfirmResponse(true, isInsurance ? "yes" : "no",
                            isInsurance ? "yes" : "NA", rideNow);
                }

                sendFareIntentEvent();
                // fareRefreshNeeded decides whether this response also refreshes the fare views.
                if (fareRefreshNeeded) {
                    onFareUpdated(confirmationResponse);
                }

                confirmDelayed = true;
                // If the server returned estimates but none for the selected category, that
                // category's params are dropped and the selection falls back to defaultCategory.
                // Null estimates skip this fallback.
                if (confirmationResponse.estimates != null &&
                        confirmationResponse.estimates.get(selectedCategory) == null) {
                    if (categoryBookingParams.get(selectedCategory) != null) {
                        categoryBookingParams.remove(selectedCategory);
                    }

                    selectedCategory = defaultCategory;
                    if (paymentPanel != null) {
                        paymentPanel.updateCategory(selectedCategory, null);
                    }
                    // Panel, payment and map state all follow the new category so none keep
                    // showing the one that was dropped.
                    rideEstimatePanel.resetCrossSellIndex();
                    BookingFragment parentFragment = (BookingFragment) getParentFragment();
                    CategoryBooking categoryBooking = getCategoryBooking(selectedCategory);
                    if (categoryBooking != null) {
                        parentFragment.setCategoryMapConfig(categoryBooking.getCategoryInfo().getMapConfig());
                    }
                    // A personal profile on the fallback category with no fares is switched to
                    // corporate.
                    if (categoryBookingParams.get(selectedCategory) != null && "personal".equalsIgnoreCase(categoryBookingParams.get(selectedCategory).mSelectedProfile)) {
                        ArrayList<OlaShareRideCost> fares = confirmationResponse.estimates.get(selectedCategory).fares;
                        if (fares == null || fares.isEmpty()) {
                            categoryBookingParams.get(selectedCategory).mSelectedProfile = "corporate";
                        }
                    }

                }

                // Coupons stay only on the selected category; keys are compared
                // case-insensitively.
                for (Map.Entry<String, RideCategory> entry : categoryBookingParams.entrySet()) {
                    if (!entry.getKey().equalsIgnoreCase(selectedCategory)) {
                        entry.getValue().mCouponCode = null;
                    }
                }

                // Book-any requests show a price range over their category list, with no add-on
                // text.
                if (bookingRequest != null && bookingRequest.getBookingType().bookAny) {
                    showNoCabsMessage(buildPriceRange(bookingRequest.getBookingType().bookAnyCategoryList, confirmationResponse), "");
                } else {
                    showNoCabsMessage(getCategoryTitle(selectedCategory), getAddOnDisplayText());
                }

                refreshConfirmationView();
            } else if (confirmationResponse != null && "FAILURE".equalsIgnoreCase(confirmationResponse.status)) {
                // A FAILURE status is handled like a network failure, but without the error
                // dialogs.
                confirmStatus = "failed";
                rideEstimatePanel.updateEstimate(confirmationResponse, categoryBookingParams, selectedCategory, hasInitialLocation());

                applyCityPeakPrice();
                maybeShowTooltip(locationButton);
                analyticsTracker.trackConfirmResponse(false, "NA", "NA", rideNow);
            }
        }
    };

    /**
     * Unlike confirmCallback, this leaves the confirm button, delay handler and confirmStatus
     * untouched.
     */
    private ResponseCallback confirmRetryCallback = new ResponseCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            maybeShowTooltip(locationButton);
            analyticsTracker.trackConfirmResponse(false, "NA", "NA", rideNow);
        }

        @Override
        public void onSuccess(Object o) {
            if (isAdded()) {
                confirmationResponse = (ConfirmationResponse) o;
                estimateHash = getCartId2();
                if (confirmationResponse != null && "SUCCESS".equalsIgnoreCase(confirmationResponse.status)) {
                    ConsentActionSheetData consentActionSheetData = getInsuranceConsentData();
                    if (consentActionSheetData != null) {
                        showConsentSheet(consentActionSheetData);
                        analyticsTracker.trackConfirmResponse(true, "no", "no", rideNow);
                    } else {
                        boolean isInsurance = hasAddOnConsent("insurance");
                        analyticsTracker.trackConfirmResponse(true, isInsurance ? "yes" : "no",
                                isInsurance ? "yes" : "NA", rideNow);
                    }
                    // Successful retries hand over to onBookingDataLoaded instead of the fare and
                    // category fallback in confirmCallback.
                    onBookingDataLoaded(confirmationResponse);
                } else {
                    // Both a null response and a non-SUCCESS status end here.
                    maybeShowTooltip(locationButton);
                }
            }
        }
    };

    private ResponseCallback csmImageCallback = new ResponseCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // Logged before the attach check, so failures are recorded even after detach.
            AppLogger.log("Fetching csm Image failed", throwable);
            if (!isAdded()) {
                return;
            }
        }

        @Override
        public void onSuccess(Object o) {
            if (!isAdded()) {
                return;
            }
            // The image is applied only while no retry screen is showing and the widget exists.
            if (bookingFragment != null && bookingFragment.isRetryFragmentAbsent() && crossSellWidget != null) {
                crossSellWidget.setImage((Bitmap) o);
            }
        }
    };

    LocationChangeListener locationChangeListener = new LocationChangeListener() {
        @Override
        public void onCleared() {

        }

        @Override
        public void onLocationChanged(int locationType, LocationData locationData) {
            if (!isAdded()) {
                return;
            }
            // Only location type 1 is handled; other types are ignored.
            if (locationType == 1) {

                // The new drop is stored before the search widget is rebuilt and the markers,
                // route, camera and estimate are refreshed.
                dropLocation = locationData;
                estimatePresenter.setSearchWidget(buildSearchWidget());
                clearMarkers();
                CategoryBooking categoryBooking = getCategoryBooking(selectedCategory);
                // The route preview needs a category booking; the camera and fare estimate are
                // updated either way.
                if (categoryBooking != null) {
                    ((BookingFragment) getParentFragment()).setCategoryMapConfig(categoryBooking.getCategoryInfo().getMapConfig());
                    updateRoutePreview();
                }
                updateMapCamera(true);
                requestFareEstimate();
            }
        }
    };
}
