package yoda.rearch.core.rideservice.trackride;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.m4b.maps.model.h_2;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.cards.PaymentOption;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.PreCancelResponse;
import com.lorvinor.customer.payments.models.VpaPaymentRequest;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.OlaWebViewActivity;
import com.lorvinor.olamoneyrest.core.KYCActivity;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.paymentsreact.utils.WalletUtils;
import daltetia.payment.PaymentFlow;
import java.util.HashMap;
import java.util.List;
import yoda.extensions.LiveDataExtensionsKt;
import yoda.payment.model.Instrument;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.CoinsViewModel;
import yoda.rearch.core.rideservice.cancel.CancelAnalytics;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cardmodels.PaymentContainerData;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.core.model.NavResult;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.trackride.PaymentStatus;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Ride tracking screen. It listens for back presses, debounced clicks, connectivity changes,
 * payment card timer ticks, coin toggles, marker animation positions and wallet blocker clicks,
 * and routes each event to the view models, the payment card container or the navigator.
 */
public class TrackRideFragment extends BaseFragment  implements
        BackPressListener, DebounceClickListener, ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener, InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {

    private View bottomOverlayView;
    private CoinsViewModel coinsViewModel;

    private TrackRideViewModel trackRideViewModel;

    private TextView etaText2;

    private TextView etaText;

    private TextView carDescriptionView;

    private TextView fareDisplayText;

    private PaymentCardContainer cardContainer;

    private FrameLayout bottomSheetContainer;

    private BottomSheetDialog bottomSheetDialog3;

    private View loadingView;

    private Group contentGroup;

    private ShimmerFrameLayout shimmerLayout;

    private View bottomPanel;

    private DirectionBottomSheet directionCard;

    private boolean dropHintHidden;

    private AppCompatTextView acceptanceTimeLeft;

    private AppCompatImageView actionImage;

    private int currentState;

    private View backgroundColorFull;

    private AppCompatTextView subtitleText;

    private String lastPaymentAction;

    private TextView pipSubtext;

    private TrackViewModel cardController;

    private TrackRideBlockerPresenter mapCallback;

    private int collapsedPeekHeight;

    private DirectionBottomSheet.UiModel listenerCallbacks;

    private boolean containerVisible;

    private Context context;

    private MarkerMover mapMarkerHelper;

    private MapViewModel mapViewModel;

    private LiveData<MarkerViewController> driverLocationData;

    private String driverTag;

    private String mapTag;

    private MarkerObject driverMarker;

    private DeepLinkInfo deepLinkInfo;

    private LiveData<MarkerViewController> dropMarkerLiveData;

    private List<MarkerObject> markers;

    private List<h_2> routePoints2;

    private h_2 dropLatLng;

    private TrackRideNavigator.NavigationHandler navigator;

    private Bundle navigationArgs;

    private CustomerSession appConfig;

    private PaymentFlow paymentMode;

    private Instrument selectedInstrument;

    private PaymentFlowController paymentHandler;

    private TrackRideAnalytics analytics;

    private boolean creditAdded;

    private String attrCvv;

    private PreCancelResponse preCancelResponse;

    private PaymentOption cardsAdapter;

    private OtpDialogView.GotItListener otpListener;

    private PurchaseFailureListener failureListener;

    private LayoutInflater layoutInflater;

    /**
     * Builds the payment card data from the track response and the current view model state. The
     * coins object comes from the view model and is changed in place before it is passed on.
     */
    private PaymentContainerData buildPaymentContainerData(TrackResponseModel model) {
        TrackResponseModel.CoinsRedemption coins = trackRideViewModel.getCoinsRedemption();
        // Coins are optional, and a null value is passed through to the builder as is.
        if(coins!=null) {
            // The checkbox stays disabled while a redemption request is in flight, so the user
            // cannot toggle it again before the first toggle settles.
            coins.setCheckBoxEnabled(!coinsViewModel.isRedeeming());
        }
        // Payment enabled falls back to false when the LiveData has no value yet. The payment
        // status text is null while the fragment has no context.
        PaymentContainerData.Builder builder = new PaymentContainerData.Builder()
                .setPaymentCard(model.getPaymentDetails())
                .setPaymentInfo(trackRideViewModel.getPaymentSheet())
                .setFare(trackRideViewModel.getEtaMillis())
                .setInstruments(trackRideViewModel.getInstruments())
                .setPaymentId(trackRideViewModel.getCurrencySymbol2())
                .setPaymentMethodName(trackRideViewModel.getCategoryId())
                .setPaymentSubtitle(trackRideViewModel.getServiceType2())
                .setPaymentStatus(getStringOrNull(R.string.fare_placeholder))
                .setPaymentMessage(trackRideViewModel.getBookingId())
                .setSelectedInstrumentId(trackRideViewModel.getBookingState2())
                .setPaymentNavigator(navigator)
                .setSelectedCard(cardsAdapter)
                .setTokenId(trackRideViewModel.getCrn())
                .setIsSplitPayment(trackRideViewModel.paymentHelper.isSplitPaymentInstrument(trackRideViewModel.getPaymentInstrumentId()))
                .setIsPaymentEnabled(LiveDataExtensionsKt.valueOrDefault(trackRideViewModel.paymentHelper.isPaymentEnabled(), Boolean.FALSE).booleanValue())
                .setInstrumentEnabled(trackRideViewModel.paymentHelper.isInstrumentEnabled())
                .setPaymentConfig(trackRideViewModel.paymentHelper.getPaymentConfig())
                .setPaymentOffer(trackRideViewModel.getPaymentBlocker())
                .setCoinsRedemption(coins)
                .setPaymentOffers(trackRideViewModel.getDisclaimerSections());
        return builder.build();
    }

    /**
     * A null error code does nothing: nothing is logged and no listener is told. A non-null code
     * is logged under the "post_trip_payment" tag and then forwarded to the failure listener, if
     * one is set.
     */
    private void reportPurchaseFailure(HttpsErrorCodes errorCode) {
        if (errorCode != null) {
            DebugLogKt.logIfDogfood("post_trip_payment", "UpdatePurchaseFailure : " + errorCode.toString());
            if (failureListener != null) {
                failureListener.onPurchaseFailure();
            }
        }
    }

    private void setMapMarkerListener(MarkerMover callback) {
        this.mapMarkerHelper = callback;
    }

    private void openPayments() {
        cardContainer.onChangePaymentClicked();
    }

    private void clearPaymentLabels() {
        // Both tags are reset to empty strings rather than null, so later reads never see null
        // here.
        driverTag = "";
        mapTag = "";
    }

    /**
     * Swaps the content for the shimmer placeholder. The bottom sheet container is hidden too, so
     * no stale sheet shows over the loading view.
     */
    private void showLoadingState() {
        contentGroup.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        bottomSheetContainer.setVisibility(View.GONE);
    }

    private void setSafetyTextVisible(boolean visible) {
        if (ObjectsUtils.nonNull(pipSubtext))
            pipSubtext.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog is kept in bottomSheetDialog3, the same field the cancel sheet clears on dismiss.
     */
    private void showOtpDialog() {
        View view = layoutInflater.inflate(OtpDialogView.getLayoutId(), null, false);
        OtpDialogView dialogView = new OtpDialogView(view, otpListener);
        bottomSheetDialog3 = showBottomSheetDialog(view, -1);
        bottomSheetDialog3.setOnDismissListener(this::onOtpDialogDismissed);
        OtpDialogView.UiModel uiModel = new OtpDialogView.UiModel();
        // OTP, header and text are taken only when both the track response and its OTP info exist.
        // Otherwise they keep the UiModel defaults.
        if (ObjectsUtils.nonNull(trackRideViewModel.getTrackResponse()) && ObjectsUtils.nonNull(trackRideViewModel.getTrackResponse().getOtpInfo())) {
            TrackResponseModel.OtpInfo otpInfo = trackRideViewModel.getTrackResponse().getOtpInfo();
            uiModel.otp = otpInfo.getOtp();
            uiModel.header = otpInfo.getHeader();
            uiModel.text = otpInfo.getText();

        }
        // fall back to the ride's own OTP when the response carries none
        if (ObjectsUtils.isEmpty(uiModel.otp)) {
            uiModel.otp = trackRideViewModel.getOtp();
        }
        // Booking state and service type always come from the view model, whatever the response
        // holds.
        uiModel.bookingState = trackRideViewModel.getBookingState2();
        uiModel.serviceType = trackRideViewModel.getServiceType2();
        dialogView.render(uiModel);
        bottomSheetDialog3.show();
    }

    /**
     * Returns 85 % of the screen height, or the peek height when the screen
     * height is not known.
     */
    private int getSheetMaxHeight() {
        // The cast truncates the result. For example, 2000 px gives 1700, and 1919 px gives 1631
        // (from 1631.15).
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        return height > 0 ? (int) (height * 0.85) : collapsedPeekHeight;
    }

    private void handleValidResponse(BasicResponse response) {
        // Only a non-null, valid response closes the track dialog and opens discovery. Null or
        // invalid responses leave the screen as it is.
        if (response != null && response.isValid()) {
            dismissTrackDialog();
            openDiscovery();
        }
    }

    private void onCancelSheetDismissed(DialogInterface dialog) {
        CancelAnalytics.trackCancelDialogDismiss();
        // Picture-in-picture is allowed again once the cancel sheet goes away. Clearing the field
        // marks that no bottom sheet dialog is held.
        appConfig.wantToBeInPip(true);
        bottomSheetDialog3 = null;
    }

    private void startPayNow() {
        cardContainer.onPayNow();
    }

    /**
     * Shows a long toast with a custom layout, stretched across the bottom of the screen. The
     * toast is returned so the caller can cancel it.
     */
    private Toast showToast(String message) {
        if (requireActivity() != null) {
            View layout = layoutInflater.inflate(R.layout.edit_drop_toast, null, false);
            TextView toastText = (TextView) layout.findViewById(R.id.toastText);
            toastText.setText(message);
            Toast toast = new Toast(requireActivity().getApplicationContext());
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            return toast;
        }
        return null;
    }

    /**
     * The color argument is a color resource id, resolved through ContextCompat. The call is
     * ignored while the ETA view is not bound.
     */
    private void setStatusTextColor2(int color) {
        if (ObjectsUtils.nonNull(etaText2))
            etaText2.setTextColor(ContextCompat.getColor(context, color));
    }

    @Override
    public void onPrepared() {
        // Track state is reset before the refreshes run. Nothing happens if the view model is not
        // set yet.
        if (trackRideViewModel != null) {
            trackRideViewModel.resetTrackState();
            trackRideViewModel.refreshTrackData();
            trackRideViewModel.rideRepository.refresh();
        }
    }

    @Override
    public void onNavResult(NavResult result) {
        super.onNavResult(result);
        if (result == null) return;
        // Arguments are replaced only when the result carries data. A result without data keeps
        // the earlier navigationArgs, and case 1111 then reads those.
        if (ObjectsUtils.nonNull(result.data)) {
            navigationArgs = result.data;
        }
        switch (result.requestCode) {
            // location picked on the map
            case 1111:
                if (navigationArgs != null) {
                    // A missing key reads as 0.0 for lat or lng, and as null for "state".
                    double lat = navigationArgs.getDouble("lat");
                    double lng = navigationArgs.getDouble("lng");
                    lastPaymentAction = navigationArgs.getString("state");
                    dropLatLng = new h_2(lat, lng);
                    // The route drawn so far is cleared after the new point is shown.
                    showPickupLocation(dropLatLng);
                    clearRoutePolyline();
                }
                break;
            case 159:
                showGuardianAlert();
                break;
            // back from guardian alert or emergency contacts
            case 1224:
            case 1112:
                onSafetyButtonClicked();
                break;
        }
    }

    @Override
    public void onNavigationPrepared() {
        // Calls onResume directly, then hides the card sheet.
        onResume();
        hideCardSheet();
    }

    @Override
    public void onStatusChanged(boolean status) {
        actionImage.setEnabled(status);
    }

    /**
     * Dispatches a payment flow chosen on another screen. The args must carry
     * "CHANGE_PAYMENT_FLOW": a null enum in the switch throws NullPointerException. "ATTR_CVV" is
     * null when absent.
     */
    public void handleChangePaymentArgs(Bundle args) {
        paymentMode = (PaymentFlow) args.getSerializable("CHANGE_PAYMENT_FLOW");
        attrCvv = args.getString("ATTR_CVV");
        // The blocker presenter hears about the new flow before any action for it runs.
        if (mapCallback != null) {
            mapCallback.onPaymentFlowChanged(paymentMode);
        }
        switch (paymentMode) {
            case ADD_MONEY:
                // A missing instrument type defaults to the empty string, which takes the non-"OM"
                // path and matches no wallet, so nothing happens.
                String instrumentType = args.getString("instrument_type", "");
                // The match is case-insensitive. Only "OM" falls through to the add-money step
                // below. Any other type either starts a wallet recharge or does nothing.
                if (!"OM".equalsIgnoreCase(instrumentType)) {
                    long amount;
                    if ("phonepe_wallet".equalsIgnoreCase(instrumentType)) {
                        amount = args.getLong("RECHARGE_BALANCE", 0L);
                        // A recharge starts only for a positive balance. A missing or zero
                        // "RECHARGE_BALANCE" skips it.
                        if (amount > 0) {
                            startPhonePeRecharge(instrumentType, amount);
                        }
                    } else if ("amazonpay_wallet".equalsIgnoreCase(instrumentType)) {
                        amount = args.getLong("RECHARGE_BALANCE", 0L);
                        if (amount > 0) {
                            startAmazonPayRecharge(instrumentType, amount);
                        }
                    } else if ("paytm_wallet".equalsIgnoreCase(instrumentType)) {
                        amount = args.getLong("RECHARGE_BALANCE", 0L);
                        if (amount > 0) {
                            startPaytmRecharge(instrumentType, amount);
                        }
                    }
                    break;
                }
                // Records whether a payment dialog is showing at the moment the flow starts.
                cardContainer.paymentFlowActive = isPaymentDialogShowing();
                cardContainer.onAddOlaMoney();
                break;
            case ADD_AND_PAY:
                String bookingId = trackRideViewModel.getBookingId();
                String payModeType = args.getString("payment_mode");
                // UPI data wins over the payment mode, but only when a booking id exists. The flow
                // is tracked in analytics on every path, even when neither branch runs.
                if (args.containsKey("CHANGE_PAYMENT_UPI_DATA") && ObjectsUtils.isNotEmpty(bookingId)) {
                    String vpa = args.getString("CHANGE_PAYMENT_UPI_DATA");
                    VpaPaymentRequest paymentRequest = buildVpaPaymentRequest("external", vpa, bookingId);

                    paymentHandler.verifyVpa(paymentRequest);
                } else if (ObjectsUtils.isNotEmpty(payModeType)) {
                    // Unsupported payment mode types are ignored without notice.
                    if (WalletUtils.isSupportedInstrument(payModeType))
                        trackRideViewModel.paymentHelper.selectInstrument(payModeType, trackRideViewModel.getPaymentReferenceId(), getAuthToken(), PaymentParameterProvider.getAppVersion(requireContext()), PaymentParameterProvider.getBookingType(requireContext(), "intrip"), appConfig.getCardTokenizationEnabled(), appConfig.getTokenizationUnsupportedBrands());
                }

                PaymentAnalytics.trackPaymentFlow("track screen");
                break;
            case CLEAR_CREDIT_DUES:
                cardContainer.paymentFlowActive = isPaymentDialogShowing();
                TrackRideNavigator.navigate(TrackRideNavigator.NavigationEvent.OLA_CREDIT_CLEAR_DUES, getActivity(), null);
                break;
            case PAY_NOW:
                cardContainer.onPayNow();
                break;
            case OPEN_PAYMENTS_FROM_CTA:
                cardContainer.showPaymentOptions(null, true, false);
                break;
            case OPEN_PAYMENTS:
                cardContainer.onChangePaymentClicked();
                break;
            case SETUP_OLA_CREDIT:
                Bundle data = new Bundle();
                // The billing cycle is 0 when the account has no OM attributes.
                data.putLong("billing_cycle", appConfig.getOmAttributes() != null ? appConfig.getOmAttributes().billingCycle : 0L);
                TrackRideNavigator.navigate(TrackRideNavigator.NavigationEvent.OLA_CREDIT_ONBOARDING, getActivity(), data);
                break;
            case CHANGE:
            // Both change flows share the same instrument payment path.
            case CHANGE_AND_PAY:
                processInstrumentPayment();
                break;
            case LINKPHONEPEWALLET:
                startPhonePeWalletLink();
                break;
            case LINKAMAZONPAYWALLET:
                launchAmazonPayWallet();
                break;
            case LINKPAYTMWALLET:
                startPaytmWalletLink();
                break;
            case SELECT_UPI_INTENT_ACTION:
                loadDefaultPaymentInstrument();
                break;
            case SETUP_UPI_ACCOUNT_ACTION:
                loadUpiAccounts();
                break;
            default:
                break;
        }
    }

    public void restartTrackRide() {
        // Picture-in-picture stays off while the ride reloads. The cached pre-cancel response is
        // dropped before the refetch.
        appConfig.wantToBeInPip(false);
        bottomSheetContainer.setVisibility(View.GONE);
        shimmerLayout.startShimmer();
        loadingView.setBackgroundResource(R.color.black_50);
        loadingView.setVisibility(View.VISIBLE);
        preCancelResponse = null;
        trackRideViewModel.fetchTrackDetails("track_ride");
    }

    @Override
    public void onTimerUpdate(String timeString, boolean isFinished) {
        // The overlay shows only while a payment is in progress and the user has not dismissed the
        // hint.
        PaymentCardInfo paymentCardInfo = trackRideViewModel.getPaymentDetails();

        if (paymentCardInfo != null
                && ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentStatus())
                && PaymentStatus.isPaymentInProgress(paymentCardInfo.getPaymentStatus())
                && !dropHintHidden) {

            // The title and the close button listener are set only when the overlay first becomes
            // visible. Later ticks update just the time.
            if (bottomOverlayView.getVisibility() != View.VISIBLE) {
                bottomOverlayView.setVisibility(View.VISIBLE);
                AppCompatTextView textView = bottomOverlayView.findViewById(R.id.acceptance_title);
                textView.setText(paymentCardInfo.getPaymentModeText());
                bottomOverlayView.findViewById(R.id.upi_close_btn).setOnClickListener(this::hideDropHint);
                acceptanceTimeLeft.setText(timeString);
            } else {
                acceptanceTimeLeft.setText(timeString);
            }
        } else {
            // Outside the in-progress state, a finished timer hides the overlay. An unfinished one
            // keeps updating an overlay that is already visible.
            if (isFinished)
                bottomOverlayView.setVisibility(View.GONE);
            else if (bottomOverlayView.getVisibility() == View.VISIBLE) {
                acceptanceTimeLeft.setText(timeString);
            }
        }


    }

    /**
     * Returns null while no context is held, so callers must accept null.
     */
    public String getStringOrNull(int id) {
        if (ObjectsUtils.nonNull(context)) {
            return context.getString(id);
        }
        return null;
    }

    public HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        String authToken = getAuthToken();
        // "access_token" carries the token with a "consumerapps " prefix, and "authorization"
        // carries it bare.
        params.put("access_token", "consumerapps " + authToken);
        params.put("authorization", authToken);
        params.put("app_platform", "android");
        // HashMap accepts null values, so "area_id" is always present as a key, with a null value.
        params.put("area_id", null);
        params.put("events_params", buildSessionJson().toString());

        TrackResponseModel model = trackRideViewModel.getTrackResponseLiveData().getValue();
        // Pickup lat, lng and address are added only when the response, its location details and
        // the pickup all exist.
        if (ObjectsUtils.nonNull(model)) {
            TrackResponseModel.RideLocationDetails rideLocationDetails = model.getRideLocationDetails();
            if (rideLocationDetails != null) {
                TrackResponseModel.PickupLocation pickup = rideLocationDetails.getPickup();
                if (ObjectsUtils.nonNull(pickup)) {
                    params.put("lat", String.valueOf(pickup.getLat()));
                    params.put("lng", String.valueOf(pickup.getLng()));
                    params.put("address", pickup.getAddress());
                }
            }
        }
        String bookingId = trackRideViewModel.getBookingId();

        // "booking_id" is left out entirely when the id is null or empty.
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            params.put("booking_id", bookingId);
        }
        return params;
    }

    @Override
    public void deBounceOnClick(View view) {
        switch (view.getId()) {
            case R.id.safety_info:
                trackPickupLocation("read_more_about_safety_clicked");

                HashMap<String, String> params = new HashMap<>();
                params.put("city", appConfig.getCurrentCity());

                // The web view opens only when a non-empty toolkit URL is configured. The click is
                // still tracked either way.
                if (appConfig.getConfigurationResponse() != null &&
                        appConfig.getConfigurationResponse().safetyToolkit != null &&
                        ObjectsUtils.isNotEmpty(appConfig.getConfigurationResponse().safetyToolkit.getWebUrl())) {
                    String url = appConfig.getConfigurationResponse().safetyToolkit.getWebUrl();

                    new OlaWebViewActivity.Builder().setFragment(this)
                            .setStartForResult(true).setUrl(url).setParams(params)
                            .setStopShowFailureView(true).setShowToolbar(false)
                            .setRequestCode(10002)
                            .start();
                }
                break;
            case R.id.contact_ola_safety:
                trackPickupLocation("swiped_to_raise_alert");
                // The countdown starts only while the fare text view is bound.
                if (fareDisplayText != null) {
                    startSosCountdown(fareDisplayText);
                }
                break;
            case R.id.contact_police:
                trackPickupLocation("112_emergency_assistance_clicked");
                showContactPoliceDialog();
                break;
            case R.id.call_police_action:
                onCallPoliceClicked(appConfig.getSOSNumber());
                break;
            case com.razorpay.R.id.cancel_action:
                trackPickupLocation("call_police_direct_cancel_clicked");

                dismissBottomSheetDialog();
                onSafetyButtonClicked();
                break;
            case R.id.btn_live_location:
                showLiveLocationConsentSheet(false);
                break;
            case R.id.share_icon:
            case R.id.share_ride_details:
                trackPickupLocation("share_ride_details_clicked");
                shareRideDetails();
                break;
            case R.id.container_promotion_strip_square:
                TrackResponseModel.InfoCard infoCard = findCtaTemplate("pwa");
                analytics.trackPromotionStripClicked("track_ride", "pwa", infoCard != null ? infoCard.getType() : "NA");
                if (infoCard != null) {
                    openPromotionUrl(infoCard.getType());
                }
                break;
            case R.id.container_black_strip:
                analytics.trackInCabKycStripClicked();
                String url = findCtaUrl("kyc");
                if (ObjectsUtils.isNotEmpty(url)) {
                    Intent intent = new Intent(context, KYCActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("params", buildRequestParams());
                    startActivity(intent);
                }
                break;
            case R.id.profile_icon:
                if (getActivity() != null) {
                    ((NewMainActivity) getActivity()).openProfile("track_ride");
                }
                break;
            case R.id.btn_navigate:
            case R.id.container_green_strip:
                centerOnDriverLocation();
                break;
            case R.id.tv_safety:
                onSafetyButtonClicked();
                trackPickupLocation("safety_button_clicked");
                break;
            case R.id.tv_emergency:
                startSosFlow("track");
                trackPickupLocation("emergency_click");
                break;
            case R.id.tv_otp:
                trackPickupLocation("ride_otp_clicked");
                showOtpDialog();
                break;
            case R.id.container_direction_card:
                // The direction sheet opens only when it exists and has info card bodies to show.
                // Otherwise the map centers on the driver.
                if (ObjectsUtils.nonNull(directionCard) && ObjectsUtils.nonNull(listenerCallbacks) && ObjectsUtils.hasItems(listenerCallbacks.getInfoCardBodies())) {
                    analytics.trackSoftAllocationDirectionClicked();
                    directionCard.show();
                } else {
                    centerOnDriverLocation();
                }
                break;
            case R.id.current_btn:
                trackRideViewModel.getRecenterEvent().setValue(Boolean.FALSE);
                break;
            case R.id.branding_view:
                showBrandingMessage();
                break;
            case R.id.guardian_alert:
                // Navigation starts before the sheet is dismissed. The result comes back to
                // onNavResult under 1224.
                getNavigator().navigateForResult(TrackRideFragment.class.getName(), NavDestination.GUARDIAN_ALERT, 1224);
                dismissBottomSheetDialog();
                break;
            case R.id.trusted_contacts:
                trackPickupLocation("add_emergency_contacts_clicked");
                // The result returns under 1112 and is handled with 1224 in onNavResult.
                getNavigator().navigateForResult(TrackRideFragment.class.getName(), NavDestination.EMERGENCY_CONTACTS, 1112);
                dismissBottomSheetDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCoinsToggled(boolean isChecked) {
        coinsViewModel.toggleCoinsRedemption(isChecked, trackRideViewModel.getBookingId());
    }

    @Override
    public void onChangeInstrument(String instrumentId) {

        // Always switches to the instrument found for type "ola_credit", then reuses the CHANGE
        // flow. A toast is shown when no such instrument exists.
        String id = PaymentInstrumentUtils.findInstrumentIdByType("ola_credit");
        if (ObjectsUtils.isNotEmpty(id)) {
            selectedInstrument = PaymentInstrumentUtils.findInstrumentById(id);
            if (ObjectsUtils.nonNull(selectedInstrument)) {
                // The found instrument gets the looked-up id written onto it.
                selectedInstrument.instrumentId = id;
            }
            Bundle args = new Bundle();
            args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.CHANGE);
            handleChangePaymentArgs(args);
        } else {
            showToast(getString(R.string.generic_failure_desc));
        }

    }

    @Override
    public void lottieViewPosition(h_2 position) {
        // Each marker receives its own h_2 copy, so the two markers never share one position
        // object. When both are present, the driver marker is selected last.
        if (dropMarkerLiveData != null && dropMarkerLiveData.getValue() != null && position != null) {
            dropMarkerLiveData.getValue().setPosition(new h_2(position.a, position.b));
            mapViewModel.setSelectedItem(dropMarkerLiveData.getValue());
        }
        if (ObjectsUtils.nonNull(driverLocationData) && ObjectsUtils.nonNull(driverLocationData.getValue()) && position != null) {
            driverLocationData.getValue().setPosition(new h_2(position.a, position.b));
            mapViewModel.setSelectedItem(driverLocationData.getValue());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
