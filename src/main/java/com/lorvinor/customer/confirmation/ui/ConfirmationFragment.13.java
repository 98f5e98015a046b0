package com.lorvinor.customer.confirmation.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.http.options.RequestOptions;
import com.lorvinor.customer.insurance.ui.InsuranceView;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.booking.CategoryDetails;
import com.lorvinor.customer.model.booking.CategoryRequest;
import com.lorvinor.customer.model.booking.RideCategory;
import com.lorvinor.customer.network.ApiRequest;
import com.lorvinor.customer.network.NetworkRequestTask;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.request.booking.CategoryBooking;
import com.lorvinor.customer.request.params.RequestParams;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.tracking.analytics.AnalyticsTracker;
import com.lorvinor.customer.tracking.analytics.EventLogger;
import com.lorvinor.customer.tracking.listeners.ConfirmListener;
import com.lorvinor.customer.tracking.listeners.FareUpdateListener;
import com.lorvinor.customer.tracking.listeners.TrackingListener;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.CabSelectionListener;
import com.lorvinor.customer.ui.ProfileChangeListener;
import com.lorvinor.customer.ui.SheetListener;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.ui.widgets.upsell.UpsellWidget;
import com.lorvinor.customer.utils.NetworkUtils;
import com.lorvinor.customer.view.helper.ViewHelper;
import com.lorvinor.customer.widgets.CtaButton;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import core.analytics.AnalyticsClient;
import core.network.result.ApiResult;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.sheet.SheetEventTracker;
import yoda.utils.StringUtils;
import yoda.utils.time.Clock;

public class ConfirmationFragment extends Fragment
        implements BackPressHandler,
        View.OnClickListener,
        TrackingListener,
        SheetListener,
        ProfileChangeListener,
        AbstractRetryFragment.RetryListener,
        RideEstimatePanel.RideEstimateListener,
        FareUpdateListener,
        ConfirmListener,
        UpsellWidget.UpsellListener, RideLaterView.RideLaterTimeChangeListener, FixedRouteWidget.RouteClickListener, CabSelectionListener, BookingProfileSelectionFragment.SelectionListener,
        InsuranceView.InsuranceListener, ApiResult.ResultCallback, BookingBlockerSheet.BlockerListener {

    public static final String TAG = ConfirmationFragment.class.getSimpleName();
    private AppComponent serviceLocator;
    protected String selectedCategory;
    protected RideEstimatePanel rideEstimatePanel;
    protected BookingFragment bookingFragment;
    protected PaymentPanelWidget paymentPanel;
    protected CtaButton confirmButton;
    protected AppConfig appConfig;
    protected CustomerProfile bookingInfo;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    private HashMap<String, CategoryDetails> carModelsByCategory = new HashMap<>();
    private boolean confirmInProgress;
    private String confirmStatus = "NA";
    private AnalyticsTracker analyticsTracker;
    private boolean mapLayerEnabled;

    private String fareBreakdownTag;
    private FixedRouteWidget fixedRouteWidget;

    /**
     * Reports the dismissal according to the map-layer flag at the moment of dismissal, not when
     * the sheet was shown.
     */
    private DialogInterface.OnDismissListener bookingDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mapLayerEnabled) {
                SheetEventTracker.onDismissWithMapLayer();
            } else {
                SheetEventTracker.onDismiss();
            }
        }
    };

    private void trackPeakPanel(boolean peakVisibility, String peakType) {

        CityBaseCarModelDetailsResponse baseCarModelDetails = null;
        if (appConfig != null) {
            baseCarModelDetails = appConfig.getCityBaseCarModelDetails(selectedCategory);
        }
        // The ride intent is logged on every call, whether the peak panel was shown or not.
        EventLogger.logRideIntent("Peak Ride Intent", selectedCategory,
                serviceLocator.getCustomerProfile(), pickupLocation, dropLocation,
                appConfig != null ? appConfig.getCityBaseCarModelDetails(selectedCategory) : null,
                getSelectedCategory(), "peak sheet", NetworkUtils.getNetworkType(getContext()));

        if (peakVisibility) {
            analyticsTracker.trackPanelEvent("Peak Panel Shown", peakType, baseCarModelDetails);
        } else {
            analyticsTracker.trackPanelEvent("Panel Not Shown", peakType, baseCarModelDetails);
        }
    }

    private void showBookingBlocker(BookingBlockerSheetData data) {
        BookingBlockerSheet blockerSheet = new BookingBlockerSheet(getActivity(), false, data, this, "daily");
        blockerSheet.setup();
        // The sheet type is set before the shown event so that event carries the type.
        SheetEventTracker.setSheetType("daily");
        SheetEventTracker.onSheetShown();
        showContentSheet(blockerSheet.getContentView(), false, bookingDismissListener);
        confirmButton.setEnabled(true);
        // Clears the map-layer flag so this sheet's dismissal is reported through the plain path.
        mapLayerEnabled = false;
        ViewHelper.setupView(blockerSheet.getContentView());
    }

    /**
     * A non-empty server fare text takes precedence; otherwise the fare is formatted from the
     * actual and quoted cost. Returns null when the response has no cost for the category.
     */
    private String getFareText(final ConfirmationResponse response, final String category) {
        final OlaShareRideCost cost = getCostFor(response, category);
        if (cost != null) {
            return StringUtils.isNotEmpty(cost.fareText) ?
                    cost.fareText :
                    rideEstimatePanel.formatFare(cost.getActualCost(), cost.getCost());
        }
        return null;
    }

    private void startNetworkRequest(RequestParams params) {
        // The in-progress flag drops repeat confirms while a request is already running. It is set
        // only after the task is handed to the executor.
        if (params != null && !confirmInProgress) {
            ApiRequest.NetworkRequestBuilder builder = new ApiRequest.NetworkRequestBuilder();
            builder.setUrl(params.getUrl());
            builder.setMethod(params.getMethod());
            builder.setHeaders(params.getHeaders());
            builder.setBody(params.getBody());
            builder.setResponseType(params.getResponseType());
            builder.setTag(TAG);
            // The request holds its callback only weakly, so a pending request does not keep that
            // callback alive.
            builder.setCallback(new WeakReference<ResponseCallback>(confirmCallback2));
            builder.setRetryPolicy(params.getRetryPolicy());
            ApiRequest request = builder.build();
            // The options come from the current booking request, so it must be set before this
            // runs.
            final RequestOptions requestOptions = bookingRequest.getNetworkBuilder();
            requestOptions.setCategoryId(bookingRequest.getCategoryId());
            serviceLocator.execute(new NetworkRequestTask(getContext(), request, requestOptions));
            confirmInProgress = true;
        }
    }

    private void storeCategoryDetails(RideCategory category) {
        // Keyed by the current selection, so a later call for the same category replaces the
        // earlier entry.
        categoryBookingParams.put(selectedCategory, category);
    }

    private HashMap<String, RideCategory> categoryBookingParams = new HashMap<>();
    private String crossSellCategory;
    private CategoryRequest bookingRequest;

    public void trackBookingEvent(String eventName, boolean isRideNow, String category) {
        HashMap<String, String> eventProperties = buildFareAnalyticsParams();
        // The bought category is the current selection, while ride_type comes from the category
        // argument, so the two can differ.
        eventProperties.put("Category bought", selectedCategory);
        eventProperties.put("prebook_status", confirmStatus);
        eventProperties.put("ride_now", String.valueOf(isRideNow));
        eventProperties.put("ride_type", NetworkUtils.getRideType(category));
        eventProperties.put("fare_available", String.valueOf(rideEstimatePanel.fareUpdated));

        AnalyticsClient.trackEvent(eventName, eventProperties);
    }

    @Override
    public void onRideLaterTimeChanged(long time) {
        // Nothing happens when no booking exists for the selected category. Otherwise the stored
        // details are replaced for the new time before a fresh estimate is requested.
        final CategoryBooking categoryBooking = getCategoryBooking(selectedCategory);
        if (categoryBooking != null) {
            carModelsByCategory.put(selectedCategory, categoryBooking.forPickupTime(time));
            requestFareEstimate();
        }
    }

    public void showRevealPopup(AbstractRetryFragment.RevealEvent revealEvent, TrackRideResponse trackRideResponse, BookingConfirmDialog.ConfirmData confirmData) {
        // Only the POPUP event shows anything. If no inflater is available, the method does
        // nothing, and the confirm sheet stays open.
        if (revealEvent == AbstractRetryFragment.RevealEvent.POPUP) {
            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                final View alertView = inflater.inflate(R.layout.view_dialog_material, null, false);
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setView(alertView)
                        .create();
                ((TextView) alertView.findViewById(R.id.titleText)).setText(confirmData.getTitle());
                ((TextView) alertView.findViewById(R.id.descriptionText)).setText(confirmData.getDescription());
                ((ImageView) alertView.findViewById(R.id.imageView5)).setImageResource(confirmData.getImageRes());
                TextView ctaText = (TextView) alertView.findViewById(R.id.ctaText);
                ctaText.setText(confirmData.getCtaText());
                // The dialog cannot be cancelled, so this button is the only way out. It confirms
                // the booking before dismissing and logging.
                ctaText.setOnClickListener(view -> {
                    bookingFragment.onBookAndNotifyConfirmed();
                    dialog.dismiss();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("category", confirmData.getCategory());
                    AnalyticsClient.trackEvent("book_and_notify_requested_popup_got_it_clicked", map);
                });
                dialog.setCancelable(false);
                dialog.show();
                // The confirm sheet is closed only after the popup is on screen.
                dismissConfirmSheet();
            }
        }
    }

    private String buildDeepLink(final String categoryId, boolean rideNow, long pickupTime) {
        String deeplink = (rideNow ? "rn" : "rl");
        // Requires a pickup location with coordinates; only the drop location is null-checked.
        final String locationLatitude = String.valueOf(pickupLocation.getLatLng().latitude);
        final String locationLongitude = String.valueOf(pickupLocation.getLatLng().longitude);
        final String locationAddress = pickupLocation.mAddress;
        String dropLatitude = "";
        String dropLongitude = "";
        String dropAddress = "";
        // Without a drop location, the drop parameters stay present but empty.
        if (dropLocation != null && dropLocation.getLatLng() != null) {
            dropLatitude = String.valueOf(dropLocation.getLatLng().latitude);
            dropLongitude = String.valueOf(dropLocation.getLatLng().longitude);
            dropAddress = dropLocation.mAddress;
        }

        deeplink = "olacabs://app/launch?landing_page=bk&bk_act=" + deeplink +
                "&category=" + categoryId +
                "&lat=" + locationLatitude +
                "&lng=" + locationLongitude +
                "&address=" + locationAddress +
                "&drop_lat=" + dropLatitude +
                "&drop_lng=" + dropLongitude +
                "&drop_address=" + dropAddress;
        // A pickup time of 0 means none was given, and the selected category's time is used
        // instead. With rideNow true, no rl_time is appended at all.
        if (!rideNow) {
            // Ride later links fall back to the selected category's pickup time
            if (pickupTime == 0) {
                pickupTime = getSelectedCategory().getPickupTime();
            }
            deeplink += "&rl_time=" + pickupTime;
        }
        return deeplink;
    }

    /**
     * Decides whether the soft block may be shown. Any unmet precondition, or a state that matches
     * no case, yields false.
     */
    private boolean isSoftBlockEligible(SoftBlockAttributes sba) {
        final long softBlockLastShownDate = bookingInfo.getSoftBlockShownDate();
        // The soft block is shown at most once per day
        boolean softBlockShownInCurrentDay = (0L != softBlockLastShownDate) &&
                (Clock.now() - softBlockLastShownDate) <= TimeUnit.DAYS.toMillis(1);

        // The state is non-empty here, so the switch below cannot receive null. The "none" check
        // ignores case, but the cases do not, so "SOFT_1" passes this filter and still ends at
        // false.
        if (sba.softBlockConfig != null &&
                sba.appInfo != null &&
                sba.softBlockWhitelisted &&
                !softBlockShownInCurrentDay &&
                StringUtils.isNotEmpty(sba.softBlockState) &&
                !"none".equalsIgnoreCase(sba.softBlockState)) {
            final int blockCount = bookingInfo.getPrefSoftBlockCount();
            final boolean isOlaCredit = "ola_credit".equalsIgnoreCase(paymentPanel.getInstrumentType());
            switch (sba.softBlockState) {
                // Only Ola credit users qualify, and only until three blocks have been shown. For
                // example, a count of 2 gives true and 3 gives false.
                case "soft_1":
                    return (isOlaCredit && blockCount < 3);
                // Ola credit users always qualify here; anyone else only while under the server's
                // display limit.
                case "soft_2":
                    return (isOlaCredit || blockCount < sba.softBlockDisplayLimit);
                // Ola credit users get a fixed cap of 3 and everyone else gets the server's limit.
                // With a limit of 5, a non-credit user at count 4 qualifies.
                case "soft_3":
                    final int limit = isOlaCredit ? 3 : sba.softBlockDisplayLimit;
                    return blockCount < limit;
            }
        }
        return false;
    }

    @Override
    public void handleIntentResult(Intent data, String requestCode) {
        // Every result arriving here is treated as the credit upsell being dismissed, whatever the
        // request code.
        onCreditUpsellDismissed();
    }

    @Override
    public void onStateChanged(boolean expanded) {

    }

    public enum UpSellEventType {
        SHOWN,
        CLICKED,
        DISMISSED,
        NOT_SHOWN
    }

    public enum ExpandableType {
        TIP,
        SEAT,
        AUTO_KP
    }
}
