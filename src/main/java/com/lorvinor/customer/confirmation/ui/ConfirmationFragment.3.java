package com.lorvinor.customer.confirmation.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.booking.loader.BookingHandler;
import com.lorvinor.customer.checkout.analytics.AnalyticsTracker;
import com.lorvinor.customer.checkout.analytics.ConfirmationEventLogger;
import com.lorvinor.customer.checkout.listener.BookingStateListener;
import com.lorvinor.customer.checkout.listener.ConfirmationListener;
import com.lorvinor.customer.checkout.listener.FareListener;
import com.lorvinor.customer.checkout.listener.PeakSheetListener;
import com.lorvinor.customer.confirmation.model.ConfirmationItem;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.font.StrikeTextView;
import com.lorvinor.customer.insurance.widget.InsuranceWidget;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.booking.CabSelection;
import com.lorvinor.customer.model.booking.RideCategory;
import com.lorvinor.customer.model.insurance.InsuranceResponse;
import com.lorvinor.customer.payment.callback.ExpandableSelectionListener;
import com.lorvinor.customer.payment.callback.FlowCompleteListener;
import com.lorvinor.customer.payment.callback.PaymentPanelListener;
import com.lorvinor.customer.payment.flow.PaymentFlow;
import com.lorvinor.customer.payments.models.CorpProfileInstrument;
import com.lorvinor.customer.payments.models.InstrumentWrapper;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.payments.models.PaymentResultResponse;
import com.lorvinor.customer.payments.ui.PaymentOffersFragment;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.tracking.EventTracker;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.DetailsListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.ProfileChangeListener;
import com.lorvinor.customer.ui.ProfileSheetListener;
import com.lorvinor.customer.ui.widgets.sheet.ActionSheet;
import com.lorvinor.customer.utils.NetworkUtils;
import com.lorvinor.customer.utils.ProgressDialogHelper;
import com.lorvinor.customer.widgets.CtaButton;
import java.util.HashMap;
import java.util.Map;

import net.request.callback.ResultCallback;

import sdk.analytics.EventLogger;
import sdk.core.host.ActivityHost;
import sdk.maps.directions.DirectionsResponse;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.rearch.map.MapLayerController;
import yoda.utils.StringUtils;

/**
 * Ride confirmation screen. It holds fare, payment, peak, insurance and booking state for the
 * selected category and handles the callbacks from the sheets and network requests it starts.
 */
public class ConfirmationFragment extends Fragment
        implements BackPressHandler, View.OnClickListener, ConfirmationListener,
                ProfileSheetListener, DetailsListener, AbstractRetryFragment.RetryListener,
                RideEstimatePanel.RideEstimateListener, FareListener, BookingStateListener,
                ActionSheet.SheetActionListener, RideLaterView.RideLaterTimeChangeListener,
                FixedRouteWidget.RouteClickListener, ProfileChangeListener,
                BookingProfileSelectionFragment.ProfileListener, InsuranceWidget.InsuranceListener,
                ActivityHost.ResultListener, BookingBlockerSheet.BookingBlockerListener {

    private boolean consentGiven;
    private ConfirmationResponse confirmationStatus;
    private boolean insuranceErrorShown;
    private boolean infoSheetDismissed;
    private boolean rideNow;
    private String defaultCategory;
    private boolean autoOpenPaymentSheet;
    protected AbstractRetryFragment retryFragment;
    private AnalyticsTracker analyticsTracker;
    private String fareBreakdownTag;
    private boolean mapLayerEnabled;
    private String encodedPolyline;
    private Button bookButton;
    private StrikeTextView lowGpsMajorText;
    private TextView fareText;
    private ProgressDialogHelper progressDialog;
    private BookingRequest bookingRequest;
    private boolean higherFareAccepted;
    private boolean sheetDismissed;
    private AppComponent serviceLocator;
    private EtaHandler etaHandler;
    private boolean chosenNotNow;
    private boolean confirmInProgress;
    private InsuranceWidget consentSheet;
    private TextView cityText;
    private EventTracker analytics;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    protected String selectedCategory;
    private String corpReason;
    protected RideEstimatePanel rideEstimatePanel;
    protected MainActivity mainActivity;
    protected CustomerProfile bookingInfo;
    private AbstractRetryFragment.Actions retryAction;
    protected BookingFragment bookingFragment;
    private String crossSellTitle;
    protected PaymentPanelWidget paymentPanel;
    private double locationDeviation;
    protected CtaButton confirmButton;
    private View anchorView;
    protected AppConfig bookingState;
    private View contentView;
    private ConfirmationResponse confirmationResponse;
    DialogInterface.OnDismissListener paymentDismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The field is read once into a local, and the refresh is skipped while there
                    // is no panel.
                    PaymentPanelWidget panelWidget = paymentPanel;
                    if (panelWidget != null) {
                        panelWidget.refreshPaymentMode();
                    }
                }
            };
    /**
     * Ride details for each category, keyed by category id, so tips, seats and coupons persist
     * when the user switches between categories.
     */
    private HashMap<String, RideCategory> categoryBookingParams = new HashMap<>();

    /**
     * These names must match the type strings passed to onExpandableSelected.
     */
    public enum ExpandableType {
        TIP, SEAT, AUTO_KP
    }

    private PaymentPanelListener paymentPanelListener = new PaymentPanelListener() {
        @Override
        public void onPanelClick(View view) {
            // A manual tap stops any automatic opening of the payment sheet.
            autoOpenPaymentSheet = false;
            hideTooltips();
            // For a profile-type panel, a tap opens the profile selector instead of the payment
            // sheet.
            if (paymentPanel.widgetType == PaymentPanelWidget.WidgetType.PROFILE) {
                showProfileSelector();
            } else {
                showContentSheet(view, false, paymentDismissListener);
            }
        }

        @Override
        public void onProfileSelected(boolean selected) {
            dismissConfirmSheet();
            if (selected) {
                // The profile is marked selected before the fare request, so the new estimate uses
                // it.
                bookingState.mSelectedProfileDetails.isProfileSelected = true;
                requestFareEstimate();
            }
        }

        @Override
        public void onAction(String action, InstrumentWrapper instrumentWrapper) {
            Bundle bundle = new Bundle();
            bundle.putString("currency_code", bookingState.getCurrencyCode());
            bundle.putString("source_screen", "Booking Confirm");
            bundle.putString("flow_type", PaymentFlowType.booking.name());
            InstrumentAttributes attributes = null;
            if (instrumentWrapper != null && instrumentWrapper.mInstrument != null) {
                attributes = instrumentWrapper.mInstrument.attributes;
            }
            // Stays null when there is no instrument or the instrument has no attributes.
            bundle.putString("ADD_CARD_FLOW_TYPE", attributes != null ? attributes.addCardFlowType : null);
            // Whichever branch below runs, the confirm sheet closes one second later. The
            // no-argument Handler posts to the calling thread's looper, so this must be called on
            // a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissConfirmSheet();
                }
            }, 1000L);
            // A string switch on a null action throws NullPointerException.
            switch (action) {
                case "CORP_RIDE_REASON_SHOW":
                    showCorpRideReason(true);
                    break;
                case "SETUP_EXTERNAL_VPA":
                case "ADD_EXTERNAL_VPA":
                    EventLogger.logEvent("click on import VPA",
                            NetworkUtils.getEventAttributes("external", "Booking Confirm"));
                    // When the VPA flow completes, payment details are fetched again and the
                    // progress dialog is hidden.
                    new PaymentFlow(mainActivity).handleAction(action, null, new FlowCompleteListener() {
                        @Override
                        public void onComplete() {
                            // Reload the payment details once the VPA flow is done
                            serviceLocator.getPaymentManager().fetchPaymentDetails(paymentDetailsCallback);
                            progressDialog.hide();
                        }
                    });
                    break;
                case "OPEN_SEARCH":
                    openDropSearch("open_search_from_bottom_sheet");
                    break;
                case "OPEN_PAYMENT_OFFER":
                    PaymentOffersFragment.newInstance()
                            .show(getFragmentManager().beginTransaction(), "PaymentOffersFragment");
                    break;
                // The progress dialog is hidden before the PayPal flow starts; its result returns
                // through addPaymentListener.
                case "ADD_PAYPAL":
                    progressDialog.hide();
                    PaymentFlow paymentFlow = new PaymentFlow(mainActivity);
                    paymentFlow.listener = addPaymentListener;
                    paymentFlow.handleAction(action, bundle);
                    break;
                default:
                    new PaymentFlow(mainActivity).handleAction(action, bundle);
                    break;
            }
        }

        @Override
        public void onProfileChanged(CorpProfileInstrument corpProfile) {
            if (bookingState.mSelectedProfileDetails.profileChanged) {
                clearAppliedCoupons();
                // On a profile change, every cached category loses its coupon and gets the new
                // profile, not just the selected one.
                for (Map.Entry<String, RideCategory> entry : categoryBookingParams.entrySet()) {
                    entry.getValue().mCouponCode = null;
                    RideCategory category = entry.getValue();
                    String profile = corpProfile.profile;
                    String selectedProfile = "corporate";
                    // "corporate" is matched ignoring case; any other value, including null, maps
                    // to "personal".
                    if (!"corporate".equalsIgnoreCase(profile)) {
                        selectedProfile = "personal";
                    }
                    category.mSelectedProfile = selectedProfile;
                }
            }
            bookingFragment.showProgress(false);
            // With no drop location, a ride-later category is priced through the ride-later fare
            // request. getSelectedCategory() must not return null here.
            if (dropLocation == null && !getSelectedCategory().isRideNow()) {
                requestRideLaterFare();
            } else {
                requestFareEstimate();
            }
        }
    };

    private ExpandableSelectionListener tipSelectionListener = new ExpandableSelectionListener() {

        @Override
        public void onAutoTipClicked(View view, float rating, boolean isConfigOption) {
            showContentSheet(view, false, null);
            if (getCurrentFareEstimate() != null && getCurrentFareEstimate().mTip != null) {
                analyticsTracker.trackTipEvent("Auto Tip Clicked", getCurrentFareEstimate().mTip,
                        bookingInfo, pickupLocation);
            }
        }

        @Override
        public void onExpandableSelected(ConfirmationItem item, String type, boolean applyOnOthers) {
            RideCategory activeCategory = getCurrentFareEstimate();
            // The type string must match an ExpandableType name exactly; valueOf throws
            // IllegalArgumentException for any other name and NullPointerException for null, so
            // the default branch is never reached.
            switch (ExpandableType.valueOf(type)) {
                case TIP:
                    activeCategory.mTip = item.mValue;
                    if (!applyOnOthers) {
                        analyticsTracker.trackTipEvent("Auto Tip Selected", item.mValue, bookingInfo, pickupLocation);
                    }
                    break;
                case AUTO_KP:
                    activeCategory.mCategoryId = item.mValue;
                    break;
                case SEAT:
                    // Throws NumberFormatException if the seat value is not an integer.
                    activeCategory.mSeatCount = Integer.parseInt(item.mValue);
                    // The coupon is applied again only when the selected category is the default
                    // one; defaultCategory must be non-null here.
                    if (defaultCategory.equals(selectedCategory)) {
                        applyCoupon();
                    }
                    break;
                default:
                    break;
            }
            // The category is stored before the fare breakup is redrawn, so the panel reads the
            // updated values.
            storeCategoryDetails(activeCategory);
            rideEstimatePanel.updateFareBreakUp(confirmationResponse,
                    categoryBookingParams, selectedCategory, hasInitialLocation());
            // When the change is applied to other options as well, tip analytics are skipped and
            // the sheet stays open.
            if (!applyOnOthers) {
                dismissConfirmSheet();
            }
        }
    };

    private ResponseCallback confirmCallback = new ResponseCallback() {
        @Override
        public void onFailure(Throwable t) {
            AppLogger.logError("Failed to Confirm", t);
            // The button and confirmInProgress are reset before the isAdded check, so another
            // confirm is possible even if the fragment has detached.
            confirmButton.setEnabled(true);
            confirmInProgress = false;
            // The handler is looked up by the category selected when the response arrives, not
            // when confirm was sent.
            BookingHandler lastLoader = getCategoryBooking(selectedCategory);
            if (isAdded() && lastLoader != null) {
                lastLoader.onFailure(t, bookingRequest);
            }
        }

        @Override
        public void onSuccess(Object response) {
            confirmButton.setEnabled(true);
            confirmInProgress = false;
            BookingHandler lastLoader = getCategoryBooking(selectedCategory);
            if (isAdded() && lastLoader != null) {
                if (response instanceof TrackRideResponse) {
                    TrackRideResponse trackRideResponse = (TrackRideResponse) response;
                    CabSelection cabSelection = lastLoader.getCabSelection();
                    // Only ride-later bookings that come back with ride-later card info notify the
                    // retry fragment.
                    if (StringUtils.isNotNull(cabSelection)
                            && !cabSelection.isRideNow()
                            && StringUtils.isNotNull(trackRideResponse.rideLaterCardInfo)
                            && StringUtils.isNotNull(retryFragment)) {
                        retryFragment.onRideLaterBooked();
                    }
                }
                lastLoader.onSuccess(response, bookingRequest);
            }
        }
    };

    // Tracks "Chosen Not Now" once, unless the higher fare was accepted
    DialogInterface.OnDismissListener notNowDismissListener
            = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!chosenNotNow && !sheetDismissed) {
                CityBaseCarModelDetailsResponse response = getCarModelDetails(selectedCategory);
                analyticsTracker.trackPeakSheetEvent("Chosen Not Now",
                        rideNow ? "Ride now" : "Ride later", response);
                trackPeakRejected();
                sheetDismissed = true;
            }
        }
    };

    private PeakSheetListener peakSheetListener = new PeakSheetListener() {

        @Override
        public void onPeakSheetDismissed() {
            // Unlike notNowDismissListener, this logs "Chosen Not Now" on every call, with no
            // sheetDismissed guard, and then leaves the screen through a back press.
            chosenNotNow = false;
            CityBaseCarModelDetailsResponse response = getCarModelDetails(selectedCategory);
            analyticsTracker.trackPeakSheetEvent("Chosen Not Now",
                    rideNow ? "Ride now" : "Ride later", response);
            mainActivity.onBackPressed();
        }

        @Override
        public void onPeakSheetConfirm() {
            if (getSelectedCategory() != null) {
                // A peak fare needs a drop location, so the drop search opens first.
                if (dropLocation == null) {
                    openDropSearch("ride_fare_estimate_request_code");
                } else {
                    // Any pending ETA work is cancelled before the peak fare request.
                    if (etaHandler != null) {
                        etaHandler.cancel();
                    }
                    requestFareForPeak();
                }
                trackTotalFareClick("peak sheet");
            }
        }

        @Override
        public void onHigherFareAccepted(String fare) {
            // Set before dismissConfirmSheet so that, if dismissing fires notNowDismissListener,
            // that listener sees the flag and skips logging "Chosen Not Now" after a higher fare
            // was accepted.
            chosenNotNow = true;
            dismissConfirmSheet();
            CityBaseCarModelDetailsResponse response = getCarModelDetails(selectedCategory);
            analyticsTracker.trackPeakSheetEvent("Accepted Higher Fare",
                    rideNow ? "Ride now" : "Ride later", response);
            higherFareAccepted = true;
            showSurchargeInfo(getSurchargeTitle(), getSurchargeText());
            ConfirmationEventLogger.logEvent("peak confirmed",
                    selectedCategory, serviceLocator.getCustomerProfile(), pickupLocation, dropLocation,
                    bookingState.getCityBaseCarModelDetails(selectedCategory),
                    getSelectedCategory(), null, NetworkUtils.getNetworkType(getContext()));
        }
    };

    private ResponseCallback statusCallback = new ResponseCallback() {
        @Override
        public void onFailure(Throwable t) {
            // After detach, the view fields may no longer be usable, so late callbacks are
            // dropped.
            if (!isAdded()) {
                return;
            }
            bookButton.setEnabled(true);
            showEstimatePanel();
            updateFareAndMessages();
            confirmationStatus = null;
        }

        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            showEstimatePanel();
            bookButton.setEnabled(true);
            // A null response is stored as null; any type other than ConfirmationResponse throws
            // ClassCastException.
            confirmationStatus = (ConfirmationResponse) response;
            // The tag is refreshed even when the response is null.
            fareBreakdownTag = getCartId();
            // Status is compared ignoring case. Any other status leaves the fare texts as they
            // are.
            if (confirmationStatus != null && "SUCCESS".equalsIgnoreCase(confirmationStatus.status)) {
                lowGpsMajorText.setText(getFareText(confirmationStatus, selectedCategory));
                fareText.setText(getFareSubText(confirmationStatus, selectedCategory));
            } else if (confirmationStatus != null && "FAILURE".equalsIgnoreCase(confirmationStatus.status)) {
                bookButton.setEnabled(true);
                updateFareAndMessages();
            }
        }
    };

    ResponseCallback paymentResponseCallback = new ResponseCallback() {
        @Override
        public void onSuccess(Object response) {
            PaymentResultResponse paymentResultResponse = (PaymentResultResponse) response;
            // A null status is not "FAILURE", so it is treated as success.
            if (paymentResultResponse != null && !"FAILURE".equalsIgnoreCase(paymentResultResponse.status)) {
                PaymentResponse paymentResponse = paymentResultResponse.paymentResponse;
                if (paymentResponse != null) {
                    bookingState.setPaymentDetails(paymentResponse);
                    // The current payment mode is matched again against the newly fetched
                    // instruments before the panel redraws.
                    bookingState.setPaymentMode(findMatchingPaymentInstrument(bookingState.getPaymentMode()));
                    paymentPanel.refreshPaymentMode();
                    paymentPanel.refreshOffers();
                }
            }
        }

        // Failures are ignored, and the panel keeps its current payment state.
        @Override
        public void onFailure(Throwable error) {
        }
    };

    private ResultCallback<DirectionsResponse, HttpsErrorCodes> routeCallback
            = new ResultCallback<DirectionsResponse, HttpsErrorCodes>() {
        @Override
        public void onError(Throwable t, HttpsErrorCodes error) {
            if (!isAdded()) {
                return;
            }
            analyticsTracker.trackRouteFetched(false);
        }

        @Override
        public void onSuccess(DirectionsResponse response) {
            if (!isAdded()) {
                return;
            }
            if (response != null) {
                DirectionsResponse.OverviewPolyline overviewPolyline = response.overViewPolyline();
                // An empty polyline counts as a failed fetch, and encodedPolyline keeps its
                // earlier value. A null response logs nothing.
                if (overviewPolyline != null && StringUtils.isNotEmpty(overviewPolyline.points)) {
                    encodedPolyline = overviewPolyline.points;
                    analyticsTracker.trackRouteFetched(true);
                } else {
                    analyticsTracker.trackRouteFetched(false);
                }
            }
        }
    };

    private DialogInterface.OnDismissListener bookingDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // When the booking dialog closes, the map layer goes back to the state held in
            // mapLayerEnabled.
            if (mapLayerEnabled) {
                MapLayerController.enable();
            } else {
                MapLayerController.disable();
            }
        }
    };

    private ResultCallback<InsuranceResponse, HttpsErrorCodes> insuranceCallback
            = new ResultCallback<InsuranceResponse, HttpsErrorCodes>() {
        @Override
        public void onError(Throwable t, HttpsErrorCodes error) {
            if (!isAdded()) {
                return;
            }
            // Without a consent sheet, the failure is neither shown nor tracked.
            if (consentSheet != null) {
                consentSheet.showRetry(true);
                consentSheet.refresh();
                // insuranceErrorShown is read before it is set, so the first failure reports false
                // and later retries report true.
                analyticsTracker.trackInsuranceConsent(insuranceErrorShown, false, consentGiven);
                // The error may be null, in which case no reason is logged.
                String message = error != null ? error.reason : null;
                analyticsTracker.trackInsuranceResult(false, message);
                insuranceErrorShown = true;
            }
        }

        @Override
        public void onSuccess(InsuranceResponse insuranceResponse) {
            if (!isAdded()) {
                return;
            }
            updateSheetState(false);
            // Reports whether a failure was shown before this success, which tells a first-try
            // success apart from a success after retry.
            analyticsTracker.trackInsuranceConsent(insuranceErrorShown, true, consentGiven);
            analyticsTracker.trackInsuranceResult(true, null);
        }
    };

    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            infoSheetDismissed = true;
        }
    };
}
