package yoda.rearch.core.rideservice.trackride;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.PaymentCallbacks;
import com.lorvinor.customer.auth.impl.AuthStore;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.PayloadDetails;
import com.lorvinor.customer.model.SafetyCards;
import com.lorvinor.customer.model.SafetyToolKitFtuxCard;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.ui.trackride.DropLocationDialog;
import com.lorvinor.customer.utils.Constants;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.paytmwallet.intent.IntentMode;
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletIntentRequest;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletIntentRequestObject;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletMode;
import com.lorvinor.tracker.ShareLiveLocationService;
import com.razorpay.upi.UpiAccount;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import yoda.booking.model.PipDetails;
import yoda.payment.RazorpayManager;
import yoda.payment.http.PaymentsApi;
import yoda.payment.listeners.PaymentFlowListener;
import yoda.payment.listeners.ResultCallback;
import yoda.payment.model.Instrument;
import yoda.payment.model.OlaUpiAccount;
import yoda.payment.model.RazorpayBasePayload;
import yoda.payment.model.RazorpayPaymentData;
import yoda.rearch.DialogHelper;
import yoda.rearch.analytics.PostpaidAnalytics;
import yoda.rearch.category.core.ui.RoutePolylineStyle;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.analytics.PollEventsManager;
import yoda.rearch.core.rideservice.discovery.InboxCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.BenefitCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.OffersCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.RideExpCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.cards.RatingCard;
import yoda.rearch.core.rideservice.trackride.model.TrackRideInfo;
import yoda.rearch.feed.source.FeedSourceManager;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.MarkerViewOptions;
import yoda.rearch.map.RouteRequest;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.olamap.OlaSnippetOptions;
import yoda.rearch.payment.NativeSDKAnalytics;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.rearch.utils.DrawingUtils;
import yoda.utils.ObjectsUtils;

public class TrackRideFragment extends BaseFragment implements com.lorvinor.customer.ui.BackPressListener, quanolor.clicklistener.DebounceClickListener, yoda.rearch.ui.topsnackbar.ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener, yoda.rearch.wallet.InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {
    private static final String routePolylineKey = "route_polyline_" + TrackRideFragment.class.getSimpleName();
    private static final String walkingPolylineTag = "walking_polyline_" + TrackRideFragment.class.getSimpleName();
    /**
     * Holds markers on the other map by id, so later updates move them in place.
     */
    private Map<String, MarkerViewController> cabMarkers;
    private PaymentCallbacks eventLogger;
    private FeedSourceManager feedSource;
    private PollEventsManager pollEventsManager;
    private InboxCardContainer discoveryManager;
    private com.lorvinor.garvoro.contracts.ContractListener garvoRo;
    private NestedScrollView bottomSheetScroll;
    private PaymentFlowController paymentHandler;
    /**
     * Holds the ids of markers drawn on the Ola map, so a marker can be removed before it is drawn
     * again.
     */
    private Set<String> activeMarkerIds;
    private yoda.rearch.payment.PaymentListener paymentManager;
    private TrackRideViewModel trackRideViewModel;
    private CustomerSession appConfig;
    private UserProfile coRiderSheet;
    private PaymentCardContainer cardContainer;
    private BenefitCardContainer cardContainerBuilder;
    private OffersCardContainer cardContainer2;
    private RideExpCardContainer cardDelegate;
    private WalletBalanceViewModel walletBalanceViewModel;
    private TrackRideController controller;
    private boolean containerVisible;
    private DialogHelper alertDialogManager;
    private TrackRideNavigator.TrackRideActionListener navigator;
    private yoda.rearch.core.rideservice.RideServiceViewModel rideViewModel;
    private DropLocationDialog dropLocationDialog;
    private BroadcastReceiver broadcastReceiver;


    private ValueAnimator slideAnimator;



    private DataManager dataManager;




    private boolean creditAdded;

    private yoda.rearch.core.rideservice.trackride.model.SafetyCardsAdapter cardAdapter;
    private TrackRideAnalytics analytics;
    private InTripInfoView.NudgeListener inTripInfoListener;
    /**
     * This listener is shared by the blocker presenter and the nudge helper.
     */
    private final Toggleable layoutListener3;

    private LiveData<MarkerViewController> driverLocationData;
    private MarkerViewController driverMarker2;
    private MarkerViewController activeMarkerView;
    private yoda.rearch.map.RoutePolylineAnimator mapHelper;

    private MarkerMover mapMarkerHelper;
    private TrackRideBlockerPresenter mapCallback;
    private InTripInfoNudgeHelper bookingStateHolder;
    private LatLng pickupLatLng;
    private LatLng dropLatLng;


    private int currentState;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout bottomSheetContainer;
    private View bottomPanel;
    private View bottomView;
    private AppCompatTextView cancelTextView;
    private AppCompatTextView headerText;
    private AppCompatTextView subtitleText;
    private OlaClient olaClient;
    private Bundle navigationArgs;

    private Context context;
    private MainActivityViewModel mainViewModel7;
    private OlaMapViewModel olaMapViewModel;
    private MapViewModel mapViewModel;

    private void drawRoutePolyline(@NonNull String encodedPath) {
        int normalColor = ContextCompat.getColor(context, com.lorvinor.customer.R.color.new_polyline_color);
        int greyColor = ContextCompat.getColor(context, com.lorvinor.customer.R.color.new_grey_polyline_color);
        PolylineOptions polylineNormalOptions = DrawingUtils.createPolylineOptions(context.getResources()
                .getDimension(com.lorvinor.customer.R.dimen.dk_margin_3_2), normalColor, 2);
        PolylineOptions polylineGreyOptions = DrawingUtils.createPolylineOptions(context.getResources()
                .getDimension(com.lorvinor.customer.R.dimen.dk_margin_3_2), greyColor, 2);

        List<LatLng> path = new ArrayList<>();

        // An empty encoded path draws nothing and leaves the current route on the map.
        if (ObjectsUtils.isNotEmpty(encodedPath)) {
            path.addAll(PolylineDecoder.decode(encodedPath, 10));

            if (path.size() > 0) {
                if (trackRideViewModel.getCabLocation() != null) {
                    LatLng cabLatLng = trackRideViewModel.getCabLocation().toLatLng();
                    // This is the gap in meters between the route start and the cab's reported
                    // position. Only gaps above 20 m are logged, so a route starting 35 m from the
                    // cab is reported and one at 10 m is not.
                    final float distance = yoda.rearch.map.utils.MapUtils.getDistanceMeters(path.get(0), cabLatLng);
                    if (distance > 20) {
                        analytics.trackMapPolyline(mainViewModel7.isOlaMapActive(), distance);
                    }
                }
                if (mainViewModel7.isOlaMapActive()) {
                    // The old route and traffic overlay are cleared first, so a redraw replaces
                    // them instead of stacking.
                    olaMapViewModel.removePolyline(routePolylineKey);
                    olaMapViewModel.clearTrafficInfo();
                    TrackResponseModel.AllocatedCabInfoDetails allocatedCabInfoDetails = trackRideViewModel.getAllocatedCab();
                    // With live location active and a travel advisory present, the allocated cab's
                    // own polyline is drawn as traffic info and the decoded path is not added.
                    if(isLiveLocationActive() && ObjectsUtils.isNotEmpty(allocatedCabInfoDetails.getTravelAdvisory())) {
                        olaMapViewModel.setTrafficInfo(allocatedCabInfoDetails.getPolyline(), allocatedCabInfoDetails.getTravelAdvisory());
                    } else {
                        olaMapViewModel.addPolyline(routePolylineKey, path, false);
                    }
                } else if(mapHelper == null){
                    LiveData<yoda.rearch.map.RoutePolylineAnimator> data = mapViewModel.createMapFromCategory(new RoutePolylineStyle(encodedPath, normalColor, greyColor, polylineNormalOptions, polylineGreyOptions));
                    RearchUtils.observeOnce(data, this::setMapSettings);
                } else {
                    mapHelper.updateRoute(encodedPath);
                }
            }
        }
    }

    private int getDialogImageRes(TrackRideInfo.ResultStatus status, String type) {
        if (status == TrackRideInfo.ResultStatus.FAILURE) {
            return com.lorvinor.customer.R.drawable.icr_failure_dialog_image_shadow;
        } else return isRepricing(type) ? 0 : com.lorvinor.customer.R.drawable.icr_success_dialog_image_shadow;
    }

    private void initServices() {
        analytics = new TrackRideAnalytics();
        appConfig = CustomerSession.getInstance(getContext());
        coRiderSheet = UserProfile.getInstance(getContext());
        AuthStore authStore = ((OlaApp) OlaApp.appContext).getAuthManager().getAuthStore();
        String contactLive = yoda.rearch.core.BookingRepository.getInstance().getContactLive()
                .getValue();
        // The session id and the live contact value are set as tokens on the shared OlaClient. A
        // null contact value is passed through as it is.
        olaClient = OlaClient.getInstance(getContext()).setTokens(authStore.getSessionId(), contactLive);
    }

    private void showWalletCard(PipDetails pipDetails) {
        setSafetyTextVisible(true);
        setBackgroundTint(com.razorpay.R.color.white);
        setStatusTextWithIcon(pipDetails.getText(), null, com.lorvinor.customer.R.color.black_86);
        setStatusTextColor(com.lorvinor.customer.R.color.dk_blue_282e99);
    }

    private void startPaytmWalletLink() {
        NativeSDKAnalytics.sendAddWalletClicked("track screen", "paytm_wallet");
        PaytmWalletIntentRequest request = new PaytmWalletIntentRequest(IntentMode.LINK,
                PaymentParameterProvider.getAuthToken(context),
                PaymentParameterProvider.getPaytmMerchantParams(context), DeviceInfo.getDeviceId(), UserProfile.phoneNumber());
        Intent intent = PaymentReactSdk.createIntent("paytm_wallet", context, request);
        // 1025 is the request code the activity result comes back with.
        startActivityForResult(intent, 1025);
    }

    private void handlePaymentResult(int postPaid) {
        // Result values not listed here are ignored.
        switch (postPaid) {
            case 122:
                String id = yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils.getInstrumentId("ola_credit");
                // A null or empty instrument id is logged as failure and no credit is requested.
                if (id == null || "".equals(id)) {
                    PostpaidAnalytics.trackActivatePostpaidBottomSheetResponse(getOmUserType(), id, "failure");
                } else {
                    PostpaidAnalytics.trackActivatePostpaidBottomSheetResponse(getOmUserType(), id, "success");
                    PostpaidAnalytics.trackActivateNowInstrumentList(getOmUserType(), "ola_credit", "success", "bottomsheet");
                    trackRideViewModel.requestOlaCredit(false, id, "bottomsheet");
                }
                break;
            case 123:
                String id2 = yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils.getInstrumentId("ola_credit");
                // A null or empty instrument id is logged as failure and no credit is requested.
                if (id2 == null || "".equals(id2)) {
                    PostpaidAnalytics.trackActivatePostpaidStripResponse(getOmUserType(), id2, "failure");
                } else {
                    PostpaidAnalytics.trackActivatePostpaidStripResponse(getOmUserType(), id2, "success");
                    trackRideViewModel.requestOlaCredit(false, id2, "ftux");
                    PostpaidAnalytics.trackActivateNowInstrumentList(getOmUserType(), "ola_credit", "success", "ftux");
                    // Only this strip flow sets creditAdded; the bottom sheet flow does not.
                    creditAdded = true;
                }
                break;
            case 101:
                // Restarts payment with the session's payment details and the current fare text.
                trackRideViewModel.paymentController.startPayment(appConfig.getPaymentDetails(), trackRideViewModel.getFareText(), true);
                break;
        }
    }

    /**
     * Pays the fare through the linked UPI account that matches the ride's payment instrument.
     */
    private void payWithUpi(String outstandingOrderId, String email) {
        // If no profile is available, phone and email go out as null.
        String phoneNumber = null;
        String emailId = null;
        final UserProfile profile = UserProfile.getInstance();
        if (profile != null) {
            phoneNumber = profile.getPhoneNumber();
            emailId = profile.getUserLoginEmail();
        }
        // The fare text is read as a decimal and sent in hundredths as an int, so "149.50" becomes
        // 14950. A fare text that is null or not numeric throws here, before any linked account is
        // fetched.
        final RazorpayBasePayload basePayload = new RazorpayBasePayload(
                (int) (Double.parseDouble(trackRideViewModel.getFareText()) * 100), appConfig.getCurrencyCode(),
                phoneNumber, emailId, null, outstandingOrderId, email);
        final RazorpayManager manager = RazorpayManager.INSTANCE;
        manager.fetchLinkedAccounts(true, new ResultCallback<List<UpiAccount>>() {
            @Override
            public void onSuccess(List<UpiAccount> upiAccounts) {
                OlaUpiAccount upiAccount;
                // PRE_CLOSURE bookings take the instrument from the booking's instrument type and
                // key. Every other state uses the payment details attached to the booking.
                if ("PRE_CLOSURE".equalsIgnoreCase(getBookingData(TrackRideFragment.this)
                        .getBookingState2())) {
                    upiAccount = getCardContainer(TrackRideFragment.this).getUpiAccountDetails(
                            getBookingData(TrackRideFragment.this).getInstrumentTypeValue(),
                            getBookingData(TrackRideFragment.this).getInstrumentKey());
                } else {
                    PaymentCardInfo cardInfo = getBookingData(TrackRideFragment.this).getPaymentDetails();
                    upiAccount = getCardContainer(TrackRideFragment.this)
                            .getUpiAccountDetails(cardInfo.getPaymentMode(), cardInfo.getInstrumentId());
                }
                UpiAccount razorpayAccount = manager.matchLinkedAccount(upiAccount);
                // When no linked account matches, no payment starts and nothing is shown to the
                // user.
                if (ObjectsUtils.isNotNull(razorpayAccount)) {
                    manager.startTurboPayment(razorpayAccount, basePayload, new PaymentFlowListener() {
                        @Override
                        public void onEvent(String s, @NonNull RazorpayPaymentData data) {
                            forwardPaymentAction(TrackRideFragment.this, data, "upi_account");
                        }

                        // Cancelling leaves the screen as it is.
                        @Override
                        public void onCancelled() {
                        }

                        @Override
                        public void onComplete(@NonNull RazorpayPaymentData data) {
                            forwardPaymentAction(TrackRideFragment.this, data, "upi_account");
                        }
                    });
                }
            }

            // Errors while fetching linked accounts are dropped and no payment starts.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void showContainer() {
        // While currentState is 3, the container is neither shown nor marked visible.
        if(currentState != 3) {
            containerVisible = true;
            bottomSheetContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Package-level static accessors give collaborators access to private members without widening
     * their visibility.
     */
    static PaymentFlowController getPaymentHandler(TrackRideFragment fragment) {
        return fragment.paymentHandler;
    }

    static void dispatchCardDetailResponse(TrackRideFragment fragment, CardDetailResponse response) {
        fragment.handleCardDetailResponse(response);
    }

    private void updateMarker(String id, LatLng mLatLng, String color, String num, String subtext) {
        if (mainViewModel7.isOlaMapActive()) {
            // Ola map markers are replaced, not moved. An id already drawn is removed before the
            // new state is added, and every drawn id is recorded in activeMarkerIds.
            if (activeMarkerIds.contains(id)) {
                olaMapViewModel.removeMarker(id);
            }
            OlaMarkerState.OlaMarkerStateBuilder olaMarkerStateBuilder = new OlaMarkerState.OlaMarkerStateBuilder(id, MarkerType.SHARE_RIDE)
                    .setPosition(mLatLng);
            // T2 trips draw the marker without a snippet.
            if(!isTripTypeT2()) {
                // The number is padded with one space on each side, so "4" shows as " 4 ". An
                // empty number leaves the label blank.
                String number ="";
                if(ObjectsUtils.isNotEmpty(num)) {
                     number = " " + num + " ";
                }
                OlaSnippetOptions.OlaSnippetOptionsBuilder builder = new OlaSnippetOptions.OlaSnippetOptionsBuilder(number)
                        .setBackgroundColor(getResources().getString(com.razorpay.R.color.white))
                        .setTextColor(getResources().getString(com.lorvinor.customer.R.color.dk_black_86))
                        .setStrokeColor(getResources().getString(com.lorvinor.customer.R.color.shadow_color))
                        .setStrokeWidth(getResources().getDimension(com.lorvinor.customer.R.dimen.dk_const_0_5))
                        .setTextSize(12f)
                        .setRadius(20f);
                if(ObjectsUtils.isNotEmpty(subtext)) {
                    builder.setSubText(subtext);
                    builder.setSubTextSize(12f);
                }
                olaMarkerStateBuilder.setSnippetOptions(builder.build());
            }
            olaMapViewModel.addMarker(olaMarkerStateBuilder.build());
            activeMarkerIds.add(id);
        }
        else {
            // On the other map an existing marker is moved in place. A new one is cached only if
            // addMarkerViewDirect already holds a value. Otherwise nothing is stored and the next
            // call adds it again.
            if (cabMarkers.containsKey(id)) {
                cabMarkers.get(id).setPosition(mLatLng);
            } else {
                // On this map, color only sets the z-index; num and subtext are not used.
                MarkerViewOptions markerViewOptions = new MarkerViewOptions()
                        .setZIndex(getMarkerZIndex(color))
                        .setPosition(mLatLng)
                        .setOffset(0.5f, 0.5f);
                LiveData<MarkerViewController> liveData = mapViewModel.addMarkerViewDirect(markerViewOptions);
                if (liveData != null && ObjectsUtils.isNotNull(liveData.getValue())) {
                    cabMarkers.put(id, liveData.getValue());
                }
            }
        }
    }
    /**
     * A success always yields an empty message, whatever the type. A failure with an empty type,
     * cancel_ride or any unknown type gets the generic text.
     */
    private String getErrorMessage(String type, TrackRideInfo.ResultStatus resultStatus) {
        String message;
        if (ObjectsUtils.isNotEmpty(type)) {
            if (resultStatus == TrackRideInfo.ResultStatus.SUCCESS) {
                switch (type) {
                    case "repricing"://fallthrough
                    case "cancel_ride"://fallthrough
                    case "update_drop_waypoints":
                        message = "";
                        break;
                    case "update_drop":
                        message = "";
                        break;
                    default:
                        message = "";
                }
            } else {
                switch (type) {
                    case "repricing"://fallthrough
                    case "update_drop_waypoints":
                        message = context.getString(com.lorvinor.customer.R.string.edit_drop_failure_text);
                        break;
                    case "update_drop":
                        message = context.getString(com.lorvinor.customer.R.string.drop_location_update_failed);
                        break;
                    case "cancel_ride":
                    default:
                        message = context.getString(com.lorvinor.customer.R.string.something_went_wrong);
                }
            }
        } else {
            message = context.getString(com.lorvinor.customer.R.string.something_went_wrong);
        }
        return message;
    }

    private void showSafetyFtuxCards() {
        ConfigurationResponse configurationResponse = appConfig.getConfigurationResponse();
        TrackResponseModel trackResponseModel = trackRideViewModel.getTrackResponse().getValue();
        // Without a track response no cards are shown, and this method does not retry.
        if(null == trackResponseModel)
            return;
        List<String> ftuxCardId = trackResponseModel.getSafetyFTUXCard();
        if (!ObjectsUtils.hasItems(ftuxCardId) || configurationResponse == null
                || configurationResponse.safetyToolKitFTUXCard == null) {
            return;
        }

        SafetyToolKitFtuxCard safetyToolKitFtuxCard = configurationResponse.safetyToolKitFTUXCard;
        List<SafetyCards> cards = new ArrayList<>();
        ArrayList<Long> listOfDelays = new ArrayList<>();
        // Cards follow the order of ids in the track response. Ids with no configured card are
        // skipped, and only the first card with a matching id is used.
        for (String id : ftuxCardId) {
            for (SafetyCards card : safetyToolKitFtuxCard.getCards()) {
                if (card.getId().equals(id)) {
                    cards.add(card);
                    // Each card's time is in seconds and is stored in milliseconds, so 4 becomes
                    // 4000.
                    listOfDelays.add(TimeUnit.SECONDS.toMillis(card.getTime()));
                    break;
                }
            }
        }
        cardAdapter.setCards(cards);
        // The sequence starts after the toolkit's duration, given in seconds. Handler() binds to
        // the calling thread's looper, so this must be called from a looper thread, normally the
        // main one.
        new Handler().postDelayed(() -> {
            showSafetyCards(listOfDelays);
        }, safetyToolKitFtuxCard.getDuration() * 1000);
    }

    private void showSafetyCards(ArrayList listOfDelay) {
        animateCardsIn(listOfDelay);
    }

    private void startPhonePeWalletLink() {
        NativeSDKAnalytics.sendAddWalletClicked("track screen", "phonepe_wallet");
        PhonepeWalletIntentRequestObject request = new PhonepeWalletIntentRequestObject(PhonepeWalletMode.LINK,
                PaymentParameterProvider.getAuthToken(context),
                PaymentParameterProvider.getPhonePeParams(context,"track screen"), UserProfile.phoneNumber());

        Intent intent = PaymentReactSdk.createIntent("phonepe_wallet", context, request);
        // 1015 is the request code the activity result comes back with.
        startActivityForResult(intent, 1015);
    }

    private void registerReceiver() {
        IntentFilter backPressIntentFilter = new IntentFilter();
        backPressIntentFilter.addAction(Constants.BACK_PRESSED_RECEIVER_NAME);
        // Registered with LocalBroadcastManager, so only in-process back-press broadcasts arrive.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, backPressIntentFilter);
    }

    private void cancelAnimation() {
        // A repeated call does nothing, because the animator is set to null below.
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator.end();
            slideAnimator.removeUpdateListener(null);
            slideAnimator.removeAllUpdateListeners();
            slideAnimator = null;
            // The end state is applied by hand. A visible panel is hidden and the header gets the
            // emergency background; otherwise the cancel text is made fully opaque.
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                headerText.setBackground(ContextCompat.getDrawable(getContext(), com.lorvinor.customer.R.drawable.bg_emergency_voilet));
                bottomPanel.setVisibility(View.GONE);
            } else {
                cancelTextView.setAlpha(1);
            }
        }
    }

    static TrackRideNavigator.TrackRideActionListener getNavigator(TrackRideFragment fragment) {
        return fragment.navigator;
    }

    static void dispatchRefreshState(TrackRideFragment fragment) {
        fragment.refreshState();
    }

    private void updateWalkingPolyline() {
        final LatLng cabLatLng = pickupLatLng;
        final LatLng endPoint = dropLatLng;
        final String bookingState = trackRideViewModel.getBookingState2();
        // The walking line exists only while the state is CALL_DRIVER or CLIENT_LOCATED and both
        // points are known. Any other state removes it. Here cabLatLng holds the pickup point and
        // endPoint the drop point.
        if (ObjectsUtils.isNotNull(cabLatLng) && ObjectsUtils.isNotNull(endPoint) && ("CALL_DRIVER".equalsIgnoreCase(bookingState)
                || "CLIENT_LOCATED".equalsIgnoreCase(bookingState))) {
            final float distance = yoda.rearch.map.utils.MapUtils.getDistanceMeters(cabLatLng, endPoint);
            if (mainViewModel7.isOlaMapActive()) {
                olaMapViewModel.removePolyline("walking_polyline_");
                // The straight two-point line appears only when the points are within the
                // edit-pickup radius. Farther apart, the old line is removed and none is drawn.
                if (distance <= appConfig.getEditPickupRadius("")) {
                    final List<LatLng> path = new ArrayList<>(2);
                    path.add(cabLatLng);
                    path.add(endPoint);
                    olaMapViewModel.addPolyline(walkingPolylineTag, path, true);
                }
            } else if (ObjectsUtils.isNotNull(mapMarkerHelper)) {
                mapMarkerHelper.moveMarker(cabLatLng, endPoint, distance);
            } else {
                LiveData<MarkerMover> data = mapViewModel.addRoute(new RouteRequest(cabLatLng, endPoint, false, distance, appConfig.getEditPickupRadius("")));
                RearchUtils.observeOnce(data, this::setMapMarkerListener);
            }
        } else {
            removeWalkingPolyline();
        }
    }

    private RatingCard.RatingListener createRatingListener(PayloadDetails payloadDetails) {
        // Each rating goes through rateWithThrottle, using the payload captured when the listener
        // was made.
        return (rating -> rateWithThrottle(payloadDetails, rating));
    }

    private void setupCards() {
        // Order matters here. paymentHandler, dropLocationDialog and paymentManager must exist
        // before PaymentCardContainer, and cardContainer before TrackRideBlockerPresenter.
        // olaClient, appConfig and coRiderSheet are set by initServices, so that method must run
        // first.
        feedSource = new FeedSourceManager(garvoRo);
        discoveryManager = new InboxCardContainer(this, garvoRo);
        discoveryManager.attachDataManager(dataManager);
        paymentHandler = PaymentFlowController.create((AppCompatActivity) getActivity(), "ola_ride", null, "", eventLogger);
        dropLocationDialog = new DropLocationDialog(getContext());
        paymentManager = getPaymentListener();
        PaymentsApi paymentsApi = yoda.rearch.core.BookingRepository.getInstance().createService(PaymentsApi.class);
        cardContainer = new PaymentCardContainer(this, olaClient, appConfig, coRiderSheet,
                paymentHandler, dropLocationDialog, alertDialogManager, rideViewModel,
                walletBalanceViewModel, getActivity(), paymentManager, this,
                trackRideViewModel.paymentController.getPaymentStatus(), paymentsApi, this,
                pollEventsManager);
        cardContainerBuilder = new BenefitCardContainer(this);
        cardContainer2 = new OffersCardContainer(this);
        cardDelegate = new RideExpCardContainer(this);
        mapCallback = new TrackRideBlockerPresenter(context, this, trackRideViewModel, cardContainer, appConfig, coRiderSheet, layoutListener3);
        bookingStateHolder = new InTripInfoNudgeHelper(context, this, trackRideViewModel, appConfig, coRiderSheet, layoutListener3, inTripInfoListener);
        // Observers are bound to the view lifecycle owner. This method must therefore run once the
        // view exists, and the observers stop when the view is destroyed.
        walletBalanceViewModel.getInstrumentList().observe(getViewLifecycleOwner(), this::onInstrumentListLoaded);
        trackRideViewModel.documentEvent.observe(getViewLifecycleOwner(), this::onTrackModelChanged);
        trackRideViewModel.uploadResult.observe(getViewLifecycleOwner(), errorMessageEvent -> clearPendingSnackbar(errorMessageEvent));
        trackRideViewModel.fetchFailed.observe(getViewLifecycleOwner(), this::refreshAfterConsent);
    }

    private void onSafetyClicked(View view) {
        animateSafetyCardOut("CLICKED_SAFETY", this::onSafetyButtonClicked);
    }



    private void hideCardSheet() {
        trackRideViewModel.pollTrack(true);
    }

    private void clearMarkers() {
        // The driver marker is removed before its observers are detached.
        if (driverLocationData != null && driverLocationData.getValue() != null) {
            driverLocationData.getValue().remove();
            driverLocationData.removeObservers(getViewLifecycleOwner());
        }
        // driverMarker2 is cleared, so a repeated call skips it.
        if (driverMarker2 != null) {
            driverMarker2.remove();
            driverMarker2 = null;
        }
    }

    private void stopLiveLocationSharing() {
        // The sharing service is stopped only when it is running.
        if( isLiveLocationServiceRunning() ) {
            Intent mIntent = new Intent(getActivity(), ShareLiveLocationService.class);
            getActivity().stopService(mIntent);
        }
    }

    static PaymentCardContainer getCardContainer(TrackRideFragment fragment) {
        return fragment.cardContainer;
    }

    static void dispatchInstrumentSelected(TrackRideFragment fragment, Instrument instrument, boolean selected) {
        fragment.onInstrumentSelected(instrument, selected);
    }

    private yoda.rearch.olamap.MarkerType getDropMarkerType() {
        // T2 trips use the bike package drop marker.
        return isTripTypeT2() ?  yoda.rearch.olamap.MarkerType.BIKE_PACKAGE_DROP : yoda.rearch.olamap.MarkerType.DROP;
    }
}
