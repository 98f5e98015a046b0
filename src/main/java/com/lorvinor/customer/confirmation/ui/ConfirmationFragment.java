package com.lorvinor.customer.confirmation.ui;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.addons.insurance.InsuranceWidget;
import com.lorvinor.customer.addons.services.AddOnService;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.booking.analytics.AnalyticsTracker;
import com.lorvinor.customer.booking.callbacks.BookingCallback;
import com.lorvinor.customer.booking.callbacks.SelectionCallback;
import com.lorvinor.customer.booking.callbacks.TabSelectionCallback;
import com.lorvinor.customer.booking.crosssell.CrossSellHelper;
import com.lorvinor.customer.confirmation.model.ConfirmationData;
import com.lorvinor.customer.confirmation.model.RideLaterModel;
import com.lorvinor.customer.confirmation.widget.CrossSellWidget;
import com.lorvinor.customer.confirmation.widget.ExpandableItemView;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.events.EventDispatcher;
import com.lorvinor.customer.events.EventTracker;
import com.lorvinor.customer.font.StrikeTextView;
import com.lorvinor.customer.intro.SelectIntroActivity;
import com.lorvinor.customer.model.BookingConfig;
import com.lorvinor.customer.model.BookingState;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.booking.RideCategory;
import com.lorvinor.customer.model.booking.RideDetails;
import com.lorvinor.customer.model.notifications.NotificationItem;
import com.lorvinor.customer.network.errors.ErrorMapper;
import com.lorvinor.customer.payments.models.PaymentResultResponse;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.select.ui.cards.SelectCardListener;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.EtaListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.ProfileCallback;
import com.lorvinor.customer.ui.ScreenListener;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.ui.widgets.estimate.EstimatePresenter;
import com.lorvinor.customer.utils.DeepLinkLauncher;
import com.lorvinor.customer.utils.DialogHelper;
import com.lorvinor.customer.utils.ProgressDialogHelper;
import com.lorvinor.customer.widgets.CtaButton;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;

import common.directions.DirectionsApi;
import common.softblock.ui.SoftBlockDialog;
import common.timer.CountdownTimer;

import core.lib.inbox.api.listeners.InboxListener;
import core.lib.inbox.model.InboxItem;
import core.lib.inbox.utils.InboxUtils;
import core.lib.payments.paypal.callbacks.PaypalCallback;

import it.sephiroth.android.library.tooltip.Tooltip;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.analytics.DismissTracker;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.utils.StringUtils;

public class ConfirmationFragment extends Fragment implements BackPressHandler, View.OnClickListener,
        SelectionCallback, ScreenListener, ProfileCallback, AbstractRetryFragment.RetryListener,
        RideEstimatePanel.RideEstimateListener, BookingCallback, TabSelectionCallback, EstimatePresenter.EstimateListener,
        RideLaterView.RideLaterTimeChangeListener, FixedRouteWidget.RouteClickListener, EtaListener, BookingProfileSelectionFragment.ProfileSelectedListener,
        InsuranceWidget.Listener, SoftBlockDialog.Listener, BookingBlockerSheet.Listener {

    /**
     * Listens for booking layer dismissal, to track the analytics event.
     */
    private DialogInterface.OnDismissListener bookingDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Dismissal is logged as a map-layer dismissal or a plain one, depending on
            // mapLayerEnabled.
            if (mapLayerEnabled) {
                DismissTracker.trackMapLayerDismissed();
            } else {
                DismissTracker.trackDismissed();
            }
        }
    };

    /**
     * Values passed to trackUpSellEvent for the up-sell card lifecycle.
     */
    public enum UpSellEventType {SHOWN, CLICKED, DISMISSED, NOT_SHOWN}

    public static final String TAG = ConfirmationFragment.class.getSimpleName();
    private static final String CLASS_NAME = ConfirmationFragment.class.getName();
    private boolean isInForeground;
    private ConfirmationData lastConfirmationData;
    private SoftBlockDialog softBlockDialog;
    private boolean confirmDelayed;
    private boolean crossSellShown;
    private boolean consentGiven;
    public String dqBookingId;
    private boolean rideNow;
    private SoftBlockAttributes softBlockAttributes;
    private CountdownTimer countdownTimer;
    private String crossSellCatId;
    private boolean insuranceErrorShown;
    protected AbstractRetryFragment retryFragment;
    private AnalyticsTracker analyticsTracker;
    private String crossSellText;
    protected TextView applyCouponButton;
    private boolean hasRouteDrawn;
    private boolean mapLayerEnabled;
    private LinearLayout bottomLayout;
    private String crossSellTitle;
    private boolean isPickupCorrecting;
    private Animation hintAnimation;
    private Animation fadeOutAnimation;
    private PaymentStatusResponse.PaymentStatus paymentStatus;
    private Button bookButton;
    private String cachedFareId;
    private StrikeTextView lowGpsMajorText;
    private String loadingText;
    private TextView lowGpsOldText;
    private boolean chosenNotNow;
    private boolean lowGpsTooltipShown;
    private Runnable merchandisingHideTask;
    private Handler delayHandler;
    private ObjectAnimator bottomAnimator;
    private long fareRequestStartTime;
    private ObjectAnimator panelAnimator;
    private boolean mapRefocusDisabled;
    private JSONObject extraParams;
    private String encodedPolyline;
    private SingleLineSnackBar snackBar;
    private String fareChangeMessage;
    private ExpandableItemView seatsPanel;
    private String fareMessage;
    private ExpandableItemView autoTipPanel;
    private String pickLocationUpdatedMessage;
    private ExpandableItemView categoryPanel;
    private BookingConfig bookingConfig;
    private View anchorView;
    private TextView estimateStatusText;
    private HttpsErrorCodes.FareExpirySheet fareExpirySheet;
    private TextView disclaimerText;
    private TextView fareText;
    private NoCabsView noCabsView;
    private LinearLayout bottomContainer;
    private boolean isFirstPreBookDelayed;
    private BottomSheetDialog bottomSheetDialog;
    private ProgressDialogHelper progressDialog;
    private BookingRequest bookingRequest;
    private boolean higherFareAccepted;
    private boolean bookingBlockerDismissed;
    private AppComponent appComponent;
    private EtaHandler etaHandler;
    private boolean sheetDismissed;
    private boolean couponSheetShown;
    private InsuranceWidget insuranceWidget;
    private TextView cityText;
    private EventTracker eventTracker;
    private TextView lowGpsMinorText;
    private EventDispatcher eventDispatcher;
    private NoCabsView secondaryNoCabsView;
    private CrossSellHelper crossSellHelper;
    private LocationData pickupLocation;
    private boolean isShareExpressFlow;
    private LocationData dropLocation;
    private FixedRouteWidget fixedRouteWidget;
    protected String selectedCategory;
    private String headerText;
    private ArrayList<LatLng> pickupWalkPoints;
    protected RideEstimatePanel rideEstimatePanel;
    private String subHeaderText;
    private ArrayList<LatLng> ridePoints;
    protected TextView applyCouponBadge;
    private String footerText;
    private ArrayList<LatLng> dropWalkPoints;
    protected FrameLayout hintContainer;
    private FrameLayout merchandisingContainer;
    private Animation showAnimation;
    protected MainActivity mainActivity;
    private RideLaterModel rideLaterModel;
    private String defaultCategory;
    protected CustomerProfile customerProfile;
    private AbstractRetryFragment.Actions retryAction;
    private String categoryId;
    protected BookingFragment bookingFragment;
    private String packageId;
    private String serviceType;
    protected PaymentPanelWidget paymentPanel;
    private int retryCount;
    private boolean rechooseAirport;
    protected String couponCode;
    private LinearLayout rentalPackageLayout;
    private boolean metroForward;
    protected LocationButton locationButton;
    private double totalFare;
    private CrossSellWidget crossSellWidget;
    protected EstimatePresenter estimatePresenter;
    private String eventType;
    private String gateType;
    protected Animation slideAnimation;
    private DialogHelper dialogHelper;
    private String dropZoneId;
    protected Animation slideDownAnimation;
    private Tooltip.TooltipView tooltip;
    private Toast networkToast;
    protected Marker pickupMarker;
    private RideLaterView rideLaterView;
    private View crossSellView;
    protected CtaButton confirmButton;
    private View contentView;
    private AddOnService addOnService;
    protected BookingState bookingState;
    private View fareInfoWrap;
    private DirectionsApi directionsApi;
    private BookingProfileSelectionFragment profileSelectionFragment;
    private ConfirmationData confirmationData;
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Once a panel animation ends, the panel is returned to its resting position.
            resetPanelPosition();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
    DialogInterface.OnDismissListener paymentDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Reading the field into a local once makes the null check and the call see the same
            // panel.
            PaymentPanelWidget panel = paymentPanel;
            if (panel != null) {
                panel.refreshPaymentSheet();
            }
        }
    };
    private HashMap<String, RideDetails> carModelsByCategory = new HashMap<>();
    private HashMap<String, RideCategory> categoryBookingParams = new HashMap<>();
    /**
     * Updates the coupon badge with the number of coupons matching the current city params.
     */
    InboxListener<NotificationItem> couponUpdateListener = new InboxListener<NotificationItem>() {
        @Override
        public void onItemsUpdated(ArrayList<InboxItem<NotificationItem>> items) {
            // A null or empty list gives a count of 0 without calling countMatchingItems.
            int couponCount = items != null && items.size() > 0
                    ? InboxUtils.countMatchingItems(items, buildCityParams()) : 0;
            updateCouponBadge(couponCount);
        }
    };
    /**
     * These collections start empty rather than null, so they can be appended to without checks.
     */
    private JSONArray poorGpsLocations = new JSONArray();
    private List<LatLng> routePoints = new ArrayList<>();
    private List<Marker> markers = new ArrayList<>();
    /**
     * Booking source starts as "NA" until a real source is set.
     */
    private String bookingSource = "NA";
    SingleLineSnackBar.PanelClickListener snackBarListener = new SingleLineSnackBar.PanelClickListener() {
        @Override
        public void onShown() {
            // The tooltip is only offered while no ETA handler exists.
            if (etaHandler == null) {
                maybeShowTooltip(snackBar);
            }
        }

        @Override
        public void onCardClicked() {
            // With no CTA URL nothing is launched, but the click is still tracked. The URL is
            // expected to be set whenever the card is clicked, since rideLaterModel is read
            // without a null check.
            if (StringUtils.isNotEmpty(rideLaterModel.ctaUrl)) {
                // The deep link gets the screen name and the selected category appended as query
                // parameters, e.g.
                // "...?app_from_screen=Confirmation&car_category=<selectedCategory>".
                Uri uri = Uri.parse(rideLaterModel.ctaUrl).buildUpon()
                        .appendQueryParameter("app_from_screen", "Confirmation")
                        .appendQueryParameter("car_category", selectedCategory).build();
                DeepLinkLauncher.launch(getContext(), uri);
            }
            trackUpSellEvent(UpSellEventType.CLICKED);
        }

        @Override
        public void onCardDismissed() {
            trackUpSellEvent(UpSellEventType.DISMISSED);
        }
    };
    SelectCardListener profileSelectionListener = new SelectCardListener() {
        @Override
        public void onGotIt() {
            // Both actions log first and then pop the child fragments, so the select card is gone
            // before the intro screen opens.
            logSelectCardGotIt();
            bookingFragment.popChildFragments();
        }

        @Override
        public void onKnowMore() {
            logSelectCardKnowMore();
            bookingFragment.popChildFragments();
            Intent intent = new Intent(getContext(), SelectIntroActivity.class);
            // Extras are matched by exact key on the receiving side, so these key strings must
            // keep their spelling.
            intent.putExtra("is_ride_plan_intro", true);
            // The payment status is wrapped with Parceler, so the receiver has to unwrap it with
            // Parcels.
            intent.putExtra("payment_status_resonse", Parcels.wrap(paymentStatus));
            getContext().startActivity(intent);
        }
    };
    /**
     * Shows an error dialog on PayPal failure, refreshes payment details on success.
     */
    private PaypalCallback paypalCallback = new PaypalCallback() {
        @Override
        public void onPaypalFailure(String header, String description) {
            // The progress dialog is closed first so the error dialog is not covered by it.
            progressDialog.dismiss();
            // A null or empty header or description falls back to the generic failure title or the
            // PayPal failure text.
            String title = !StringUtils.isNotEmpty(header)
                    ? getContext().getString(com.lorvinor.customer.R.string.generic_failure_header) : header;
            String message = !StringUtils.isNotEmpty(description)
                    ? getContext().getString(com.lorvinor.customer.R.string.paypal_failure_desc) : description;
            dialogHelper.showErrorDialog(title, message);
        }

        @Override
        public void onPaypalSuccess() {
            // The refresh is started before the progress dialog is shown; paymentDetailsCallback
            // dismisses the dialog on both success and failure.
            appComponent.getPaymentsManager().refreshPaymentDetails(paymentDetailsCallback);
            progressDialog.show();
        }
    };
    private boolean fareRefreshNeeded = true;
    private ArrayList<com.google.android.m4b.maps.model.q> polylines = new ArrayList<>();
    private ArrayList<Marker> routeMarkers = new ArrayList<>();
    private ResponseCallback paymentDetailsCallback = new ResponseCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // The response can arrive after the fragment is detached, when getContext() and
            // getActivity() would be null, so nothing is touched then.
            if (!isAdded()) {
                return;
            }
            progressDialog.dismiss();
            HttpsErrorCodes codes = ErrorMapper.parse(throwable);
            // Any reason or text missing from the parsed error falls back to the generic failure
            // strings. Both branches hand the same failure code to the payment flow handler when
            // the dialog action is taken.
            if (codes != null) {
                dialogHelper.showErrorDialog(codes != null && codes.getReason() != null ? codes.getReason()
                                : getContext().getString(com.lorvinor.customer.R.string.generic_failure_header),
                        codes != null && codes.getText() != null ? codes.getText()
                                : getContext().getString(com.lorvinor.customer.R.string.generic_failure_desc));
                dialogHelper.setActionListener(new DialogHelper.ActionListener() {
                    @Override
                    public void onAction() {
                        ((MainActivity) getActivity()).paymentFlowHandler.handlePaymentFailure("BMR");
                    }
                });
            } else {
                dialogHelper.showErrorDialog(getContext().getString(com.lorvinor.customer.R.string.generic_failure_header),
                        getContext().getString(com.lorvinor.customer.R.string.generic_failure_desc));
                dialogHelper.setActionListener(new DialogHelper.ActionListener() {
                    @Override
                    public void onAction() {
                        ((MainActivity) getActivity()).paymentFlowHandler.handlePaymentFailure("BMR");
                    }
                });
            }
        }

        @Override
        public void onSuccess(Object result) {
            // Same detach guard as onFailure.
            if (!isAdded()) {
                return;
            }
            // The progress dialog is dismissed before checking the result, so it also closes for a
            // null or failed response.
            progressDialog.dismiss();
            PaymentResultResponse response = (PaymentResultResponse) result;
            // Only a status other than "FAILURE" (any case) updates the panel; a null response
            // leaves the stored payment details untouched.
            if (response != null && !"FAILURE".equalsIgnoreCase(response.status)) {
                PaymentResponse paymentResponse = response.paymentResponse;
                // When the response carries no payment details, the stored ones are kept but the
                // panel is still refreshed.
                if (paymentResponse != null) {
                    bookingState.setPaymentDetails(paymentResponse);
                }
                paymentPanel.updatePaymentDetails();
            }
        }
    };
    /**
     * Re-focuses the map when the layout's vertical bounds change.
     */
    private View.OnLayoutChangeListener mapLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (!mapRefocusDisabled) {
                // With waypoints present, the route is redrawn on every layout change, not only
                // when the vertical bounds move, so the multi-stop route keeps fitting the visible
                // map area.
                if (StringUtils.hasItems(bookingState.getWayPointsData())) {
                    updateMapPadding();
                    drawWaypointRoute(true);
                } else if (top != oldTop || bottom != oldBottom) {
                    // Padding is updated before refocusing so the camera fits the area left free
                    // by the panels.
                    updateMapPadding();
                    // Fixed and walk-to-share rides, compared case-insensitively, show their fixed
                    // route instead of the usual refocus.
                    if (!"fixed".equalsIgnoreCase(getSelectedRideDetails().getRideType())
                            && !"walk_to_share".equalsIgnoreCase(getSelectedRideDetails().getRideType())) {
                        // A zonal ride whose pickup is inside the zone focuses on the zone; every
                        // other ride refocuses the map around its points.
                        if (getSelectedRideDetails().getZoneData() != null
                                && getSelectedRideDetails().getZoneData().isZonal()
                                && getSelectedRideDetails().getZoneData().isInsideZone()) {
                            focusOnZone();
                        } else {
                            refocusMap(true);
                        }
                    } else {
                        showFixedRoute();
                    }
                }
            }
        }
    };
}
