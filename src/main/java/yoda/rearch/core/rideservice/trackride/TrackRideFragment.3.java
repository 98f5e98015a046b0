package yoda.rearch.core.rideservice.trackride;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import com.google.android.m4b.maps.model.h_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.cards.PaymentOption;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.RatingOption;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.LocationUtils;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.lorvinor.customer.utils.SharedPrefsReader;
import com.lorvinor.garvoro.contracts.ContractListener;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.AmazonPayWalletIntentRequestObject;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.AmazonPayWalletMode;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletIntentRequest;
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletMode;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletIntentRequestObject;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletMode;
import java.util.List;
import yoda.editpickup.model.Payload;
import yoda.editpickup.model.UpdateLocationInTrack;
import yoda.nogps.NoGpsAnalytics;
import yoda.nogps.NoGpsState;
import yoda.payment.model.Instrument;
import yoda.rearch.DialogHelper;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.appactions.AppActionsTracker;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.SafetyAnalytics;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.model.TrackRideInfo;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.MarkerViewOptions;
import yoda.rearch.models.Insets;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarker;
import yoda.rearch.olamap.OlaSnippetOptions;
import yoda.rearch.payment.PaymentListener;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.sos.SosEventHelper;
import yoda.sos.SosIntentBuilder;
import yoda.sos.model.SosData;
import yoda.sos.ui.SosAlertActivity;
import yoda.sos.ui.SosCountdownActivity;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;
import quanolor.clicklistener.DebounceClickListener;

public class TrackRideFragment extends BaseFragment
        implements BackPressListener, DebounceClickListener, ConnectivityListener,
        PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener,
        InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {

    /**
     * This is only the prefix of a drop marker id. With the class name and a count of 0 it yields
     * "fixed_drop_point_TrackRideFragment0", and the next marker ends in 1.
     */
    private static final String fixedDropKey = "fixed_drop_point_" + TrackRideFragment.class.getSimpleName();
    private CoordinatorLayout mainContainer;
    ConstraintLayout bottomPanelLayout;
    private Context context;
    private LayoutInflater layoutInflater;
    private String launchSource;
    private CustomerSession appConfig;
    private boolean cardsPrepared;
    private FrameLayout bottomSheetContainer;
    private ValueAnimator slideAnimator;
    private boolean hasBrandingCta;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private PaymentCardContainer cardContainer;
    private BottomSheetDialog bottomSheetDialog;
    private Boolean gpsState;
    private DialogHelper alertDialogManager;
    private PaymentOption cardsAdapter;
    private Bundle pendingArgs;
    private PaymentListener paymentManager;
    private TrackRideController trackRideController;
    private SosData sosData;
    private UpdateLocationInTrack pickupUpdate;
    private LiveData<MarkerObject> markerLiveData;
    private TrackRideViewModel trackRideViewModel;
    private MapViewModel mapViewModel;
    private h_2 pickupLatLng;
    private TextView contactPoliceText;
    private OlaMapViewModel olaMapViewModel;
    private TextView contactSafetyText;
    private MainActivityViewModel mainViewModel;
    private List<h_2> routePoints;
    private TextView shareRideDetailsText;
    private TextView trustedContactsText;
    private MarkerMover mapMarkerHelper;
    private TextView safetyInfoText;
    private FrameLayout bottomCardFrame;
    private LiveData<MarkerViewController> dropMarkerLiveData;
    private TextView guardianAlertText;
    private SharedPrefsReader prefsReader;
    private MarkerViewController dropMarker;
    private LiveData<MarkerViewController> pickupMarkerLiveData;
    private AppCompatTextView cancelTextView;
    private MarkerViewController pickupMarker;
    private AppCompatTextView headerText;
    private AppCompatTextView subtitleText;
    private View overlayView;
    private ProgressDialogManager progressDialog;
    private TextView statusText;
    private TextView etaValueText;
    private AppCompatImageView closeButton;
    private final int requestCode;
    private SafetyMode pendingSafetyAction;
    private String pendingSosSource;
    // Suffix that keeps every Ola map drop marker id unique.
    private int dropMarkerCount;
    /**
     * This holds an elapsedRealtime value, which is unaffected by wall-clock changes, so the
     * rating debounce cannot be skewed by a time change.
     */
    private long lastUpdateTime;
    private ContractListener garvoRo;
    private TrackRideNavigator.TrackRideActionListener navigator;

    /**
     * onSafetyButtonClicked records SAFETY and startSosFlow records EMERGENCY when location is
     * off.
     */
    public enum SafetyMode {
        NA,
        SAFETY,
        EMERGENCY
    }

    /**
     * The dialog is created on first use and reused on later calls.
     */
    private void showProgressDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialogManager(getContext());
        }
        ProgressDialogManager progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void onSafetyButtonClicked() {
        if (LocationUtils.isLocationEnabled(OlaApp.appContext)) {
            CustomerSession session = DataManager.getInstance(context).getCustomerSession();
            String bookingId = trackRideViewModel.getBookingId();
            String categoryId = trackRideViewModel.getCategoryId();
            String stateId = trackRideViewModel.getBookingState();
            // A stored SOS state for this booking sends the user straight to the alert screen
            // instead of the option sheet.
            if (session.getSosState(bookingId) != null) {
                Intent intent = new Intent(context, SosAlertActivity.class);
                intent.putExtra("arg_source", launchSource);
                intent.putExtra("category_id", categoryId);
                intent.putExtra("booking_id", bookingId);
                intent.putExtra("state_id", stateId);
                // sosData is built from the same extras given to the alert screen, so later SOS
                // logging uses matching booking, category and state ids.
                sosData = new SosData(intent.getExtras());
                context.startActivity(intent);
                // A custom transition needs an Activity. With any other Context the screen still
                // opens, just without the slide.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.noanimation);
                }
            } else {
                // There is no parent because the dialog provides the container.
                View sheetView = layoutInflater.inflate(R.layout.emergency_bottom_sheet, null, false);
                bottomSheetDialog = showBottomSheetDialog(sheetView, -1);
                bottomSheetDialog.setOnDismissListener(dialog -> dismissDialogNoOp(dialog));
                contactSafetyText = (TextView) sheetView.findViewById(R.id.contact_ola_safety);
                contactSafetyText.setOnClickListener(this);
                contactPoliceText = (TextView) sheetView.findViewById(R.id.contact_police);
                // The police row keeps its layout text unless the session supplies a non-empty SOS
                // text.
                if (ObjectsUtils.isNotEmpty(session.getSOSText())) {
                    contactPoliceText.setText(session.getSOSText());
                }
                contactPoliceText.setOnClickListener(this);
                shareRideDetailsText = (TextView) sheetView.findViewById(R.id.share_ride_details);
                shareRideDetailsText.setOnClickListener(this);
                trustedContactsText = (TextView) sheetView.findViewById(R.id.trusted_contacts);
                trustedContactsText.setOnClickListener(this);
                safetyInfoText = (TextView) sheetView.findViewById(R.id.safety_info);
                safetyInfoText.setOnClickListener(this);
                guardianAlertText = (TextView) sheetView.findViewById(R.id.guardian_alert);
                guardianAlertText.setOnClickListener(this);
                bottomSheetDialog.show();
            }
        } else {
            NoGpsAnalytics.trackSosSafetyClick(TrackRideFragment.class.getName());
            // The interrupted action is remembered while location is off, and the shared no-GPS
            // state is signalled with TRUE.
            pendingSafetyAction = SafetyMode.SAFETY;
            NoGpsState.INSTANCE.getLocationValidData().o(Boolean.TRUE);
        }
    }

    /**
     * The edited pickup address is used only when the update status is "success" or
     * "request_forwarded" and the payload is present. "failure", any other status, an empty status
     * or a missing payload fall back to the booking's original address. getPickupLatLng follows
     * the same rules, so the address and position agree.
     */
    private String getPickupAddress() {
        UpdateLocationInTrack track = trackRideViewModel.getUpdateLocationInTrack();
        // This caches the latest update in pickupUpdate as a side effect of reading the address.
        pickupUpdate = track;
        if (track != null) {
            Payload payload = track.getPayload();
            String status = pickupUpdate.getStatus();
            if (ObjectsUtils.isNotNull(payload) && ObjectsUtils.isNotEmpty(status)) {
                switch (status) {
                    case "success":
                        return payload.getAddress();
                    case "failure":
                        return trackRideViewModel.getPickupAddress();
                    case "request_forwarded":
                        return payload.getAddress();
                    default:
                        break;
                }
            }
        }
        return trackRideViewModel.getPickupAddress();
    }

    /**
     * Any count of zero or below means no contacts.
     */
    private boolean hasEmergencyContacts() {
        return prefsReader.getInt("emergency_contact_count") > 0;
    }

    // Ignores repeated rating taps that come within 500 ms of the last one.
    private void onRatingSelected(RatingOption option, float rating) {
        if (SystemClock.elapsedRealtime() - lastUpdateTime < 500L) {
            return;
        }
        // lastUpdateTime moves only when a tap passes, so steady tapping still submits about once
        // every 500 ms. For example, taps at 0, 300 and 600 ms submit the first and third.
        lastUpdateTime = SystemClock.elapsedRealtime();
        submitRating(option, rating);
    }

    private void refreshCardContainer() {
        cardContainer.refresh();
    }

    private void startAmazonPayRecharge(String bookingId, long amount) {
        AmazonPayWalletIntentRequestObject requestObject = new AmazonPayWalletIntentRequestObject(AmazonPayWalletMode.RECHARGE,
                PaymentParameterProvider.getUserParams(context),
                PaymentParameterProvider.getClientParams(context, "track screen"),
                getMobileNumber(bookingId),
                PaymentInstrumentUtils.getInstrumentInfo("amazonpay_wallet"), (int) amount);
        // Each wallet recharge uses its own request code (1022, 1027, 1017), so results can be
        // told apart. Keep them distinct.
        startActivityForResult(PaymentReactSdk.getLaunchIntent(bookingId, context, requestObject), 1022);
    }

    /**
     * Every instrument change notifies the feed contract, so garvoRo must be set first.
     * resetState passes a null instrument through this path.
     */
    private void onInstrumentSelected(Instrument instrument, boolean offset) {
        setInstrumentCard(instrument, offset);
        garvoRo.notifyChanged();
    }

    private void setStatusText(String text) {
        if (ObjectsUtils.isNotNull(statusText)) {
            statusText.setText(text);
        }
    }

    /**
     * Emergency info takes priority over location, so its dialog opens even with location off.
     * With location on, SOS launches only when both the booking and category ids are non-empty,
     * and otherwise the tap does nothing. With location off, the source and EMERGENCY are kept
     * pending.
     */
    private void startSosFlow(String source) {
        if (trackRideViewModel.getEmergencyInfo() != null) {
            showEmergencyDialog();
            SafetyAnalytics.logSosClick("track");
        } else if (LocationUtils.isLocationEnabled(OlaApp.appContext)) {
            String bookingId = trackRideViewModel.getBookingId();
            String categoryId = trackRideViewModel.getCategoryId();
            if (ObjectsUtils.isNotEmpty(bookingId) && ObjectsUtils.isNotEmpty(categoryId)) {
                SosIntentBuilder.with(context)
                        .bookingId(bookingId)
                        .categoryId(categoryId)
                        .source(source)
                        .launch();
            }
        } else {
            this.pendingSosSource = source;
            pendingSafetyAction = SafetyMode.EMERGENCY;
            NoGpsAnalytics.trackSosEmergencyClick(TrackRideFragment.class.getName());
            NoGpsState.INSTANCE.getLocationValidData().o(Boolean.TRUE);
        }
    }

    /**
     * Keep these status rules identical to getPickupAddress so the marker and the shown address
     * describe the same pickup.
     */
    private h_2 getPickupLatLng() {
        UpdateLocationInTrack track = trackRideViewModel.getUpdateLocationInTrack();
        pickupUpdate = track;
        if (track != null) {
            Payload payload = track.getPayload();
            String status = pickupUpdate.getStatus();
            if (ObjectsUtils.isNotNull(payload) && ObjectsUtils.isNotEmpty(status)) {
                switch (status) {
                    case "success":
                        return new h_2(payload.getLatitude(), payload.getLongitude());
                    case "failure":
                        return trackRideViewModel.getPickupLatLng();
                    case "request_forwarded":
                        return new h_2(payload.getLatitude(), payload.getLongitude());
                    default:
                        break;
                }
            }
        }
        return trackRideViewModel.getPickupLatLng();
    }

    /**
     * The instrument is cleared through onInstrumentSelected so the feed is notified as well.
     */
    private void resetState() {
        gpsState = Boolean.TRUE;
        cardsAdapter = null;
        onInstrumentSelected(null, false);
    }

    private void onRideActionSelected(String eventData) {
        showCallDriverDialog(eventData);
        AppActionsTracker.report(true, getActivity());
    }

    private void onCardsRetry() {
        cardContainer.refresh();
    }

    private void startPaytmRecharge(String bookingId, long amount) {
        PaytmWalletIntentRequest requestObject = new PaytmWalletIntentRequest(PaytmWalletMode.RECHARGE,
                PaymentParameterProvider.getUserParams(context),
                PaymentParameterProvider.getClientParams(context, "track screen"),
                getMobileNumber(bookingId),
                PaymentInstrumentUtils.getInstrumentInfo("paytm_wallet"), (int) amount);
        startActivityForResult(PaymentReactSdk.getLaunchIntent(bookingId, context, requestObject), 1027);
    }

    /**
     * pendingArgs is written before the null check below, so it must already exist when this runs.
     * The guardian extras are copied only when the guardian is active and arguments exist, and the
     * "req_id" argument is stored under "request_id".
     */
    private void startSosCountdown(View view) {
        boolean isContactsAvailable = hasEmergencyContacts();
        pendingArgs.putString("arg_source", BookingAllocationFragment.ScreenType.TRACK_RIDE_SCREEN.name());
        pendingArgs.putString("category_id", trackRideViewModel.getCategoryId());
        pendingArgs.putString("booking_id", trackRideViewModel.getBookingId());
        pendingArgs.putString("state_id", trackRideViewModel.getBookingState());
        if (trackRideViewModel.isGuardianActivated()) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                pendingArgs.putString("guardian_type", arguments.getString("guardian_type"));
                pendingArgs.putString("request_id", arguments.getString("req_id"));
                pendingArgs.putBoolean("is_guardian_activated", true);
            }
        }
        Bundle bundle = pendingArgs;
        if (bundle != null) {
            bundle.putBoolean("has_emergency_contacts", isContactsAvailable);
            pendingArgs.putBoolean("notify_contacts", true);
            SosCountdownActivity.start(view, getActivity(), pendingArgs);
            SosData data = sosData;
            // sosData is set only by onSafetyButtonClicked, so the trigger is logged only after
            // the alert screen was opened from there.
            if (data != null) {
                SosEventHelper.logSosTriggered(data, true, isContactsAvailable, getCurrentLocation());
            }
        }
    }

    /**
     * color is a color resource id, not a color value. With an icon the text is bold, and without
     * one the drawable is removed so an earlier icon does not linger.
     */
    private void setStatusTextWithIcon(String text, Drawable icon, int color) {
        if (ObjectsUtils.isNotNull(statusText)) {
            statusText.setText(text);
            statusText.setTextColor(ContextCompat.getColor(context, color));
            if (icon != null) {
                icon.setBounds(4, 4, 8, 8);
                statusText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                statusText.setPadding(10, 0, 8, 0);
                statusText.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_bold));
            } else {
                statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                statusText.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium));
            }
        }
    }

    /**
     * Nothing happens unless both a location and non-empty pickup info are given. The first call
     * builds the overlays and observes the marker, and later calls only move the existing marker
     * and rebind its text.
     */
    private void showPickupMarker(h_2 location, String pickupInfo) {
        if (ObjectsUtils.isNotNull(location) && ObjectsUtils.isNotEmpty(pickupInfo)) {
            if (ObjectsUtils.isNotNull(pickupMarker)) {
                pickupMarker.updatePosition(location);
                pickupMarker.setViewUpdater(view -> setEtaText(pickupInfo, view));
            } else {
                showGotoOverlay();
                showPickupOverlay(location);
                LiveData<MarkerViewController> markerData = this.pickupMarkerLiveData;
                if (markerData != null) {
                    markerData.observe(getViewLifecycleOwner(), marker -> setPickupEta(marker));
                }
            }
        }
    }

    /**
     * This returns null while no track response is loaded or it has no pickup notes.
     */
    private String getPickupNotesAction() {
        TrackResponseModel model = (TrackResponseModel) trackRideViewModel.getTrackResponse().f();
        if (model != null && model.getPickupNotes() != null) {
            return model.getPickupNotes().getAction();
        }
        return null;
    }

    private void hideProgressDialog() {
        ProgressDialogManager progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Cancellation is reported as unsuccessful when the current state does not allow it, and no
     * action is sent.
     */
    private void onCancelRideAction() {
        if (canCancelRide(trackRideViewModel.getBookingState())) {
            navigator.onAction(TrackRideNavigator.Action.CANCEL_RIDE, null);
            AppActionsTracker.report(true, getActivity());
        } else {
            AppActionsTracker.report(false, getActivity());
        }
    }

    private void setPaymentMode(PaymentCardInfo paymentModeInfo) {
        if (ObjectsUtils.isNotNull(paymentManager)) {
            paymentManager.onInfo(paymentModeInfo.getPaymentMode());
        }
    }

    private void startPhonePeRecharge(String bookingId, long amount) {
        PhonepeWalletIntentRequestObject requestObject = new PhonepeWalletIntentRequestObject(PhonepeWalletMode.RECHARGE,
                PaymentParameterProvider.getUserParams(context),
                PaymentParameterProvider.getClientParams(context, "track screen"),
                getMobileNumber(bookingId),
                PaymentInstrumentUtils.getInstrumentInfo("phonepe_wallet"), null,
                String.valueOf(trackRideViewModel.getTripAmountInt()), (int) amount);
        // Unlike the other two wallets, this request also carries the trip amount as a string next
        // to the recharge amount.
        startActivityForResult(PaymentReactSdk.getLaunchIntent(bookingId, context, requestObject), 1017);
    }

    /**
     * The animator is built on the first call and only restarted afterwards. Later calls therefore
     * ignore dismissSheet and do not reapply the header background, and the animation kind stays
     * whatever the first call chose.
     */
    private void startEmergencyPulse(boolean dismissSheet) {
        ValueAnimator animator = slideAnimator;
        if (animator != null) {
            animator.start();
            return;
        }
        if (trackRideViewModel.getTrackResponse().f() != null
                && ((TrackResponseModel) trackRideViewModel.getTrackResponse().f()).isSafetyToolkitEnabled()) {
            headerText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_emergency_activated));
            if (slideAnimator == null) {
                // With the safety toolkit, alpha fades from 0.6 to 0 over 1000 ms and restarts.
                slideAnimator = ValueAnimator.ofFloat(0.6F, 0.0F);
                slideAnimator.setDuration(1000L);
                slideAnimator.setInterpolator(new LinearInterpolator());
                slideAnimator.setRepeatCount(ValueAnimator.INFINITE);
                slideAnimator.setRepeatMode(ValueAnimator.RESTART);
                slideAnimator.addUpdateListener(animation -> onFadeAnimationUpdate(animation));
            }
        } else if (slideAnimator == null) {
            // Without the toolkit, alpha runs from 1.0 to 0.2 and back in REVERSE mode, so one
            // full pulse takes 2 × 520 = 1040 ms.
            slideAnimator = ValueAnimator.ofFloat(1.0F, 0.2F);
            slideAnimator.setDuration(520L);
            slideAnimator.setInterpolator(new LinearInterpolator());
            slideAnimator.setRepeatCount(ValueAnimator.INFINITE);
            slideAnimator.setRepeatMode(ValueAnimator.REVERSE);
            slideAnimator.addUpdateListener(animation -> onAlphaAnimated(animation));
        }
        slideAnimator.start();
        if (dismissSheet) {
            dismissBottomSheetDialog();
        }
    }

    /**
     * Only IN_PROGRESS hides the close button and the map overlay, while the two pre-pickup states
     * show the overlay. An empty or unknown state leaves these views unchanged.
     */
    private void renderRideState(TrackResponseModel model) {
        String state = trackRideViewModel.getBookingState();
        if (ObjectsUtils.isNotEmpty(state)) {
            switch (state) {
                case "IN_PROGRESS":
                    closeButton.setVisibility(View.GONE);
                    setMapOverlayVisible(false);
                    markSessionActive();
                    sendInProgressChatMessage(state);
                    handlePipEnded(model);
                    break;
                case "CALL_DRIVER":
                    setMapOverlayVisible(true);
                    sendEtaChatMessage(state);
                    handleDriverOnTheWay(model);
                    break;
                case "CLIENT_LOCATED":
                    setMapOverlayVisible(true);
                    sendArrivedMessage(state);
                    handleDriverArrived(model);
                    break;
                default:
                    break;
            }
        }
        // The bottom views are touched only outside picture-in-picture, and their visibility
        // follows whether a country is known.
        if (!trackRideViewModel.isInPipMode()) {
            int visibility;
            if (ObjectsUtils.isNotNull(trackRideViewModel.getCountry())) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            bottomCardFrame.setVisibility(visibility);
            // The track response must already be loaded here, because its value is cast and used
            // without a null check.
            if (((TrackResponseModel) trackRideViewModel.getTrackResponse().f()).isSafetyToolkitEnabled()) {
                cancelTextView.setVisibility(View.GONE);
                // With the toolkit on, the header is shown only while the bottom panel is not
                // visible.
                if (bottomPanelLayout.getVisibility() != View.VISIBLE) {
                    headerText.setVisibility(visibility);
                }
            } else {
                headerText.setVisibility(View.GONE);
                cancelTextView.setVisibility(visibility);
            }
            if (isSheetIdle()) {
                updateSosState(false);
            }
            // The pending SOS is sent only before the safety first-run screen has been shown and
            // while the bottom panel is gone.
            if (!appConfig.isSafetyFTUXShown() && bottomPanelLayout.getVisibility() == View.GONE
                    && !trackRideViewModel.isInPipMode()) {
                sendPendingSos();
            }
        }
    }

    /**
     * The ETA is read first, but nothing is drawn unless the booking state equals "IN_PROGRESS",
     * ignoring case. With both an ETA value and unit, an existing drop marker is moved and
     * rebound, and otherwise one is created. Without an ETA but with a drop location, a plain
     * marker with no ETA is added. With neither, nothing is drawn.
     */
    private void drawEtaRoute(h_2 dropLatLng, List<WayPointsDetails> wayPoints) {
        TrackResponseModel.EtaInfoModel etaInfo = trackRideViewModel.getEtaInfo();
        String unit;
        String value;
        if (ObjectsUtils.isNotNull(etaInfo)) {
            unit = etaInfo.getUnit();
            value = etaInfo.getValue();
        } else {
            unit = null;
            value = null;
        }
        if (!"IN_PROGRESS".equalsIgnoreCase(trackRideViewModel.getBookingState())) {
            return;
        }
        if (getContext() != null && ObjectsUtils.isNotEmpty(value) && ObjectsUtils.isNotEmpty(unit)) {
            String etaValue = value;
            String etaUnit = unit;
            if (ObjectsUtils.isNotNull(dropMarker)) {
                refreshDropMarker();
                drawWayPoints(wayPoints);
                dropMarker.updatePosition(dropLatLng);
                dropMarker.setViewUpdater(view -> bindDropEta(etaValue, etaUnit, view));
            } else {
                prepareDropMarker();
                drawWayPoints(wayPoints);
                if (mainViewModel.isOlaMapEnabled()) {
                    MarkerType markerType = getDropMarkerType();
                    // The id is fixedDropKey plus the current count. The count rises right after
                    // each add, so the next marker gets a different id.
                    OlaMarker.Builder builder = new OlaMarker.Builder(fixedDropKey + dropMarkerCount, markerType)
                            .position(dropLatLng);
                    // Parcel rides get no ETA snippet on the Ola map. On the other map they get
                    // the parcel layout with no bounds and no ETA binding.
                    if (!isParcelRide()) {
                        builder.snippet(new OlaSnippetOptions.Builder(value).subtitle(unit).titleSize(20.0F)
                                .subtitleSize(12.0F)
                                .backgroundColor(getResources().getString(R.color.dk_white))
                                .textColor(getResources().getString(R.color.dk_black_86)).borderWidth(1.0F)
                                .borderColor(getResources().getString(R.color.color_3D000000)).build());
                    }
                    olaMapViewModel.addMarker(builder.build());
                    dropMarkerCount++;
                } else {
                    MarkerViewOptions options = new MarkerViewOptions();
                    if (isParcelRide()) {
                        options.layout(R.layout.drop_parcel);
                    } else {
                        options.layout(R.layout.drop_round);
                        options.keepInBounds(true);
                        int screenWidth = DeviceInfo.getScreenWidth();
                        Insets insets = windowInsets;
                        // This keeps the marker inside the screen width, below the top inset (0
                        // when there are no insets) and above the sheet's peek height. For
                        // example, a screen height of 2000 with a peek of 600 gives a lower bound
                        // of 1400.
                        options.bounds(0, screenWidth, insets != null ? insets.top : 0,
                                DeviceInfo.getScreenHeight() - bottomSheetBehavior.getPeekHeight());
                        options.viewBinder(markerView -> createDropEtaView(etaValue, etaUnit, markerView));
                    }
                    // The returned live data is stored in the field even when null, but it is only
                    // observed when non-null.
                    if (ObjectsUtils.isNotNull(dropMarkerLiveData = mapViewModel.addMarkerView(options.position(dropLatLng)
                            .title(value).anchor(0.5F, 0.5F).fadeInDelay(100L).fadeInDuration(150L).alpha(0.5F)))) {
                        dropMarkerLiveData.observe(getViewLifecycleOwner(), marker -> onDropMarkerUpdated(marker));
                    }
                }
            }
        } else if (ObjectsUtils.isNotNull(dropLatLng)) {
            prepareDropMarker();
            drawWayPoints(wayPoints);
            if (mainViewModel.isOlaMapEnabled()) {
                MarkerType markerType = getDropMarkerType();
                olaMapViewModel.addMarker(new OlaMarker.Builder(fixedDropKey + dropMarkerCount, markerType)
                        .position(dropLatLng).build());
                dropMarkerCount++;
            } else {
                String title = getDropMarkerTitle();
                markerLiveData = mapViewModel.addMarker(buildMarkerOptions(title, dropLatLng.a, dropLatLng.b), "track_drop");
            }
        }
    }

    /**
     * This returns null when the view is not bound or holds no text.
     */
    private String getEtaValueText() {
        if (ObjectsUtils.isNotNull(etaValueText) && ObjectsUtils.isNotNull(etaValueText.getText())) {
            return etaValueText.getText().toString();
        }
        return null;
    }

    private void showBanner(String message) {
        animateSafetyCardOut(message, null);
    }

    private void onTrackModelUpdate(TrackRideInfo data, boolean isChanged) {
        showRideStatus(data, isChanged);
    }
}
