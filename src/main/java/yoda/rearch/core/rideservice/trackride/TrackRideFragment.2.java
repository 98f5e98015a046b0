package yoda.rearch.core.rideservice.trackride;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.m4b.maps.model.h_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.PaymentCallbacks;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.models.PaymentStatusSheet;
import com.lorvinor.customer.payments.ui.cards.NoCvvHelper;
import com.lorvinor.customer.payments.ui.cards.PaymentSdkDetail;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.lorvinor.garvoro.contracts.ContractListener;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.UserDetails;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.card.intent.CardIntentMode;
import com.lorvinor.paymentsreact.card.intent.CardIntentRequest;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.paymentsreact.utils.WalletUtils;
import com.ixtatix.network.ResponseListener;
import daltetia.payment.PaymentFlow;
import daltetia.widget.CustomLottieAnimationView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.parceler.Parcels;
import quanolor.clicklistener.DebounceClickListener;
import yoda.payment.listeners.PaymentFlowListener;
import yoda.payment.model.AuthCaptureStatusResponse;
import yoda.payment.model.AuthCaptureSuccess;
import yoda.payment.model.DialogData;
import yoda.payment.model.RazorpayPaymentData;
import yoda.rearch.analytics.PostpaidAnalytics;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.SafetyAnalytics;
import yoda.rearch.core.rideservice.cancel.CancelDialogView;
import yoda.rearch.core.rideservice.trackride.cards.ChatStripUiRenderer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.cards.WeatherCard;
import yoda.rearch.core.rideservice.trackride.chat.model.NewMessageInfo;
import yoda.rearch.core.rideservice.trackride.payments.contracts.PaymentSdkCallback;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.RoutePolylineAnimator;
import yoda.rearch.models.track.DtmfResponse;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.payment.ExtendedPaymentListener;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.paymentsdkhelper.SingleClickLoaderHandler;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.wallet.WalletBlockerAction;
import yoda.trackride.bottomsheetdialog.BottomMessageDialog;
import yoda.utils.ObjectsUtils;

public class TrackRideFragment extends BaseFragment
        implements BackPressListener, DebounceClickListener, ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener, InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {

    /**
     * Each tag joins its prefix with the class's simple name, for example
     * "walking_polyline_TrackRideFragment".
     */
    private static final String WALKING_POLYLINE_TAG = "walking_polyline_" + TrackRideFragment.class.getSimpleName();
    private static final String FIXED_DROP_POINT_TAG = "fixed_drop_point_" + TrackRideFragment.class.getSimpleName();
    private DeepLinkInfo deepLinkInfo;
    private NestedScrollView nestedScrollView;
    private EpoxyRecyclerView epoxyRecyclerView;
    private com.google.android.material.bottomsheet.c_2 bottomSheetDialog3;
    private com.google.android.material.bottomsheet.c_2 activeDialog;
    private TrackRideController controller;
    private TrackRideViewModel trackRideViewModel;
    private TrackViewModel cardController;
    private MarkerObject driverMarker;
    private boolean isDestinationSet;
    private OlaMapViewModel olaMapViewModel;
    private h_2 dropLatLng;
    private List<h_2> routePoints2;
    private MarkerMover mapMarkerHelper;
    private FrameLayout bottomCardFrame;
    private AppCompatImageView iconImage;
    private RoutePolylineAnimator mapHelper;
    private AppCompatTextView subtitleText;
    private View overlayView;
    private ProgressDialogManager locationHelper;
    private AppCompatTextView directionText;
    private AppCompatTextView dialogTitle;
    private CustomLottieAnimationView lottieView;
    private ShimmerFrameLayout shimmerLayout;
    private View contentView;
    private final String trackPickupKey;
    private final String trackDropKey;
    private final String cabTitleKey;
    private final String driverTitleKey;
    private final String trackInTripFormatKey;
    private final String trackInTripDropKey;
    private final String trackInTripSharePickupKey;
    private final String trackInTripShareDropKey;
    private int animationDuration;
    private boolean backPressHandled;
    private com.google.android.material.bottomsheet.c_2 liveLocationDialog;
    private List<MarkerObject> markers;
    private Map<String, MarkerViewController> cabMarkers;
    private Set<String> activeMarkerIds;
    private boolean isCancelPending;
    private boolean hasLoggedTracking;
    private PaymentFlow paymentMode;
    private String lastPaymentAction;
    private final int requestCode;
    private SingleClickLoaderHandler loaderHandler;
    private boolean isRouteDrawn;
    private boolean isMapLoaded;
    private SafetyMode isInTrip;
    private String currentStateLabel;
    private int pollIntervalSeconds;
    private long lastUpdateTime;
    // Tracks hardware back presses
    private BroadcastReceiver broadcastReceiver;
    private BalanceLoadListener paymentListener2;
    private NewMessageInfo chatInfo;
    private ChatStripUiRenderer.SmartReplyState chatStripState;
    private EmergencyDialogView.EmergencyActionListener emergencyListener;
    private WeatherCard.WeatherListener weatherCardListener;
    private HelpAndCancelView.Listener helpAndCancelListener;
    private com.google.android.material.bottomsheet.c_2 cancelDialog;
    private boolean isCallDriverTracked;
    private boolean isDialogShowing;
    private final LayoutListener layoutListener3;
    private ContractListener garvoRo;
    private InTripInfoView.NudgeListener inTripInfoListener;
    /**
     * This is boxed so it can stay null until a consent result is assigned.
     */
    Boolean consentSheetResult;
    private ResponseListener<SosResponse, HttpsErrorCodes> sosCallback;
    private ResponseListener<SosResponse, HttpsErrorCodes> sosCancelCallback;
    private ResponseListener<DtmfResponse, HttpsErrorCodes> dtmfCallback;
    private OtpDialogView.GotItListener otpListener;
    private CancelDialogView.CancelActionListener cancelDialogListener;
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    private ChatNudgeBottomSheet.ChatNudgeListener trackRideInnerListener;
    private String[] permissionList;
    private ActivityResultLauncher<String[]> permissionLauncher;
    private TrackRideNavigator.NavigationCallback navigationCallback;
    String pendingRouteUrl;
    private boolean isRefreshPending;
    private Handler handler;
    private Runnable pendingRunnable;
    private String lastAction;
    private String lastActionSource;
    private PaymentCallbacks eventLogger;
    public final String statusSuccess;
    public final String statusFailure;
    public final String statusInProgress;
    private PaymentFlowListener paymentListener;
    private PaymentSdkCallback paymentContract;

    /**
     * isInTrip holds one of these values and starts as NA.
     */
    public enum SafetyMode {
        NA,
        SAFETY,
        EMERGENCY
    }

    /**
     * Every listener and callback is built once, when the fragment is constructed, and held in
     * fields. The defaults set here are: back presses count as handled, the payment flow is
     * OPEN_PAYMENTS, and the safety mode is NA.
     */
    public TrackRideFragment() {
        this.trackPickupKey = "track_pickup";
        this.trackDropKey = "track_drop";
        this.cabTitleKey = "track_pickup_parcel";
        this.driverTitleKey = "track_drop_parcel";
        // This key holds a single %s placeholder, to be filled before use.
        this.trackInTripFormatKey = "track_intrip_%s";
        this.trackInTripDropKey = "track_intrip_drop";
        this.trackInTripSharePickupKey = "track_intrip_share_pickup";
        this.trackInTripShareDropKey = "track_intrip_share_drop";
        this.animationDuration = 700;
        this.backPressHandled = true;
        this.liveLocationDialog = null;
        this.markers = new ArrayList<>();
        this.cabMarkers = new HashMap<>();
        this.activeMarkerIds = new HashSet<>();
        this.isCancelPending = false;
        this.hasLoggedTracking = false;
        this.paymentMode = PaymentFlow.OPEN_PAYMENTS;
        this.lastPaymentAction = "none";
        this.requestCode = 10002;
        this.loaderHandler = new SingleClickLoaderHandler();
        this.isRouteDrawn = false;
        this.isMapLoaded = false;
        this.isInTrip = SafetyMode.NA;
        this.currentStateLabel = "";
        this.pollIntervalSeconds = 0;
        this.lastUpdateTime = 0L;
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The analytics object is created on first use so the back press can always be
                // tracked.
                if (getAnalytics(TrackRideFragment.this) == null) {
                    setTrackAnalytics(TrackRideFragment.this, new TrackRideAnalytics());
                }
                getAnalytics(TrackRideFragment.this).trackBackPress("back_press_hardware");
                setCardVisibleFlag(TrackRideFragment.this, false);
            }
        };
        this.paymentListener2 = new BalanceLoadListener() {
            @Override
            public void onBalanceLoaded(double balance) {
                // The balance is refreshed only when a payment manager exists. Load failures are
                // ignored.
                if (getCardContainer(TrackRideFragment.this).getPaymentManager() != null) {
                    getCardContainer(TrackRideFragment.this).getPaymentManager().refreshBalance();
                }
            }

            @Override
            public void onFailure() {

            }
        };
        this.chatInfo = null;
        this.chatStripState = ChatStripUiRenderer.SmartReplyState.DEFAULT;
        this.emergencyListener = new EmergencyDialogView.EmergencyActionListener() {
            @Override
            public void onSosClicked() {
                SafetyAnalytics.trackSosClicked();
                startSosFlow(TrackRideFragment.this);
                refreshFragment(TrackRideFragment.this);
            }

            @Override
            public void onCallEmergencyContactClicked() {
                SafetyAnalytics.trackCallEmergencyContactClicked();
                resetTracking(TrackRideFragment.this);
                applyStatusUpdate(TrackRideFragment.this, "call_ec");
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_FROM_EMERGENCY_FLOW", true);
                bundle.putParcelable("SOS_DATA", Parcels.wrap(getSosData(TrackRideFragment.this)));
                // The result comes back under request code 1225. The bundle marks the emergency
                // flow and carries the SOS data wrapped with Parceler.
                TrackRideFragment.this.getNavigator().navigateForResult(TrackRideFragment.class.getName(), NavDestination.EMERGENCY_CONTACTS, 1225, bundle);
            }

            @Override
            public void onCallPoliceClicked(String number, boolean skipIvr, String message, String title, int code) {
                SafetyAnalytics.trackCallPoliceClicked(skipIvr);
                applyStatusUpdate(TrackRideFragment.this, "call_police_and_no_ivr_play");
                getBookingData(TrackRideFragment.this).onPoliceCallInitiated();
                refreshRideView(TrackRideFragment.this);
                // With skipIvr the markers are refreshed; otherwise the number is forwarded.
                // Tracking is reset on both paths.
                if (skipIvr) {
                    refreshMarkers(TrackRideFragment.this);
                } else {
                    forwardDropState(TrackRideFragment.this, number);
                }
                resetTracking(TrackRideFragment.this);
            }

            @Override
            public void onDismiss() {
                resetTracking(TrackRideFragment.this);
            }
        };
        this.weatherCardListener = new WeatherCard.WeatherListener() {
            @Override
            public void onWeatherStripShown(String text) {
                String lat = null, lng = null;
                // Without a driver marker, null location strings are sent to analytics.
                if (ObjectsUtils.isNonNull(getDriverMarker(TrackRideFragment.this))) {
                    lat = String.valueOf(getDriverMarker(TrackRideFragment.this).a);
                    lng = String.valueOf(getDriverMarker(TrackRideFragment.this).b);
                }
                getAnalytics(TrackRideFragment.this).trackWeatherStripShown(lat, lng, text);
            }

            @Override
            public void onWeatherStripDismissed() {
                String lat = null, lng = null;
                if (ObjectsUtils.isNonNull(getDriverMarker(TrackRideFragment.this))) {
                    lat = String.valueOf(getDriverMarker(TrackRideFragment.this).a);
                    lng = String.valueOf(getDriverMarker(TrackRideFragment.this).b);
                }
                getAnalytics(TrackRideFragment.this).trackWeatherStripDismissed(lat, lng);
            }
        };
        this.helpAndCancelListener = new HelpAndCancelView.Listener() {
            @Override
            public void onTrackHelpClick() {
                refreshTrackState(TrackRideFragment.this);
                getAnalytics(TrackRideFragment.this).trackTemplateT2HelpClick();
            }

            @Override
            public void onCancelClick() {
                TrackRideFragment.this.restartTrackRide();
                getAnalytics(TrackRideFragment.this).trackTemplateT2CancelClicked();
            }
        };

        this.cancelDialog = null;
        this.isCallDriverTracked = false;
        this.isDialogShowing = false;
        // The layout listener only reports whether the fragment is shown.
        this.layoutListener3 = () -> isFragmentShown();
        this.garvoRo = new ContractListener() {
            @Override
            public void onEvent() {
                // The model is applied only when it is non-null and the booking is not in PiP
                // mode. A model build is still requested whenever the controller exists.
                if (getController(TrackRideFragment.this) != null) {
                    TrackResponseModel model = (TrackResponseModel) getBookingData(TrackRideFragment.this).getTrackResponse().f();
                    if (model != null && !getBookingData(TrackRideFragment.this).isInPipMode()) {
                        updateRideModel(TrackRideFragment.this, model);
                        updateRideState(TrackRideFragment.this, model);
                    }
                    getController(TrackRideFragment.this).requestModelBuild();

                }
            }
        };

        this.inTripInfoListener = new InTripInfoView.NudgeListener() {
            @Override
            public void onPositiveClick(InTripInfoView.InTripInfoNudgeUiModel model) {
                if (ObjectsUtils.isNonNull(model)) {

                    // The type is matched without regard to case, but the upsell type switch below
                    // matches case exactly, so an upsell type with different casing falls to
                    // default.
                    if ("postpaid_upsell".equalsIgnoreCase(model.getType()) && model.getUpsellType() != null) {
                        String upsell = model.getUpsellType();

                        switch (upsell) {

                            case "payment":

                                PostpaidAnalytics.trackPayWithPostpaidCtaClicked(
                                        getBookingData(TrackRideFragment.this).getCategoryId(),
                                        getTrackTemplateName(TrackRideFragment.this),
                                        getBookingData(TrackRideFragment.this).getBookingId2(),
                                        model.getPaymentLabel(),
                                        model.getTitle(),
                                        model.getSubTitle(),
                                        model.getType());

                                String instrumentId = PaymentInstrumentUtils.findInstrumentIdByType("ola_credit");
                                // Ola credit is requested only when an instrument of type
                                // "ola_credit" is found with a non-empty id; otherwise the click
                                // is only tracked.
                                if (instrumentId != null && !"".equals(instrumentId)) {
                                    getBookingData(TrackRideFragment.this).requestOlaCredit(true, instrumentId, "bottomsheet");
                                }
                                break;

                            case "activation":

                                PostpaidAnalytics.trackActivateNowCtaClicked(
                                        getBookingData(TrackRideFragment.this).getCategoryId(),
                                        getTrackTemplateName(TrackRideFragment.this),
                                        getBookingData(TrackRideFragment.this).getBookingId2(),
                                        model.getPaymentLabel(),
                                        model.getTitle(),
                                        model.getSubTitle(),
                                        model.getType()
                                );
                                TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.OLA_CREDIT_NUDGE_ACTIVATION, getActivity(), null);
                                break;

                            default:
                                break;
                        }


                    }

                }
            }

            @Override
            public void onPaymentClick(InTripInfoView.InTripInfoNudgeUiModel model) {

                if (ObjectsUtils.isNonNull(model)) {
                    if ("postpaid_upsell".equalsIgnoreCase(model.getType())) {
                        getCardContainer(TrackRideFragment.this).onChangePaymentClicked();
                        PostpaidAnalytics.trackChangeInstrument(getBookingData(TrackRideFragment.this).getCategoryId(),
                                getTrackTemplateName(TrackRideFragment.this),
                                getBookingData(TrackRideFragment.this).getBookingId2(),
                                model.getPaymentLabel(),
                                model.getTitle(),
                                model.getSubTitle(),
                                "bottomsheet"
                        );
                    }
                }
            }


            @Override
            public int getIconResId() {
                // Without a selected instrument, the placeholder drawable is returned instead of
                // an instrument icon.
                if (ObjectsUtils.isNonNull(getBookingData(TrackRideFragment.this).getInstrument2())) {
                    return getBookingData(TrackRideFragment.this).getPaymentIconResId(getCardContainer(TrackRideFragment.this), getBookingData(TrackRideFragment.this).getInstrument2());
                } else
                    return R.drawable.drawable_mock_image;
            }

            @Override
            public void onNegativeClick(InTripInfoView.InTripInfoNudgeUiModel model) {

                // The pay-cash-later event is sent only when booking data, its instrument and the
                // model are all present; otherwise the click does nothing.
                if (ObjectsUtils.isNonNull(getBookingData(TrackRideFragment.this)) && ObjectsUtils.isNonNull(getBookingData(TrackRideFragment.this).getInstrument2()) && ObjectsUtils.isNonNull(model)) {
                    PostpaidAnalytics.trackPayCashLaterCtaClicked(getBookingData(TrackRideFragment.this).getCategoryId(),
                            getTrackTemplateName(TrackRideFragment.this),
                            getBookingData(TrackRideFragment.this).getInstrument2().getInstrumentType(),
                            model.getPaymentLabel(),
                            model.getTitle(),
                            model.getSubTitle(),
                            "bottomsheet"
                    );
                }

            }
        };

        this.consentSheetResult = null;
        this.sosCallback = new ResponseListener<SosResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure2(Throwable error, HttpsErrorCodes code) {
                // A failed SOS request closes the sheet. A successful one changes nothing here.
                toggleSheet(TrackRideFragment.this, false);
            }

            @Override
            public void onSuccess(SosResponse result) {

            }
        };

        this.sosCancelCallback = new ResponseListener<SosResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure2(Throwable error, HttpsErrorCodes code) {
                // The toast text is taken from the error's text first, then its message, and falls
                // back to the generic failure string when both are empty or there is no error
                // code.
                String message = null;
                if (code != null) {
                    if (ObjectsUtils.isNotEmpty(code.getText())) {
                        message = code.getText();
                    } else if (ObjectsUtils.isNotEmpty(code.getMessage())) {
                        message = code.getMessage();
                    }
                }
                if (!ObjectsUtils.isNotEmpty(message)) {
                    message = getString(R.string.generic_failure_desc);
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                SafetyAnalytics.trackSosAlertStatus("FAILURE");
                // The loader is hidden on failure and on success alike, so a cancel request never
                // leaves it spinning.
                getParentCallback(TrackRideFragment.this).hideLoader();

            }

            @Override
            public void onSuccess(SosResponse response) {
                SafetyAnalytics.trackSosAlertStatus("SUCCESS");
                getParentCallback(TrackRideFragment.this).hideLoader();
                forwardSosResponse(TrackRideFragment.this, response);
            }
        };

        this.dtmfCallback = new ResponseListener<DtmfResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure2(Throwable error, HttpsErrorCodes code) {
                // The map state is refreshed whatever the outcome. A success with no phone number
                // is still tracked as "SUCCESS", but with false, and does not update the status
                // text.
                refreshMapState(TrackRideFragment.this);
                SafetyAnalytics.trackDtmfCallStatus("Failed", false);
            }

            @Override
            public void onSuccess(DtmfResponse result) {
                refreshMapState(TrackRideFragment.this);
                if (result != null && ObjectsUtils.isNotEmpty(result.getPhoneNumber())) {
                    SafetyAnalytics.trackDtmfCallStatus("SUCCESS", true);
                    resetTracking(TrackRideFragment.this);
                    updateStatusTextFrom(TrackRideFragment.this, result.getPhoneNumber());

                } else {
                    SafetyAnalytics.trackDtmfCallStatus("SUCCESS", false);
                }
            }
        };

        this.otpListener = () -> {
            dismissCancelBottomSheet();
        };

        this.cancelDialogListener = new CancelDialogView.CancelActionListener() {
            @Override
            public void onCancelConfirmed(String reason, String comments) {
                // Nothing happens unless the primary sheet exists. The PiP flag is set and the
                // wish to enter PiP is cleared before the cancel call goes out.
                if (getPrimarySheet(TrackRideFragment.this) != null) {

                    setPipActive(TrackRideFragment.this, true);
                    getRideConfig(TrackRideFragment.this).wantToBeInPip(false);
                    getBookingData(TrackRideFragment.this).onCancelInitiated();

                    // A pre-cancel response switches to the dynamic cancel call, which uses that
                    // response's cancellationId. Otherwise the click is tracked and the plain
                    // cancel call is made.
                    if (ObjectsUtils.isNonNull(getPreCancelResponse(TrackRideFragment.this))) {

                        getMapController(TrackRideFragment.this).makeDynamicCancelCall(reason, "track_ride", getPreCancelResponse(TrackRideFragment.this).cancellationId, comments);

                    } else {

                        getAnalytics(TrackRideFragment.this).trackCancelRideClicked(reason, getBookingData(TrackRideFragment.this).getBookingId());
                        getMapController(TrackRideFragment.this).makeCancelCall(reason, comments, "track_ride");
                    }

                }
            }

            // Declining the cancel clears the PiP flag and dismisses the sheet. Confirming leaves
            // the sheet open.
            @Override
            public void onDontCancel() {
                if (getPrimarySheet(TrackRideFragment.this) != null) {
                    setPipActive(TrackRideFragment.this, false);
                    getPrimarySheet(TrackRideFragment.this).dismiss();
                }
            }
        };
        this.bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View v, float slide) {
                // The ETA container moves by its measured height times the sheet's slide offset.
                // For example, a height of 200 and an offset of 0.5 move it 100 pixels, and at an
                // offset of 1 it moves by its full height.
                getEtaContainer(TrackRideFragment.this).setTranslationY(getEtaContainer(TrackRideFragment.this).getMeasuredHeight() * slide);
            }

            @Override
            public void onStateChanged(@NonNull View v, int state) {
                setSheetState(TrackRideFragment.this, state);
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    refreshTrackRide(TrackRideFragment.this);
                    if (isBikeTrip(TrackRideFragment.this)) {
                        getRootView(TrackRideFragment.this).setVisibility(View.GONE);
                        getBottomOverlayView(TrackRideFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        getRootView(TrackRideFragment.this).setVisibility(View.GONE);
                        getBottomOverlayView(TrackRideFragment.this).setVisibility(View.GONE);
                    }
                    getEtaContainer(TrackRideFragment.this).setVisibility(View.GONE);
                } else {
                    // When the sheet is not expanded, the ETA container is shown only while
                    // allocation is active; otherwise its visibility is left as it was.
                    if (isAllocationActive(TrackRideFragment.this)) {
                        getEtaContainer(TrackRideFragment.this).setVisibility(View.VISIBLE);
                    }
                    // Outside the expanded state, the root view is visible only for bike trips,
                    // and the bottom overlay is always hidden.
                    if (isBikeTrip(TrackRideFragment.this)) {
                        getRootView(TrackRideFragment.this).setVisibility(View.VISIBLE);
                        getBottomOverlayView(TrackRideFragment.this).setVisibility(View.GONE);
                    } else {
                        getRootView(TrackRideFragment.this).setVisibility(View.GONE);
                        getBottomOverlayView(TrackRideFragment.this).setVisibility(View.GONE);
                    }
                }
            }
        };

        this.trackRideInnerListener = new ChatNudgeBottomSheet.ChatNudgeListener() {
            @Override
            public void onAction(String type) {
                // Action types are compared without regard to case. The chat sheet opens only when
                // ride callbacks exist, and types other than "chat" and "dismiss" are ignored.
                if ("chat".equalsIgnoreCase(type)) {
                    getAnalytics(TrackRideFragment.this).trackChatNudgeChatTapped();
                    Bundle bundle = new Bundle();
                    bundle.putString("driver_name", getBookingData(TrackRideFragment.this).getDriverName());
                    bundle.putString("vehicle_number", getBookingData(TrackRideFragment.this).getLicenseNumber());
                    bundle.putString("booking_state", getBookingData(TrackRideFragment.this).getBookingState2());
                    if (ObjectsUtils.isNonNull(getRideCallbacks(TrackRideFragment.this))) {
                        getRideCallbacks(TrackRideFragment.this).onAction();
                        showChatSheet(TrackRideFragment.this, bundle, getBookingData(TrackRideFragment.this).chatViewModel.getChatInfo(), true);
                    }
                } else if ("dismiss".equalsIgnoreCase(type)) {
                    getAnalytics(TrackRideFragment.this).trackChatNudgeCancelTapped();
                    if (ObjectsUtils.isNonNull(getRideCallbacks(TrackRideFragment.this))) {
                        getRideCallbacks(TrackRideFragment.this).onAction();
                    }
                }
            }
        };
        this.permissionList = PermissionController.CALL_PERMISSIONS;
        // Permission results are routed to callDriverNumber with the requested permissions and the
        // grant result.
        this.permissionLauncher = PermissionController.INSTANCE.requestPermissionsWithoutPrimer(permissionList, this, (permissions, granted) -> callDriverNumber(permissions, granted));
        this.navigationCallback = (action, bundle) -> onNavigationAction(action, bundle);
        this.pendingRouteUrl = null;
        this.isRefreshPending = false;
        this.handler = null;
        this.pendingRunnable = null;
        this.lastAction = "";
        this.lastActionSource = "";
        this.eventLogger = new PaymentCallbacks() {

            private void onPaymentSheetAction(PaymentStatusSheet paymentStatusSheet, String action) {
                // The payment method change opens only when the sheet has an action and the action
                // passed in equals CHANGE_PAYMENT, ignoring case.
                if (ObjectsUtils.isNotEmpty(paymentStatusSheet.getAction()) && WalletBlockerAction.CHANGE_PAYMENT.toString().equalsIgnoreCase(action)) {
                    getCardContainer(TrackRideFragment.this).onChangePaymentClicked();
                }
            }

            @Override
            public void onCardDetailResponse(CardDetailResponse result) {
                // The loader is cleared for every response, but only results whose reason marks an
                // insufficient wallet are handled further.
                clearPaymentLoader(TrackRideFragment.this);
                if (result != null) {
                    if (PaymentInstrumentUtils.INSTANCE.isWalletInsufficient(result.reason)) {
                        handleCardDetails(TrackRideFragment.this, result);
                    }
                }
            }

            @Override
            public void onFailure4(String msg, String error_code) {
                forwardGdFeedback(TrackRideFragment.this, msg, error_code);
            }

            @Override
            public void onCardDetailUpdate(CardDetailResponse response) {
                // Card detail updates that arrive after the fragment has lost its activity are
                // dropped before any state is touched.
                if (getActivity() == null) {
                    return;
                }
                setCardDetail(TrackRideFragment.this, response);

                if (getPaymentSource(TrackRideFragment.this) != null) {
                    getPaymentSource(TrackRideFragment.this).o(getPaymentFlow(TrackRideFragment.this));
                }
                // The branch order matters. A CHANGE flow or a completed flow wins first, and a
                // VPA instrument only re-polls. So a VPA instrument that also carries a payload
                // never reaches the payload branch.
                if (getPaymentFlow(TrackRideFragment.this) == PaymentFlow.CHANGE || response.flowCompleted) {
                    applyInstrument(TrackRideFragment.this, getInstrument(TrackRideFragment.this), true);
                    applyFlagState(TrackRideFragment.this, false);
                    getBookingData(TrackRideFragment.this).pollTrack(false);
                } else if (ObjectsUtils.isNonNull(getInstrument(TrackRideFragment.this)) && "VPA".equalsIgnoreCase(getInstrument(TrackRideFragment.this).attributes.type)) {
                    getBookingData(TrackRideFragment.this).pollTrack(false);
                } else if (ObjectsUtils.isNonNull(response.mPaymentPayload) && ObjectsUtils.isNonNull(getInstrument(TrackRideFragment.this)) && ObjectsUtils.isNotEmpty(getInstrument(TrackRideFragment.this).instrumentId) && ObjectsUtils.isNotEmpty(getInstrument(TrackRideFragment.this).attributes.type)
                        && PaymentReactSdk.isPaymentHandleSupported(getInstrument(TrackRideFragment.this).attributes.type, getBookingData(TrackRideFragment.this).paymentController.getPaymentHandleData())) {
                    PaymentPayload payload = response.mPaymentPayload;
                    // payload points to the same object as response.mPaymentPayload, so the
                    // polling interval and timeout set here are included in the JSON built on the
                    // next line.
                    payload.paymentPollingInterval = response.paymentInterval;
                    payload.paymentPollingTimeout = response.paymentTimeout;
                    ((ExtendedPaymentListener) getPaymentViewModel(TrackRideFragment.this)).onPaymentResult(getInstrument(TrackRideFragment.this).attributes.type, getInstrument(TrackRideFragment.this).instrumentId, new Gson().toJson(response.mPaymentPayload));
                } else {
                    getParentCallback(TrackRideFragment.this).showOkMessage(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
                }
            }

            @Override
            public void onStatusUpdate(String status, String statusMessage, String msg) {
                // The track is re-polled and the refresh time recorded before the OTP screen is
                // launched under request code 125.
                getBookingData(TrackRideFragment.this).pollTrack(false);
                setLastRefreshTime(TrackRideFragment.this, System.currentTimeMillis());

                PaymentAnalytics.sendOtpScreenTriggered("track_ride");

                // Mask all but the last four digits of the phone number
                String userNumber = UserProfile.getInstance().getPhoneNumber();
                if (ObjectsUtils.isNotEmpty(userNumber)) {
                    // Each character that still has at least four characters after it becomes "*".
                    // For example "9876543210" becomes "******3210", and a four-character number
                    // is left as it is.
                    userNumber = userNumber.replaceAll(".(?=.{4})", "*");
                } else
                    userNumber = "****";
                // The masked number goes out with msg, statusMessage and the 2FA threshold; the
                // raw number is never passed on.
                UserDetails userDetails = new UserDetails(userNumber, msg, statusMessage, getOm2faThreshold());
                onOlaMoneyLaunch(TrackRideFragment.this);
                startActivityForResult(OlaClient.buildUserDetailsIntent(getContext(), userDetails), 125);
            }

            public long getOm2faThreshold() {
                if (getRideConfig(TrackRideFragment.this) != null && getRideConfig(TrackRideFragment.this).getConfigurationResponse() != null) {
                    return getRideConfig(TrackRideFragment.this).getConfigurationResponse().om2faThreshold;
                } else {
                    // With no ride config or no configuration response, the threshold is 0.
                    return 0L;
                }
            }

            @Override
            public void onDismiss3() {
                // The GPS state is reset to false before the current instrument is applied again.
                setGpsState(TrackRideFragment.this, Boolean.FALSE);
                applyInstrument(TrackRideFragment.this, getInstrument(TrackRideFragment.this), true);
            }

            @Override
            public void onPaymentStatus(PaymentStatusResponse response) {
                // The bottom dialog needs an activity, so responses that arrive while detached are
                // ignored completely, including the analytics call.
                if (response != null && getActivity() != null) {
                    getBookingData(TrackRideFragment.this).pollTrack(false);
                    BottomMessageDialog bottomMessageDialog = new BottomMessageDialog(getActivity());
                    PaymentStatusSheet paymentStatusSheet = response.paymentStatusSheet;
                    int statusImageResId = PaymentInstrumentUtils.getStatusIconRes(response.status);
                    // The action is read once, here, so the click listener and the analytics call
                    // use the same value. It stays null when there is no status sheet.
                    String action = paymentStatusSheet != null ? paymentStatusSheet.getAction() : null;
                    if (paymentStatusSheet != null) {
                        bottomMessageDialog.setActionListener(() -> onPaymentSheetAction(paymentStatusSheet, action));

                        DebugLogKt.logIfDogfood("post_trip", "onPaymentStatusCheck()");
                        // Checking for Pre-Closure first then check for payment success/Failure
                        if ("PRE_CLOSURE".equalsIgnoreCase(getBookingData(TrackRideFragment.this).getBookingState2())) {
                            if ("SUCCESS".equalsIgnoreCase(response.status)) {
                                bindPreClosurePayment(bottomMessageDialog);
                            } else {
                                DebugLogKt.logIfDogfood("post_trip", "onPaymentStatusCheck() isPostTripPaymentPopupCard FALSE paymentStatusSheet " + paymentStatusSheet);
                                bindPaymentStatusSheet(bottomMessageDialog, paymentStatusSheet, statusImageResId);
                            }
                        } else {
                            DebugLogKt.logIfDogfood("post_trip", "onPaymentStatusCheck() isPostTripPaymentPopupCard FALSE paymentStatusSheet " + paymentStatusSheet);
                            bindPaymentStatusSheet(bottomMessageDialog, paymentStatusSheet, statusImageResId);
                        }

                    } else {
                        // Without a status sheet, the response header and text are shown with a
                        // single OK button.
                        String btnText = getHostContext(TrackRideFragment.this).getString(R.string.ok);
                        bottomMessageDialog.showWithButtonAndIcon(response.header, response.text, btnText, statusImageResId);

                    }
                    PaymentAnalytics.sendPaymentStatusValidation("track_ride", response.status, action);
                }
            }

            @Override
            public void onResponse(JsonObject response) {

                AuthCaptureStatusResponse checkStatusResponse = new Gson().fromJson(response.toString(), AuthCaptureStatusResponse.class);
                applyFlagState(TrackRideFragment.this, false);
                getBookingData(TrackRideFragment.this).pollTrack(false);
                // The result handler with code 116 is invoked only in the ADD_AND_PAY flow, after
                // the flag is cleared and the track is re-polled.
                if (getPaymentFlow(TrackRideFragment.this) == PaymentFlow.ADD_AND_PAY) {
                    invokeResultHandler(TrackRideFragment.this, 116);
                }
                if (checkStatusResponse != null) {
                    AuthCaptureSuccess captureSuccessResponse = checkStatusResponse.response;
                    // The success dialog appears only when the parsed response carries dialog
                    // data.
                    if (captureSuccessResponse != null && captureSuccessResponse.dialogData != null) {
                        DialogData dialogData = captureSuccessResponse.dialogData;
                        getParentCallback(TrackRideFragment.this).showMessageWithButtonAndImage(dialogData.getHeader(), dialogData.getMessage(), getString(R.string.ok),
                                R.drawable.ic_dialog_success);
                    }
                }


            }

            @Override
            public void onCancel2() {
                clearPaymentLoader(TrackRideFragment.this);
            }

            @Override
            public void onMessage(String mId, String msg) {
                forwardFeedback(TrackRideFragment.this, mId, msg);
            }
        };
        this.statusSuccess = "SUCCESS";
        this.statusFailure = "FAILURE";
        this.statusInProgress = "IN_PROGRESS";
        this.paymentListener = new PaymentFlowListener() {
            private void retryChangePayment() {
                getCardContainer(TrackRideFragment.this).onChangePaymentClicked();
            }

            @Override
            public void onEvent(String packageName, @NonNull RazorpayPaymentData paymentData) {
                // This callback is tracked as a failure and onComplete as a success. Both forward
                // the data with the "upi_intent" source.
                PaymentAnalytics.sendUpiIntentPaymentStatus("payment failure", "track");

                forwardPaymentAction(TrackRideFragment.this, paymentData, "upi_intent");
            }

            @Override
            public void onCancelled() {
                // Any open dialog is dismissed first so the "UPI app not found" message is not
                // stacked on it. Closing that message reopens the payment change.
                if (getParentCallback(TrackRideFragment.this).isShowing()) {
                    getParentCallback(TrackRideFragment.this).dismissDialog();
                }
                getParentCallback(TrackRideFragment.this).showMessageWithButton(getString(R.string.upi_app_not_found), getString(R.string.upi_app_not_found_message), getString(R.string.change));
                getParentCallback(TrackRideFragment.this).setCloseListener(() -> retryChangePayment());
            }

            @Override
            public void onComplete(@NonNull RazorpayPaymentData paymentData) {
                PaymentAnalytics.sendUpiIntentPaymentStatus("payment success", "track");

                forwardPaymentAction(TrackRideFragment.this, paymentData, "upi_intent");
            }
        };

        this.paymentContract = new PaymentSdkCallback() {
            @Override
            public void onPaymentSdkDetail(@NonNull PaymentSdkDetail paymentSdkDetail) {
                NoCvvHelper.launchWithoutCvv(getActivity(), "ola_ride", "AUTH_CAPTURE", paymentSdkDetail);
            }

            @Override
            public void startCardIntent(@NonNull String source, @NonNull CardIntentMode mode, @NonNull CardIntentRequest extras) {
                // Card intents start only while the fragment is attached and the source is
                // supported. Each mode uses its own request code: 1012, 1013 or 1014.
                if (getContext() != null && isAdded() && WalletUtils.isSupportedInstrument(source)) {
                    Intent intent = PaymentReactSdk.createCardIntent(source, requireContext(), extras);
                    switch (mode) {
                        case PAY_IN_TRIP:
                            startActivityForResult(intent, 1012);
                            break;
                        case ADD_AND_PAY:
                            startActivityForResult(intent, 1013);

                            // For ADD_AND_PAY, the add-and-pay launch follows the card intent that
                            // was just started.
                            PaymentInstrumentUtils.launchAddAndPay(CardIntentMode.ADD_AND_PAY, (AppCompatActivity) requireActivity());
                            break;
                        case CHANGE_AND_PAY:
                            startActivityForResult(intent, 1014);
                            break;
                        // Any other mode starts nothing.
                        default:
                            break;
                    }
                }
            }
        };
    }
}
